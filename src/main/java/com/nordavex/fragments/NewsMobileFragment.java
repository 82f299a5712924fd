/*
 * Lists up to the 50 newest posts of one channel as a vertical stack of white cards built in code.
 * onActivityCreated sizes the root layout and starts BuildLayout. BuildLayout reads the posts into
 * the posts field on a background thread, then on the UI thread adds one card per post and hides
 * the loading text. Tapping a card opens either the detail panel through contentListener or the
 * post's link in a browser, based on the extended and original flags. setChannel_id sets these
 * flags and must run before the view is built. With animations on, the filled list slides in from
 * the right.
 */
package com.nordavex.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Post;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Shows the posts of a Channel as a vertical list
 */
public class NewsMobileFragment extends ParentFragment {
	/**
	 * channel_id selects the posts; extended and original act as flags, where any value other than
	 * 0 counts as set and decides what a tap on a card does.
	 */
	int channel_id, original, extended;
	ArrayList<Post> posts;
	/**
	 * A single loader is shared by every card, so all post images go through the same instance.
	 */
	ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.layoutId = R.id.newsLayout;

		fromX = width;
		toX = 0;
		fromY = 0;
		toY = 0;

		module = State.CHANNEL;

		posts = new ArrayList<Post>();
		imageLoader = new ImageLoader(act.getApplicationContext());

		LinearLayout ll = (LinearLayout) act.findViewById(R.id.newsLayout);
		ll.setVisibility(View.VISIBLE);

		// Change layout size
		ll.getLayoutParams().width = width;
		// The root layout fills the screen width and the grid height less 50dp in pixels.
		ll.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50,
				act));

		// Build layout
		new BuildLayout().execute();
	}

	public void setChannel_id(int id, int extended, int original) {
		this.channel_id = id;
		this.original = original;
		this.extended = extended;
	}

	public int getChannel_id() {
		return channel_id;
	}

	public int getOriginal() {
		return this.original;
	}

	public int getExtended() {
		return this.extended;
	}

	public void openUrl(String url) {
		if (url != null) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(Uri.parse(url));
			// Start web browser
			act.startActivity(webIntent);
		}
	}

	/**
	 * Results from database assigned to posts
	 */
	protected class BuildLayout extends AsyncTask<String, Integer, Boolean> {
		
		/**
		 * Rows come back newest first and are appended in that order, so the cards keep it. With
		 * no rows, emptyFragment is called and no cards are built.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// Get all posts with the news_channel attribute equal to channel_id
			// and order them by published
			Database database = new Database(act, "DBposts", null,
					AppInfo.database_version);
			SQLiteDatabase db = database.getReadableDatabase();

			if (db != null) {
				String[] args = { Integer.toString(channel_id) };
				Cursor c = db
						.rawQuery(
								"SELECT * FROM posts WHERE news_channel = ? ORDER BY published DESC LIMIT 50",
								args);

				try {
					if (c.moveToFirst()) {
						do {
							Post p = new Post();
							p.loadPost(c);

							posts.add(p);
						} while (c.moveToNext());
					} else {
						contentListener.emptyFragment();
					}
				} finally {
					c.close();
				}
			}
			db.close();
			database.close();

			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			// Build Linear Layout to display the posts
			LinearLayout ll = (LinearLayout) act
					.findViewById(R.id.newsLayoutContent);

			for (int i = 0; i < posts.size(); i++) {
				// Layout
				final LinearLayout llNew = new LinearLayout(act);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// The first card gets 25dp above it instead of 10dp so the list clears the top
				// edge; every card has 15dp at each side and 10dp below.
				if (i == 0)
					layoutParams.setMargins(
							(int) Utils.convertDpToPixel(15, act),
							(int) Utils.convertDpToPixel(25, act),
							(int) Utils.convertDpToPixel(15, act),
							(int) Utils.convertDpToPixel(10, act));
				else
					layoutParams.setMargins(
							(int) Utils.convertDpToPixel(15, act),
							(int) Utils.convertDpToPixel(10, act),
							(int) Utils.convertDpToPixel(15, act),
							(int) Utils.convertDpToPixel(10, act));

				llNew.setOrientation(LinearLayout.VERTICAL);
				llNew.setBackgroundColor(Color.WHITE);
				llNew.setPadding((int) Utils.convertDpToPixel(10, act),
						(int) Utils.convertDpToPixel(10, act),
						(int) Utils.convertDpToPixel(10, act),
						(int) Utils.convertDpToPixel(10, act));

				final Post p = posts.get(i);

				TextView tv1 = new TextView(act);
				TextView tv2 = new TextView(act);
				TextView tv3 = new TextView(act);
				TextView tv4 = new TextView(act);
				ImageView im = new ImageView(act);
				View linea = new View(act);

				tv1.setText(p.getHeader());

				// Date and author
				StringTokenizer st = new StringTokenizer(p.getPublished(), "T");
				// Only the text before the first 'T' of published is formatted; a non-empty source
				// is always followed by " - ", and the date stays on the same line.
				String date = CalendarUtils
						.getFormattedDate(st.nextToken(), act);
				String author = "";
				if (p.getSource() != null && !p.getSource().equals(""))
					author = p.getSource() + " - ";
				String authorDate = author + date;

				tv4.setText(p.getBody());
				// Long bodies are cut at ten lines on the card.
				tv4.setMaxLines(10);

				// Layout for date and author
				LinearLayout.LayoutParams layoutParamsAuthor = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParamsAuthor.setMargins(0, 0, 0,
						(int) Utils.convertDpToPixel(10, act));

				// Change color of date
				tv2.setText(authorDate, TextView.BufferType.SPANNABLE);
				Spannable s = (Spannable) tv2.getText();
				// The grey span starts after the source and separator, for example at 8 for "Daily
				// - ", and with no source it covers the whole line.
				int start = author.length();
				int end = authorDate.length();
				s.setSpan(new ForegroundColorSpan(0xFF999999), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Image
				imageLoader.DisplayImage(p.getPhoto(), act, im);
				// The card uses the post's photo rather than the original photo used by the detail
				// view. It sits in a 120dp-high box that fills the width, cropped to fit, and is
				// removed from the layout when the photo string is empty.
				LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) Utils.convertDpToPixel(120, act));
				layoutParamsImage.setMargins(0, 0, 0,
						(int) Utils.convertDpToPixel(10, act));
				im.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (p.getPhoto().equals(""))
					im.setVisibility(View.GONE);

				// Line
				LinearLayout.LayoutParams layoutParamsLinea = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2);
				layoutParamsLinea.setMargins(0, 30, 0, 30);

				linea.setBackgroundColor(Color.parseColor("#85969f"));

				// Styles
				tv1.setTypeface(null, Typeface.BOLD);
				tv1.setTextSize(17);
				tv1.setTextColor(Color.BLACK);
				tv2.setTextColor(Color.BLACK);
				tv3.setTextColor(Color.BLACK);
				tv4.setTextColor(Color.BLACK);

				// Each card stacks the header, the source and date line, the image and the body,
				// in that order.
				llNew.addView(tv1);
				llNew.addView(tv2, layoutParamsAuthor);
				llNew.addView(im, layoutParamsImage);
				llNew.addView(tv4);
				
				// Onclick event of showing detailed view
				llNew.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A set extended flag opens the detail panel with number 1 and limit 2; on
						// wide screens the detail view then slides in from half a width to the
						// right. Its link button appears only if original is also set. If extended
						// is unset, a set original opens the link directly; if both are unset, the
						// tap does nothing.
						if(extended != 0){
							boolean show_original = false;
							
							if(original != 0){
								show_original = true;
							}
							
							contentListener.openExtended(p, show_original, 1, 2);
						}else{
							if(original != 0){
								openUrl(p.getUrl());
							}
						}
					}
				});
				
				ll.addView(llNew, layoutParams);
			}

			// The loading text is hidden only after every card has been added.
			act.findViewById(R.id.spinningTextMobile).setVisibility(View.GONE);

			// Animation
			if (act.doAnimations) {
				// The content layout slides one screen width from the right into place over
				// AppInfo.animation_duration, and the listener is told when it ends.
				TranslateAnimation slide = new TranslateAnimation(width, 0, 0, 0);
				slide.setDuration(AppInfo.animation_duration);
				slide.setFillAfter(true);
				ll.startAnimation(slide);

				slide.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation arg0) {
					}

					public void onAnimationRepeat(Animation arg0) {
					}

					public void onAnimationEnd(Animation arg0) {
						contentListener.onHiddenFragments(State.CHANNEL, true);
					}
				});
			}
		}
	}
}
