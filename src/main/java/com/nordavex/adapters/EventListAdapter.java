/*
 * Holds its own rows plus a SparseArray of header titles keyed by row position.
 * addSectionHeaderItem stores the title under the current size before it appends a placeholder, so
 * the keys always match the positions; rows must therefore be added in display order. clearItems
 * empties both together. getView picks the layout and the filling by view type, formats start and
 * end text according to the list type, and shows thumbnails through ImageLoader.
 */
package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Event;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Events under month (or day) headers. Headers are rows too: each is an empty Event, whose start
 * is null, so callers can cast every row to Event and skip headers by their start or view type.
 */
public class EventListAdapter extends BaseAdapter {
	/**
	 * View types must lie between 0 and getViewTypeCount() - 1; with two types that means 0 and 1.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	protected Activity activity;
	protected String eventType;
	private ArrayList<Event> items = new ArrayList<Event>();
	private SparseArray<String> sectionHeader = new SparseArray<String>();
	public ImageLoader imageLoader;

	public EventListAdapter(Activity activity, String eventType) {
		this.activity = activity;
		this.eventType = eventType;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public void addItem(Event e) {
		items.add(e);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(String title) {
		// With three rows already present, the title goes under key 3 and the empty Event becomes
		// row 3.
		sectionHeader.put(items.size(), title);
		items.add(new Event());
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		sectionHeader.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A position counts as a header only if it was recorded as a key by addSectionHeaderItem.
		return sectionHeader.indexOfKey(position) >= 0 ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View vi = convertView;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is chosen only when inflating. A recycled convertView already fits
			// because the ListView recycles views per view type.
			vi = inflater.inflate(type == TYPE_SEPARATOR ? R.layout.section_month_item : R.layout.section_event_item, null);
		}
		if (type == TYPE_SEPARATOR) {
			vi.findViewById(R.id.layoutMonths).setBackgroundColor(AppInfo.eventlist_header_bgcolor);
			TextView month = (TextView)vi.findViewById(R.id.textMonth);
			month.setText(sectionHeader.get(position));
			month.setTextColor(AppInfo.eventlist_header_textcolor);
			return vi;
		}
		// Header rows returned above, so e is an added event. For a checked row the tint keeps the
		// header colour's RGB and sets alpha 0x40; for example, 0xFF336699 becomes 0x40336699.
		Event e = items.get(position);
		// The selected event is tinted with the header colour.
		vi.findViewById(R.id.layoutEvent).setBackgroundColor(e.getChecked() ? (AppInfo.eventlist_header_bgcolor & 0x00FFFFFF) | 0x40000000 : Color.TRANSPARENT);
		((TextView)vi.findViewById(R.id.titleEvent)).setText(e.getName());

		// Dates are "yyyy-MM-dd'T'HH:mm:ssZ", or the text "null" when unconfirmed (those rows sit
		// under their own header). "days" lists show the times, the others the date.
		TextView date = (TextView)vi.findViewById(R.id.dataEvent);
		// Cleared first so that a recycled row never keeps the previous event's date when this
		// one's start is "null".
		date.setText("");
		if (!e.getStarts().equals("null")) {
			StringTokenizer st = new StringTokenizer(e.getStarts(), "T");
			String day = st.nextToken();
			// This branch runs only for "days" lists whose start has a time part; any other start
			// shows its day through publishDate.
			if (AppInfo.eventTypeDays.equals(eventType) && st.hasMoreTokens()) {
				String starts = st.nextToken();
				StringTokenizer stEnds = new StringTokenizer(e.getEnds(), "T");
				// Drops the day part of the end, so the next token is the end time. An end with no
				// time part shows the start time twice.
				stEnds.nextToken();
				CalendarUtils.publishHour(date, starts, stEnds.hasMoreTokens() ? stEnds.nextToken() : starts, activity);
			}
			else
				CalendarUtils.publishDate(date, day, activity);
		}

		ImageView image = (ImageView)vi.findViewById(R.id.eventImage);
		// A missing thumbnail, either null, empty or the text "null", hides the image with GONE,
		// so the title takes its space.
		if (e.getThumbnail() == null || e.getThumbnail().equals("") || e.getThumbnail().equals("null"))
			image.setVisibility(View.GONE);
		else {
			// Set back to visible because a recycled row may have hidden the image earlier.
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(e.getThumbnail(), activity, image);
		}
		return vi;
	}
}
