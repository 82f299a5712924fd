package com.nordavex.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.nordavex.R;

/**
 * The phone's carousel of community channels. Its items come from the XML attributes Items (an
 * array of drawables) and Names (an array of the same length), shown as CarouselItems in a row;
 * SelectedItem is the item selected first. The selected item sits in the middle at full size,
 * its neighbours are smaller and faded; tapping a neighbour brings it to the middle.
 */
public class Carousel extends CarouselAdapter<Adapter> {
	private static final int VISIBLE_ITEMS = 3;
	private static final float UNSELECTED_SCALE = 0.7f;

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Carousel);
		int itemsId = a.getResourceId(R.styleable.Carousel_Items, 0);
		int namesId = a.getResourceId(R.styleable.Carousel_Names, 0);
		int selected = a.getInt(R.styleable.Carousel_SelectedItem, 0);
		a.recycle();
		if (itemsId != 0) {
			TypedArray images = getResources().obtainTypedArray(itemsId);
			Drawable[] drawables = new Drawable[images.length()];
			for (int i = 0; i < drawables.length; i++)
				drawables[i] = images.getDrawable(i);
			images.recycle();
			String[] names = namesId != 0 ? getResources().getStringArray(namesId) : new String[0];
			setAdapter(new ItemsAdapter(drawables, names));
			setSelection(selected);
		}
	}

	/**
	 * Items are square, a third of the width wide (at most the available height).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int size = width / VISIBLE_ITEMS;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
		setMeasuredDimension(width, resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = (r - l - w) / 2 + (i - mSelectedPosition) * w;
			int top = (b - t - h) / 2;
			child.layout(left, top, left + w, top + h);
			boolean selected = i == mSelectedPosition;
			child.setScaleX(selected ? 1f : UNSELECTED_SCALE);
			child.setScaleY(selected ? 1f : UNSELECTED_SCALE);
			child.setAlpha(selected ? 1f : 0.5f);
		}
	}

	private class ItemsAdapter extends BaseAdapter {
		private final Drawable[] images;
		private final String[] names;

		ItemsAdapter(Drawable[] images, String[] names) {
			this.images = images;
			this.names = names;
		}

		public int getCount() {
			return images.length;
		}

		public Object getItem(int position) {
			return names.length > position ? names[position] : "";
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CarouselItem item = convertView != null ? (CarouselItem) convertView : new CarouselItem(getContext());
			item.setImageDrawable(images[position]);
			item.setName((String) getItem(position));
			return item;
		}
	}
}
