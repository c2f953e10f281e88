package com.fentatia.cw.time.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * A TosGallery whose items, with setScrollCycle(true) before setAdapter, go round: past the last
 * item comes the first again, and back. getSelectedItemPosition then gives the real item.
 */
public class WheelView extends TosGallery {

	// The cycle repeats the items this many times and starts in the middle.
	private static final int ROUNDS = 100000;

	private boolean scrollCycle = false;
	private SpinnerAdapter realAdapter;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollCycle(boolean scrollCycle) {
		this.scrollCycle = scrollCycle;
		// A saved position would be a real index, far from the middle of the cycle.
		setSaveEnabled(!scrollCycle);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		realAdapter = adapter;
		if (!scrollCycle || adapter == null) {
			super.setAdapter(adapter);
			return;
		}
		super.setAdapter(new CycleAdapter());
		setSelection(adapter.getCount() * (ROUNDS / 2));
	}

	@Override
	public int getSelectedItemPosition() {
		int position = super.getSelectedItemPosition();
		if (!scrollCycle || realAdapter == null || position < 0 || realAdapter.getCount() == 0) {
			return position;
		}
		return position % realAdapter.getCount();
	}

	/** Shows the real items over and over; ids are the cycle positions. */
	private class CycleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return realAdapter.getCount() * ROUNDS;
		}

		@Override
		public Object getItem(int position) {
			return realAdapter.getItem(position % realAdapter.getCount());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return realAdapter.getView(position % realAdapter.getCount(), convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			realAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			realAdapter.unregisterDataSetObserver(observer);
		}
	}
}
