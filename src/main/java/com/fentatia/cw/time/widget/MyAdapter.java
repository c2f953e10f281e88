/*
 * Adapter for a list of bitmaps. setData replaces the list and redraws, and each row is a plain
 * ImageView showing one bitmap.
 */
package com.fentatia.cw.time.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows one ImageView per bitmap, for the home screen's wheel.
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Bitmap> data = new ArrayList<Bitmap>();

	public MyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The given list is kept, not copied, so later changes to it show after the next
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<Bitmap> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An ImageView handed back for reuse gets the new bitmap; anything else is replaced with a
		// fresh ImageView.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		view.setImageBitmap(data.get(position));
		return view;
	}
}
