package com.fentatia.cw.time.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows each user's photo in a Gallery. getItem and getItemId return fixed placeholders, not real
 * data.
 */
public class GalleryAdapter extends BaseAdapter {
	
	private List<User> list;
	private Context context;
	private Map<String, Drawable> cacheImage;
	private Drawable drawable;
	
	public GalleryAdapter(Context context,List<User> list) {
		this.context = context;
		this.list = list;
		cacheImage = new HashMap<String, Drawable>();
	}
	
	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("##" + list.get(position).getName());
		// A new ImageView is built on every call; convertView is never reused.
		final ImageView view = new ImageView(context);
		// Each cell is 30 by 30 pixels.
		Gallery.LayoutParams params = new Gallery.LayoutParams(30,30);
		view.setLayoutParams(params);
		if (list.get(position).getPhoto() != null) {
			loadImage(view, list.get(position).getPhoto().getFileUrl());
		}
		
		return view;
	}
	
	//load the drawable asynchronously and set it on the view
	private void loadImage(final ImageView view,final String url) {
		// A cached image is shown at once, but the loader still runs. An image that it already holds
		// comes back at once; otherwise a fresh load starts and replaces it in the callback.
		if (cacheImage.containsKey(url)) {
			view.setImageDrawable(cacheImage.get(url));
		}
		drawable = AsyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable addDrawable) {
						view.setImageDrawable(addDrawable);
						cacheImage.put(url, addDrawable);
					}
				});
		if (drawable != null) {
			view.setImageDrawable(drawable);
		}
	}

}
