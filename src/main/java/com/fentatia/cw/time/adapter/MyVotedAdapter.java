/*
 * Binds a list of vote time options to rows that each show the option's date and an icon. The icon
 * is selected on the single row at votedPosition and unselected on every other row. The position
 * is fixed when the adapter is built, so callers build a new adapter to move it.
 */
package com.fentatia.cw.time.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentatia.cw.time.activity.R;
import com.fentatia.cw.time.bean.ActTime;

import java.util.List;

public class MyVotedAdapter extends BaseAdapter {

	private List<ActTime> actTimes;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Example: -1, or a value equal to the list size, matches no index, so every row shows the
	 * unselected icon.
	 */
	private int votedPosition;
	
	public MyVotedAdapter(Context context, List<ActTime> actTimes,
			int votedPosition) {
		super();
		this.context = context;
		this.actTimes = actTimes;
		mInflater = LayoutInflater.from(context);
		this.votedPosition = votedPosition;
	}

	@Override
	public int getCount() {
		return actTimes.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;  
	  	// Recycled rows reuse their ViewHolder from the tag and skip inflate and findViewById.
	  	if(view == null){  
	  		view=mInflater.inflate(R.layout.voted_modify_listview_layout, null);
	  		holder = new ViewHolder();
	  		holder.text = (TextView) view.findViewById(R.id.votedModify_voteTime);
	  		holder.img= (ImageView) view.findViewById(R.id.votedModify_voted);
	  		view.setTag(holder);
	  	}else{  
	  		holder = (ViewHolder)view.getTag();
	  	}  
	  	
		holder.text.setText(actTimes.get(i).getVoteTime().getDate());
		// Both branches set the icon, so a reused row never keeps the mark from the position it
		// showed before.
		if(i == votedPosition){
			holder.img.setImageResource(R.drawable.init_selected);
		}else{
			holder.img.setImageResource(R.drawable.init_select);
		}
		
		return view;
	}

	static class ViewHolder{  
		TextView text;
		ImageView img;
	}  
	
	
}
