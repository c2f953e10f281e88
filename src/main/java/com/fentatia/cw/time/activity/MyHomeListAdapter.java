/*
 * Binds activity beans to rows of home_listview, each showing the name, creation time, time left
 * until the end, a type icon and a strip of participant avatars. The constructor reads the
 * activity list from key "1" and a per-row user map from key "2" of the given map; the user map is
 * looked up with the row position boxed as an Integer. getView reuses rows through ViewHolder and
 * appends avatars a few at a time. Each avatar goes through loadImage, which shows a URL-keyed
 * cached drawable first and still asks AsyncImageLoader. compareTime turns the end time into a
 * countdown in its largest nonzero unit.
 */
package com.fentatia.cw.time.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.AsyncImageLoader;
import com.fentatia.cw.time.tool.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHomeListAdapter extends BaseAdapter{
	
	private Context mContext;
	private String flag[] = {"icon", "name", "time", "clock", "users"};
	private int itemID[] = {R.id.home_list_icon, R.id.home_list_name, 
			R.id.home_list_time, R.id.home_list_clock, R.id.home_list_users};
	/**
	 * Must be non-null, since getCount reads its size.
	 */
	private List<com.fentatia.cw.time.bean.Activity> myList;
	/**
	 * Keyed by row position, boxed as an Integer; every index below getCount needs an entry,
	 * because getView calls size on it.
	 */
	private Map<Object, List<User>> userList;
	private boolean isTime = false;
	private Drawable drawable;
	/**
	 * Maps a photo URL to its drawable for the life of this adapter, and is filled only by the
	 * loader callback.
	 */
	private Map<String, Drawable> cacheImage;
	private Map<String, Object> mapData;
	
	public MyHomeListAdapter(Context context, Map<String, Object> dataLists){
		mContext = context;
		cacheImage = new HashMap<String, Drawable>();
		mapData = dataLists;
		myList = (List<com.fentatia.cw.time.bean.Activity>) dataLists.get("1");
		// A value under "2" that is not a HashMap throws ClassCastException here.
		userList = (HashMap<Object, List<User>>) dataLists.get("2");
	}
	
	public Map<Object, List<User>> getUserList() {
		return userList;
	}

	public void setUserList(Map<Object, List<User>> userList) {
		this.userList = userList;
	}

	public void setTime(boolean isTime){
		this.isTime = isTime;
	}

	@Override
	public int getCount() {
		// The count comes from the activity list alone, so the user map has to cover the same
		// indices.
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if(convertView == null){
		    holder = new ViewHolder();
		    // Passing parent with false takes layout params from the ListView without attaching
		    // the row, since the ListView attaches it itself.
		    convertView = LayoutInflater.from(mContext).inflate(R.layout.home_listview, parent,false);
		    holder.icon = (ImageView) convertView.findViewById(itemID[0]);
		    holder.name = (TextView) convertView.findViewById(itemID[1]);
		    holder.time = (TextView) convertView.findViewById(itemID[2]);
		    holder.clock = (TextView) convertView.findViewById(itemID[3]);
		    holder.users = (LinearLayout) convertView.findViewById(itemID[4]);
		    
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A row recycled for another position drops the avatars of the one it showed before.
			if(holder.position != position){
				holder.users.removeAllViews();
				holder.users.setTag(null);
			}
		}
		// Stored so the recycle check above can tell whether the row still shows this position.
		holder.position = position;
		
		holder.name.setText(myList.get(position).getActName());
		holder.clock.setText(myList.get(position).getCreatedAt());
		// The end date must be in "yyyy-MM-dd HH:mm:ss" form for compareTime to parse it.
		holder.time.setText(compareTime(myList.get(position).getEndTime().getDate()));
		// The expired label from compareTime turns the text gray, and any countdown shows in red.
		if(holder.time.getText().equals("已过期")){
			holder.time.setTextColor(mContext.getResources().getColor(R.color.gray));
		}else{
			holder.time.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		// Type is 1-based, so type 1 uses ACTICON[0]; a type of 0, or one past the array length,
		// throws ArrayIndexOutOfBoundsException.
		holder.icon.setImageResource(Constant.ACTICON[myList.get(position).getActType()-1]);
		
		// The avatar strip's tag records how many avatars were already appended, so a row drawn
		// again for the same position only adds the ones past that count.
		int shown = 0;
		if(holder.users.getTag() != null){
			shown = (Integer) holder.users.getTag();
		}
		// Example: with a tag of 2 and five users, indices 2 to 4 are added and the tag ends at 5.
		for(int i = shown; i < userList.get(position).size(); i++){
			User user = userList.get(position).get(i);
			final ImageView view = new ImageView(mContext);
			// Sizes are in pixels: a 30 by 30 avatar with a 5 pixel gap on its right.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(30, 30);
			layout.setMargins(0, 0, 5, 0);
			view.setLayoutParams(layout);
			// A user without a photo still gets an empty slot, and that slot counts toward the
			// tag.
			if (user.getPhoto() != null) {
				loadImage(view, user.getPhoto().getFileUrl());
			}
			holder.users.addView(view);
			holder.users.setTag(i+1);
		}
		
		return convertView;
	}
	
	private void loadImage(final ImageView view, final String url){

		// A cached drawable is shown at once, but the loader still runs. A drawable that it already
		// holds comes back at once; otherwise its callback replaces the image and refreshes the
		// cache.
		if(cacheImage.containsKey(url)){
			Drawable cacheDrawable = cacheImage.get(url);
			view.setImageDrawable(cacheDrawable);
		}
		AsyncImageLoader imageLoader = new AsyncImageLoader();
		drawable =imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {
				view.setImageDrawable(imageDrawable);
				cacheImage.put(url, imageDrawable);
			}
		});
		if(drawable != null){
			view.setImageDrawable(drawable);
		}
	}

	static class ViewHolder{
		ImageView icon;
		TextView name;
		TextView time;
		TextView clock;
		LinearLayout users;
		int position;
	}
	
	/**
	 * Example: 1 day and 3 hours left gives "1 Days", 90 minutes gives "1 Hours", and 999 ms gives
	 * "0 S".
	 */
	private String compareTime(String voteTime){
		
		String str = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = format.parse(voteTime);
			d2 = new Date();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A positive value means the end is still ahead.
		long diff = d1.getTime() - d2.getTime();//差值单位为毫秒
		
		if(diff <= 0){
			str = "已过期";
		}else{
			
			// Each unit is taken from what the larger units leave over; 86,400,000 ms per day
			// still fits in an int.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
			long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
			long seconds = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60)-minutes*(1000* 60))/1000;
					
			if(days > 0){
				str = days+" Days";
			}else if(hours > 0){
				str = hours+" Hours";
			}else if(minutes >0){
				str = minutes+" Mins";
			}else{
				str = seconds+" S";
			}
		}
		return str;
	}

}
