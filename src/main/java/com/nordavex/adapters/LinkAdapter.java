/*
 * Feeds an AbsListView with one cell per Link, sizing each cell to that link's own width and
 * height and filling in a favicon, a name and a short description. getView reuses convertView when
 * one is passed in, otherwise inflates link_item, and then overwrites every field so a recycled
 * cell keeps nothing from the previous link. Screens whose smallest width is at least 600dp get
 * more lines for both texts.
 */
package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Link;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

public class LinkAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<Link> items;
	public ImageLoader imageLoader;

	/**
	 * Leaves activity, items and imageLoader null; every other method reads them, so only the
	 * two-argument constructor gives an adapter that can count or bind cells.
	 */
	public LinkAdapter()
	{

	}
	public LinkAdapter(Activity activity, ArrayList<Link> items) {
		this.activity = activity;
		this.items = items;
		imageLoader = new ImageLoader(activity.getApplicationContext());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.link_item, null);
		}
		RelativeLayout rootLayout = (RelativeLayout)vi.findViewById(R.id.linkRootItem);
		// AbsListView.LayoutParams is used because the cell's parent is the list itself; each link
		// supplies its own width and height, replacing any size a recycled cell carried.
		rootLayout.setLayoutParams(new AbsListView.LayoutParams(items.get(position).getCellWidth(), items.get(position).getCellHeight()));

		ImageView iv = (ImageView)vi.findViewById(R.id.linkFaviconItem); // thumb image
		// A null favicon makes the equals call throw NullPointerException, and the catch turns
		// that into the same default icon used for an empty favicon.
		try {
			if (!items.get(position).getFavicon().equals(""))
				imageLoader.DisplayImage(items.get(position).getFavicon(), activity, iv);
			else
				iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.fp_default_app));
		}
		catch(NullPointerException e)
		{
			iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.fp_default_app));
		}
		// Setting all values in listview
		TextView tv = (TextView)vi.findViewById(R.id.linkTitleItem); // title
		tv.setText(items.get(position).getName());
		if (this.activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)
		{
			tv.setMaxLines(5);
		}
		else
		{
			tv.setMaxLines(3);
		}

		tv = (TextView)vi.findViewById(R.id.linkDescriptionItem); // description
		tv.setText(items.get(position).getShort_description());
		if (this.activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)
		{
			tv.setMaxLines(2);
		}
		else
		{
			tv.setMaxLines(1);
		}

		return vi;
	}
}
