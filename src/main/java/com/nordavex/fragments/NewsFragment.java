/*
 * Loads up to the 50 newest posts of one channel from the local database on a background thread
 * and shows them in a flip view, three posts per page. onActivityCreated shows the progress
 * indicator, binds the adapter to the empty posts list and hides the flip view. BuildLayout then
 * fills that same list; on the UI thread it refreshes the adapter and swaps the progress indicator
 * for the flip view. setChannel_id and setPage must be called before the view is built, since the
 * query and the first page read them.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordavex.R;
import com.nordavex.adapters.FlipAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Post;
import com.nordavex.data.PostGroup;
import com.nordavex.data.State;

import java.util.ArrayList;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

public class NewsFragment extends ParentFragment implements FlipAdapter.Callback,
		FlipView.OnFlipListener, FlipView.OnOverFlipListener {
	private FlipView mFlipView;
	private FlipAdapter mAdapter;
	ArrayList<PostGroup> posts;
	/**
	 * channel_id selects the posts; extended and original are passed to every PostGroup; page is
	 * the page to flip to when animations are off.
	 */
	int channel_id, original, extended, page;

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

		FrameLayout ll = (FrameLayout) act
				.findViewById(R.id.newsLayout);
		ll.setVisibility(View.VISIBLE);
		act.findViewById(R.id.news_progress).setVisibility(View.VISIBLE);
		
		posts = new ArrayList<PostGroup>();

		// Flip View
		mFlipView = (FlipView) act.findViewById(R.id.flip_view);
		// The adapter holds this same list, so groups that BuildLayout adds later appear after
		// notifyDataSetChanged.
		mAdapter = new FlipAdapter(act, posts);
		mAdapter.setCallback(this);
		mAdapter.setListener(contentListener);
		mFlipView.setAdapter(mAdapter);
		mFlipView.setOnFlipListener(this);
		mFlipView.peakNext(false);
		mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
		mFlipView.setOnOverFlipListener(this);
		mFlipView.setVisibility(View.GONE);
		
		new BuildLayout().execute();
	}

	@Override
	public void onPageRequested(int page) {
		// Called through FlipAdapter.Callback; it animates the flip to the given page index.
		mFlipView.smoothFlipTo(page);
	}

	@Override
	public void onFlippedToPage(FlipView v, int position, long id) {
		if (position > mFlipView.getPageCount() - 3) {
			position = mFlipView.getPageCount();
		}
	}

	@Override
	public void onOverFlip(FlipView v, OverFlipMode mode,
			boolean overFlippingPrevious, float overFlipDistance,
			float flipDistancePerPage) {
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

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Returns the flip view's current page, not the value stored by setPage.
	 */
	public int getPage() {
		return this.mFlipView.getCurrentPage();
	}

	/**
	 * Load posts of a Channel from the database and show them
	 */
	protected class BuildLayout extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog pD;

		@Override
		protected void onPreExecute() {
		}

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
				// i counts the rows read, so every third post closes a group. For 7 rows the
				// groups hold 3, 3 and 1 posts; the 50-row limit gives at most 17 groups.
				int i = 0;
				PostGroup pg = new PostGroup(extended, original);
				try {
					if (c.moveToFirst()) {
						do {
							i++;
							Post p = new Post();
							p.loadPost(c);

							pg.addPost(p);

							if (i % 3 == 0) {
								posts.add(pg);

								pg = new PostGroup(extended, original);
							}
						} while (c.moveToNext());

						// Check if posts were left
						if (pg.getPosts().size() > 0)
							posts.add(pg);

					} else {
						// With no rows the listener is told the channel is empty, and posts stays
						// empty.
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

		@Override
		protected void onPostExecute(Boolean result) {
			mAdapter.notifyDataSetChanged();
			mFlipView.setVisibility(View.VISIBLE);
			act.findViewById(R.id.news_progress).setVisibility(View.GONE);

			// Animation
			if (act.doAnimations) {
				// With animations on, the listener is notified instead of flipping to the saved
				// page.
				contentListener.onHiddenFragments(State.CHANNEL, true);
			} else
				onPageRequested(page);
		}
	}

}
