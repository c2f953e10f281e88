package com.fentatia.cw.time.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentatia.cw.time.R;

/**
 * A ListView with a pull-to-refresh header, its only header view, so row positions start at 1.
 * Pulling down from the top shows the header; releasing once it is fully shown calls onRefresh,
 * and the header shows the loading hint until stopRefresh. There is no load-more footer.
 */
public class CbbListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();

		public void onClickItem(int position);
	}

	// The header follows the finger at this fraction of the pull.
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	private View headerContent;
	private View headerProgress;
	private TextView headerHint;
	// Height at which a release refreshes: the full height of the header content.
	private int readyHeight;
	private float lastY = -1;
	private boolean refreshing = false;

	public CbbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(
				R.layout.cbb_listview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		readyHeight = headerContent.getLayoutParams().height;
		setVisibleHeight(0);
		// Not selectable, so a tap on the header is no row click.
		addHeaderView(header, null, false);
		// The header takes the place of the overscroll glow.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Load-more has no footer here; MainActivity turns it off. */
	public void setPullLoadEnable(boolean enable) {
	}

	public void stopRefresh() {
		refreshing = false;
		setVisibleHeight(0);
		showHint(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move may come without its down when a child had the down.
			float deltaY = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = getVisibleHeight();
			if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setVisibleHeight(Math.max(0, height + (int) (deltaY / PULL_RATIO)));
				if (!refreshing) {
					showHint(getVisibleHeight() > readyHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			boolean handled = super.onTouchEvent(ev);
			release(ev.getActionMasked() == MotionEvent.ACTION_UP);
			return handled;
		}
		return super.onTouchEvent(ev);
	}

	/** Refreshes when lifted with the header fully shown; otherwise hides what is not loading. */
	private void release(boolean lifted) {
		if (getVisibleHeight() == 0) {
			return;
		}
		if (lifted && !refreshing && getVisibleHeight() > readyHeight) {
			refreshing = true;
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
			setVisibleHeight(readyHeight);
			if (listener != null) {
				listener.onRefresh();
			}
		} else if (refreshing) {
			setVisibleHeight(Math.min(getVisibleHeight(), readyHeight));
		} else {
			setVisibleHeight(0);
		}
	}

	private void showHint(int resId) {
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(resId);
	}

	private int getVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
	}
}
