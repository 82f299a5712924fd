/*
 * Feeds an AbsListView with publication cells sized per item, each showing a picture, the title
 * and the authors. Sizing and line limits match the link cells: when the smallest screen width is
 * 600dp or more the title may take 5 lines and the authors 2, otherwise 3 and 1.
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
import com.nordavex.data.Publication;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

public class PublicationAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<Publication> items;
	public ImageLoader imageLoader;

	/**
	 * Leaves every field null, so only the two-argument constructor gives an adapter that can
	 * count or bind cells.
	 */
	public PublicationAdapter()
	{

	}
	public PublicationAdapter(Activity activity, ArrayList<Publication> items) {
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
			vi = inflater.inflate(R.layout.publication_item, null);
		}
		RelativeLayout rootLayout = (RelativeLayout)vi.findViewById(R.id.publicationRootItem);
		// Each cell takes its own width and height as AbsListView.LayoutParams, replacing any size
		// a recycled cell carried.
		rootLayout.setLayoutParams(new AbsListView.LayoutParams(items.get(position).getCellWidth(), items.get(position).getCellHeight()));
		ImageView iv = (ImageView)vi.findViewById(R.id.publicationImageItem); // thumb image
		// The picture goes to the loader exactly as returned, with no empty or null fallback.
		imageLoader.DisplayImage(items.get(position).getPicture(), activity, iv);
		// Setting all values in listview
		TextView tv = (TextView)vi.findViewById(R.id.publicationTextItem); // title
		tv.setText(items.get(position).getName());
		if (this.activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)
		{
			tv.setMaxLines(5);
		}
		else
		{
			tv.setMaxLines(3);
		}

		tv = (TextView)vi.findViewById(R.id.publicationAuthorItem); // authors
		tv.setText(items.get(position).getAuthors());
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
