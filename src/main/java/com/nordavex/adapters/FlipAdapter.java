package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Post;
import com.nordavex.data.PostGroup;
import com.nordavex.images.ImageLoader;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Pages of the tablet's FlipView: one PostGroup (one to three posts) per page, laid out with
 * one_new, two_news or three_news. The view type is the number of posts less one.
 */
public class FlipAdapter extends BaseAdapter {

	public interface Callback {
		public void onPageRequested(int page);
	}

	private static final int[] LAYOUTS = {R.layout.one_new, R.layout.two_news, R.layout.three_news};
	// Per layout and slot: post, title, "source - date", image and body ids.
	private static final int[][][] SLOTS = {
		{{R.id.postOne1, R.id.postTitleOne1, R.id.postAuthorDateOne1, R.id.postImageOne1, R.id.postBodyOne1}},
		{{R.id.postTwo1, R.id.postTitleTwo1, R.id.postAuthorDateTwo1, R.id.postImageTwo1, R.id.postBodyTwo1},
		 {R.id.postTwo2, R.id.postTitleTwo2, R.id.postAuthorDateTwo2, R.id.postImageTwo2, R.id.postBodyTwo2}},
		{{R.id.post1, R.id.postTitle, R.id.postAuthorDate, R.id.postImage, R.id.postBody},
		 {R.id.post2, R.id.postTitle2, R.id.postAuthorDate2, R.id.postImage2, R.id.postBody2},
		 {R.id.post3, R.id.postTitle3, R.id.postAuthorDate3, R.id.postImage3, R.id.postBody3}}};

	protected Activity activity;
	protected ArrayList<PostGroup> groups;
	public ImageLoader imageLoader;
	/**
	 * Kept for the pages' own navigation; the current page layouts have no control that asks for a
	 * page, so the fragment's own calls do the flipping.
	 */
	Callback callback;
	ActivityMethods listener;

	public FlipAdapter(Activity activity, ArrayList<PostGroup> groups) {
		this.activity = activity;
		this.groups = groups;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setListener(ActivityMethods listener) {
		this.listener = listener;
	}

	public int getCount() {
		return groups.size();
	}

	public Object getItem(int position) {
		return groups.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		return groups.get(position).getPosts().size() - 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int limit = groups.get(position).getPosts().size();
		View vi = convertView;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(LAYOUTS[limit - 1], parent, false);
		}
		for (int number = 0; number < limit; number++)
			showPost(vi, SLOTS[limit - 1][number], groups.get(position), number, limit);
		return vi;
	}

	private void showPost(View page, int[] ids, final PostGroup group, final int number, final int limit) {
		final Post p = group.getPosts().get(number);
		((TextView)page.findViewById(ids[1])).setText(p.getHeader());

		String author = "";
		if (p.getSource() != null && !p.getSource().equals(""))
			author = p.getSource() + " - ";
		StringTokenizer st = new StringTokenizer(p.getPublished(), "T");
		((TextView)page.findViewById(ids[2])).setText(author + CalendarUtils.getFormattedDate(st.nextToken(), activity));

		ImageView im = (ImageView)page.findViewById(ids[3]);
		if (p.getPhoto() == null || p.getPhoto().equals(""))
			im.setVisibility(View.GONE);
		else {
			im.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(p.getPhoto(), activity, im);
		}
		((TextView)page.findViewById(ids[4])).setText(p.getBody());

		// Same rule as the phone list: extended opens the detail (with the original link when
		// original is set), original alone opens the URL, neither does nothing. number and limit
		// tell the detail which slot of the page it grows from.
		page.findViewById(ids[0]).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (group.getExtended() != 0)
					listener.openExtended(p, group.getOriginal() != 0, number, limit);
				else if (group.getOriginal() != 0 && p.getUrl() != null)
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p.getUrl())));
			}
		});
	}
}
