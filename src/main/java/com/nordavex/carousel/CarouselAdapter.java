package com.nordavex.carousel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup that shows the views of an Adapter, one child per item in adapter order (so
 * getChildAt(position) is the item's view), with one item selected at a time. A tap on the
 * selected item is an item click; a tap on another item selects it. The selection listener is
 * told after each change, once the views are laid out.
 */
public abstract class CarouselAdapter<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);
		void onNothingSelected(CarouselAdapter<?> parent);
	}

	protected T mAdapter;
	protected int mSelectedPosition = -1;
	OnItemClickListener mOnItemClickListener;
	OnItemSelectedListener mOnItemSelectedListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	private final Runnable mSelectionNotifier = new Runnable() {
		@Override
		public void run() {
			if (mOnItemSelectedListener == null)
				return;
			if (mSelectedPosition < 0)
				mOnItemSelectedListener.onNothingSelected(CarouselAdapter.this);
			else
				mOnItemSelectedListener.onItemSelected(CarouselAdapter.this, getSelectedView(), mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
		}
	};

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public T getAdapter() {
		return mAdapter;
	}

	public void setAdapter(T adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mSelectedPosition = -1;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		fillChildren();
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	public View getSelectedView() {
		return mSelectedPosition < 0 ? null : getChildAt(mSelectedPosition);
	}

	public void setSelection(int position) {
		if (position < 0 || position >= getChildCount())
			position = getChildCount() > 0 ? 0 : -1;
		mSelectedPosition = position;
		requestLayout();
		invalidate();
		removeCallbacks(mSelectionNotifier);
		post(mSelectionNotifier);
	}

	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null)
			return false;
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	/**
	 * Rebuilds one child per adapter item; the selection stays where it was when it still exists.
	 */
	private void fillChildren() {
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			final View child = mAdapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == mSelectedPosition)
						performItemClick(child, position, mAdapter.getItemId(position));
					else
						setSelection(position);
				}
			});
			addView(child);
		}
		setSelection(mSelectedPosition);
	}
}
