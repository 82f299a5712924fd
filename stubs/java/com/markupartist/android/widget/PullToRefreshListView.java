// A stand-in for markupartist's PullToRefreshListView (android-pulltorefresh), written for this project from the
// calls the app makes, not the library's code. A ListView with one header row (so rows start at position 1) that
// shows the refresh state; a tap on the header, or a pull down of more than the header's height while the list is at
// its top, starts a refresh and calls the OnRefreshListener once, until onRefreshComplete().
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String TAP_LABEL = "Toca o desliza hacia abajo para actualizar";
	private static final String RELEASE_LABEL = "Suelta para actualizar";
	private static final String REFRESHING_LABEL = "Actualizando...";

	private final TextView header;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setGravity(Gravity.CENTER);
		header.setText(TAP_LABEL);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Puts the header in its refreshing state. */
	public void prepareForRefresh() {
		refreshing = true;
		header.setText(REFRESHING_LABEL);
	}

	/** Starts a refresh, unless one is running. */
	public void onRefresh() {
		if (refreshing) {
			return;
		}
		prepareForRefresh();
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/** Ends the refresh: the header goes back to its idle state; the rows stay as they are. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText(TAP_LABEL);
	}

	private boolean pulledPastHeader(MotionEvent ev) {
		return downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > header.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				header.setText(pulledPastHeader(ev) ? RELEASE_LABEL : TAP_LABEL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulledPastHeader(ev)) {
				onRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				header.setText(TAP_LABEL);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
