// A stand-in for the FlipView library (emilsjolander), written for this project from the calls the app makes, not
// the library's code. It shows one page of its ListAdapter at a time, follows the adapter's data changes, and
// changes page on smoothFlipTo or on a vertical swipe (up: next, down: previous), without the 3-D animation.
// A swipe past the first or last page is reported to the OnOverFlipListener.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

	public interface OnFlipListener {
		void onFlippedToPage(FlipView v, int position, long id);
	}

	public interface OnOverFlipListener {
		void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance,
				float flipDistancePerPage);
	}

	private ListAdapter adapter;
	private int currentPage = -1;
	private int currentViewType;
	private boolean peakNextRepeating;
	private OverFlipMode overFlipMode = OverFlipMode.GLOW;
	private OnFlipListener onFlipListener;
	private OnOverFlipListener onOverFlipListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(Math.max(0, Math.min(currentPage, adapter.getCount() - 1)));
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		currentPage = -1;
		removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
			showPage(0);
		}
	}

	public void setOnFlipListener(OnFlipListener listener) {
		onFlipListener = listener;
	}

	public void setOnOverFlipListener(OnOverFlipListener listener) {
		onOverFlipListener = listener;
	}

	/** The real view peeks at the next page with an animation (repeating or once); here it is only kept. */
	public void peakNext(boolean repeating) {
		peakNextRepeating = repeating;
	}

	public void setOverFlipMode(OverFlipMode overFlipMode) {
		this.overFlipMode = overFlipMode;
	}

	public int getPageCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Shows the page; a page that does not exist leaves the view as it is. */
	public void smoothFlipTo(int page) {
		if (page >= 0 && page < getPageCount()) {
			showPage(page);
		}
	}

	/** Builds the page's view (reusing the shown one when the view type matches); -1 when there are no pages. */
	private void showPage(int page) {
		if (page >= getPageCount()) {
			removeAllViews();
			currentPage = -1;
			return;
		}
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		int viewType = adapter.getItemViewType(page);
		View view = adapter.getView(page, viewType == currentViewType ? old : null, this);
		if (view != old) {
			removeAllViews();
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		currentViewType = viewType;
		boolean changed = page != currentPage;
		currentPage = page;
		if (changed && onFlipListener != null) {
			onFlipListener.onFlippedToPage(this, page, adapter.getItemId(page));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = Math.abs(ev.getY() - downY);
			dragging = dy > touchSlop && dy > Math.abs(ev.getX() - downX);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float distance = downY - ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			boolean previous = distance < 0;
			if (onOverFlipListener != null && (previous ? currentPage <= 0 : currentPage >= getPageCount() - 1)) {
				onOverFlipListener.onOverFlip(this, overFlipMode, previous, Math.abs(distance), getHeight());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(distance) > getHeight() / 4f) {
				smoothFlipTo(currentPage + (distance > 0 ? 1 : -1));
			}
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
