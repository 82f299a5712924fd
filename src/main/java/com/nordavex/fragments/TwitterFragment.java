/*
 * Shows a pull-to-refresh list of tweets that are cached in a local SQLite table and refreshed
 * from the API endpoint. onActivityCreated sizes the layout through buildLayout and wires the list
 * listeners. On screens whose smallest width is under 600dp it calls updateList, which first shows
 * the stored rows through Actualizar and then requests fresh tweets. A downloaded reply replaces
 * the stored rows in OnTweetsDownloaded, which runs Actualizar again to rebuild the list. Clicking
 * a row opens a context menu whose numbered items open that tweet's expanded links;
 * position_selected carries the chosen row from the click listeners to the menu handlers.
 */
package com.nordavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.adapters.TweetAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Tweet;
import com.nordavex.data.TweetUri;
import com.nordavex.images.ImageLoader;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.Utils;
import com.markupartist.android.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TwitterFragment extends Fragment implements
		JSONRequest.OnTweetsDownloaded, Serializable {

	protected GlobalActivity act;
	ImageLoader imageLoader;
	PullToRefreshListView listView;
	ArrayList<Tweet> mListItems;
	TweetAdapter adapter;
	/**
	 * Index into mListItems of the row last clicked or long-pressed; it is the list position minus
	 * one, so list position 1 maps to index 0.
	 */
	int position_selected;
	/**
	 * Copied from GlobalActivity in onActivityCreated; buildLayout sets the layout height to gridS
	 * minus 50dp and uses width for the slide distance.
	 */
	int gridS;
	int width, height;
	ActivityMethods contentListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.twitter_fragment, container, false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = act.getMenuInflater();
		inflater.inflate(R.menu.menu_twitter, menu);

		// Each link gets an item whose id and order are i + 1, so with two links the ids are 1 and
		// 2; onContextItemSelected subtracts one to get back to the link index.
		ArrayList<TweetUri> uris = mListItems.get(position_selected).getUris();
		for (int i = 0; i < uris.size(); i++) {

			menu.add(0, i + 1, i + 1,
					getResources().getString(R.string.Ir)
							+ uris.get(i).getExpanded_url());

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = false;

		// Only the fragment the user can see handles the item; returning false lets the menu event
		// go on to other fragments.
		if (this.getUserVisibleHint()) {
			if (item.getItemId() == R.id.goTwitter) {
				String url = mListItems.get(position_selected).getUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (item.getItemId() == R.id.linkedinGo) {
			} else {
				// Any id other than the fixed menu entries is taken as one of the numbered link
				// items added in onCreateContextMenu.
				String url = mListItems.get(position_selected).getUris()
						.get(item.getItemId() - 1).getExpanded_url();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}

			result = true;
		}

		return result;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		// The adapter built below holds this same list, so later adds and clears show up after
		// notifyDataSetChanged.
		mListItems = new ArrayList<Tweet>();

		// Detectamos las medidas de la pantalla completa
		gridS = ((GlobalActivity) getActivity()).gridS;
		width = ((GlobalActivity) getActivity()).width;
		height = ((GlobalActivity) getActivity()).height;

		// Obtenemos una referencia a la actividad principal
		act = (GlobalActivity) getActivity();
		act.getSharedPreferences("etags", Context.MODE_PRIVATE);

		// act, width and gridS are assigned above because buildLayout reads all three.
		buildLayout();

		imageLoader = new ImageLoader(act.getApplicationContext());

		listView = (PullToRefreshListView) act.findViewById(R.id.tweetsList);
		// The list stays hidden behind the loading view until Actualizar's onPostExecute swaps
		// them.
		listView.setVisibility(View.GONE);

		act.findViewById(R.id.twitterCargando).setVisibility(View.VISIBLE);

		// Establecemos un listener para la actualización de la lista (pull to
		// refresh)
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				try {
					String url = AppInfo.apiendpoint + "tweets";
					// Enviando petición asyncrona con los parametros
					JSONRequest.getSharedInstance().setSpiceManager(
							act.getSpiceManager());
					// The reply arrives through OnTweetsDownloaded, OnTweetsFailed or OnNoNetwork,
					// and each of them ends the refresh.
					JSONRequest.getSharedInstance().tweetsRequest(
							act.getApplicationContext(), TwitterFragment.this,
							url);
				} catch (IndexOutOfBoundsException e) {

				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				position_selected = position - 1;
				act.openContextMenu(listView);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so the list goes on to show
				// the registered context menu for this row.
				position_selected = position - 1;
				act.closeContextMenu();
				return false;
			}
		});

		registerForContextMenu(listView);

		adapter = new TweetAdapter(act, mListItems);
		listView.setAdapter(adapter);

		// Narrow screens load the tweets at once; wider ones only set the header image here.
		if (GridFragment.config.smallestScreenWidthDp < 600)
			updateList();
		else
			((ImageView) act.findViewById(R.id.twitterHeader))
					.setImageResource(getResources()
							.getIdentifier("comm_twitter_header", "drawable",
									act.getPackageName()));

	}

	/**
	 * Sizes twitterLayout to the full width and gridS minus 50dp, and on narrow screens with
	 * animations enabled slides it in from the right.
	 */
	public void buildLayout() {

		RelativeLayout ll = (RelativeLayout) getActivity().findViewById(
				R.id.twitterLayout);

		// An empty listener makes the layout clickable, so taps on it are taken by it and not by
		// views behind it.
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		RelativeLayout border = (RelativeLayout) getActivity().findViewById(
				R.id.borderTwitter);
		border.setBackgroundColor(AppInfo.navbar_bgcolor);

		ll.getLayoutParams().width = width;
		ll.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50,
				act));

		if (GridFragment.config.smallestScreenWidthDp < 600 && act.doAnimations) {
			// Starts one width to the right and ends in place; with width 720 the layout moves
			// from x 720 to 0.
			TranslateAnimation slide = new TranslateAnimation(width, 0, 0, 0);

			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			ll.startAnimation(slide);

			slide.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// contentListener is dereferenced here, so setContentListener must have been
					// called before the animation ends.
					contentListener.onHiddenFragments("twitter", true);
				}
			});

		}

	}

	public void updateList() {
		// The stored tweets are shown first while the network request below is still pending.
		new Actualizar().execute();

		String url = AppInfo.apiendpoint + "tweets";

		if (act != null) {
			// Enviando petición asyncrona con los parametros
			JSONRequest.getSharedInstance().setSpiceManager(
					act.getSpiceManager());
			JSONRequest.getSharedInstance().tweetsRequest(
					act.getApplicationContext(), TwitterFragment.this, url);
		}

	}

	/**
	 * Reads every stored tweet, newest first, on a background thread into its own list, then
	 * onPostExecute copies them into mListItems on the UI thread.
	 */
	private class Actualizar extends AsyncTask<String, Integer, String> {

		ArrayList<Tweet> tweets;

		@Override
		protected String doInBackground(String... params) {
			tweets = new ArrayList<Tweet>();
			Database db = new Database(getActivity(), "DBtweets", null,
					AppInfo.database_version);

			SQLiteDatabase bd = db.getReadableDatabase();

			if (bd != null) {

				Cursor c = bd
						.rawQuery(
								"SELECT id,tweetid,json,tweeted_at FROM tweets ORDER BY tweeted_at DESC",
								null);
				try {
					if (c.moveToFirst()) {
						do {
							Tweet tweet = new Tweet();
							tweet.loadTweet(c);
							tweets.add(tweet);

						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}

			}

			bd.close();
			db.close();

			return "true";

		}

		@Override
		protected void onPostExecute(String resultado) {
			try {
				// If the loading view is no longer in the activity, the screen has changed and the
				// list is left untouched.
				if (act.findViewById(R.id.twitterCargando) != null) {

					for (int i = 0; i < tweets.size(); i++)
						mListItems.add(tweets.get(i));

					listView.onRefreshComplete();

					adapter.notifyDataSetChanged();

					listView.setVisibility(View.VISIBLE);
					act.findViewById(R.id.twitterCargando).setVisibility(
							View.GONE);

				}
			} catch (IndexOutOfBoundsException e) {

			}
		}

		@Override
		protected void onPreExecute() {
			// Clearing before each run keeps a second run from appending the same tweets twice.
			if (mListItems == null)
				mListItems = new ArrayList<Tweet>();
			else
				mListItems.clear();

		}
	}

	@Override
	public void OnTweetsDownloaded(String result) {

		// A notModified reply keeps the stored rows; the list is still rebuilt from them below.
		if (!result.equals(AppInfo.notModified)) {

			try {
				Log.i("new", "tweets");
				JSONArray tweets = new JSONArray(result);

				Database db = new Database(act, "DBtweets", null,
						AppInfo.database_version);

				SQLiteDatabase bd = db.getWritableDatabase();

				// The delete and the inserts are grouped into one transaction, so a reply that fails
				// midway leaves the stored tweets as they were.
				bd.beginTransaction();
				try {
					// Vaciamos las tablas por prevención
					bd.delete("tweets", "1", null);

					for (int i = 0; i < tweets.length(); i++) {

						if (bd != null) {
							Tweet t = new Tweet(tweets.getJSONObject(i));
							t.saveTweet(bd);
						
						}
					}

					bd.setTransactionSuccessful();
				} finally {
					bd.endTransaction();
					bd.close();
					db.close();
				}

				Log.i("new", "tweets");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs in every case, including a notModified reply or a JSON error, so the list always
		// reflects what is stored.
		new Actualizar().execute();
	}

	@Override
	public void OnTweetsFailed() {
		// Only stops the refresh indicator; the list keeps the tweets it already shows.
		try {
			listView.onRefreshComplete();
			adapter.notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {

		}
	}

	@Override
	public void OnNoNetwork() {
		try {
			listView.onRefreshComplete();
			adapter.notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {

		}

	}

	public ActivityMethods getContentListener() {
		return contentListener;
	}

	public void setContentListener(ActivityMethods contentListener) {
		this.contentListener = contentListener;
	}

	/**
	 * Slides the layout from its place out to the right by one width; when callback is true
	 * contentListener is told with false once the slide ends.
	 */
	public void hide(final boolean callback) {

		final View ll = getActivity().findViewById(R.id.twitterLayout);

		TranslateAnimation slide = new TranslateAnimation(0, width, 0, 0);

		slide.setDuration(AppInfo.animation_duration);
		slide.setFillAfter(true);
		ll.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (callback)
					contentListener.onHiddenFragments("twitter", false);
			}
		});

	}

}
