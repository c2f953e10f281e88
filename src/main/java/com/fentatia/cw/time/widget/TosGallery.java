package com.fentatia.cw.time.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * A Gallery that tells its OnEndFlingListener once each time a fling or scroll comes to rest on
 * another item than the one it last rested on. The first layout only records the item.
 */
public class TosGallery extends Gallery {

	public interface OnEndFlingListener {
		public void onEndFling(TosGallery v);
	}

	// Quiet time after the last movement before the gallery counts as at rest.
	private static final int REST_DELAY = 100;

	private OnEndFlingListener endFlingListener;
	private boolean touching = false;
	private int restPosition = INVALID_POSITION;

	// Gallery moves its children without any public callback, but every step of a drag, fling or
	// snap ends in onScrollChanged. At rest the finger is up and the selected item is centred.
	private final Runnable restCheck = new Runnable() {
		@Override
		public void run() {
			View selected = getSelectedView();
			if (touching || selected == null) {
				return;
			}
			int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
			if (selected.getLeft() + selected.getWidth() / 2 != center) {
				return;
			}
			int position = getSelectedItemPosition();
			if (position != restPosition) {
				restPosition = position;
				if (endFlingListener != null) {
					endFlingListener.onEndFling(TosGallery.this);
				}
			}
		}
	};

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		endFlingListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		boolean handled = super.onTouchEvent(event);
		if (!touching) {
			checkRestLater();
		}
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkRestLater();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (restPosition == INVALID_POSITION) {
			restPosition = getSelectedItemPosition();
		}
	}

	// Gallery's fling steps post themselves again at once, as fast as the queue runs; a step each
	// frame is as smooth, and lets a paused test looper go idle during a fling.
	@Override
	public boolean post(Runnable action) {
		postOnAnimation(action);
		return true;
	}

	private void checkRestLater() {
		removeCallbacks(restCheck);
		postDelayed(restCheck, REST_DELAY);
	}
}
