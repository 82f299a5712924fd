/*
 * Builds one comment_item row for each entry of the list it was given, and reuses convertView when
 * the ListView offers one. getView joins author and date into a header. Only when that header is
 * non-empty does it switch the TextView to a spannable buffer, so that part can be coloured apart
 * from the content.
 */
package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Comment;
import com.nordavex.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Comments of a photo: a grey "author - date" line above the text. The list is the caller's own,
 * so comments it adds show after notifyDataSetChanged.
 */
public class CommentsAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<Comment> comments;

	public CommentsAdapter(Activity activity, ArrayList<Comment> comments) {
		this.activity = activity;
		this.comments = comments;
	}

	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.comment_item, null);
		}
		Comment c = comments.get(position);
		String header = c.getAuthor();
		// Only the part before "T" goes to CalendarUtils, so a value of the form "<day>T<time>" is
		// formatted from its day alone. An empty created_at adds no date, and the header is then
		// the author only.
		if (!c.getCreated_at().equals("")) {
			String date = CalendarUtils.getFormattedDate(new StringTokenizer(c.getCreated_at(), "T").nextToken(), activity);
			// With no author the header is the date alone, so it never starts with " - ".
			header = header.equals("") ? date : header + " - " + date;
		}
		TextView tv = (TextView)vi.findViewById(R.id.textComment);
		// A plain setText here also replaces any coloured text left in a recycled row.
		if (header.equals(""))
			tv.setText(c.getContent());
		else {
			// SPANNABLE makes getText() return a Spannable that the cast can change. The span ends
			// at header.length(), so the newline and the content keep the default colour.
			tv.setText(header + "\n" + c.getContent(), TextView.BufferType.SPANNABLE);
			((Spannable) tv.getText()).setSpan(new ForegroundColorSpan(0xFF999999), 0, header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return vi;
	}
}
