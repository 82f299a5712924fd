package com.nordavex.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordavex.LinkedInActivity;
import com.nordavex.LinkedInListActivity;
import com.nordavex.R;
import com.nordavex.adapters.LinkedinAdapter;
import com.nordavex.adapters.LinkedinGroupsAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.LinkedinGroup;
import com.nordavex.data.LinkedinPost;
import com.nordavex.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LinkedIn page: the sign-in (OAuth in a WebView, settings from the "user_info" prefs) and then
 * the organisation's groups (DBlinkedin_groups, as LinkedIn describes them) above their posts with
 * their comments, kept in table linkedin_posts. With setOnlyList(true) it shows the lists only.
 * LinkedIn's sign-in and API are reached at the config's "linkedinendpoint".
 */
public class LinkedInFragment extends ParentFragment {

	WebView webView;
	ListView listView;
	ArrayList<LinkedinPost> mListItems;
	ArrayList<LinkedinGroup> groups;
	LinkedinAdapter adapter;
	LinkedinGroupsAdapter groupsAdapter;
	int position_selected;
	boolean onlyList, rechazado;
	SharedPreferences settings;
	String endpoint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(onlyList ? R.layout.linkedin_list_fragment : R.layout.linkedin_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		module = "linkedin";
		layoutId = R.id.linkedin_layout;
		fromX = width;
		toX = fromY = toY = 0;
		settings = act.getSharedPreferences("user_info", 0);
		try {
			endpoint = new JSONObject(Utils.loadJSONFromAsset(act, AppInfo.configuration)).getString("linkedinendpoint");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		View ll = getView().findViewById(layoutId);
		// Eats the taps so they do not reach the screen below.
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		getView().findViewById(R.id.borderLinkedIn).setBackgroundColor(AppInfo.navbar_bgcolor);
		ll.getLayoutParams().width = width;
		ll.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, act));

		webView = (WebView) getView().findViewById(R.id.webView);
		mListItems = new ArrayList<LinkedinPost>();
		adapter = new LinkedinAdapter(act, mListItems);
		listView = (ListView) getView().findViewById(R.id.linkedinList);
		listView.setAdapter(adapter);
		groups = new ArrayList<LinkedinGroup>();
		groupsAdapter = new LinkedinGroupsAdapter(act, groups);
		((ListView) getView().findViewById(R.id.linkedinGroupsList)).setAdapter(groupsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				position_selected = position;
				act.openContextMenu(listView);
			}
		});
		registerForContextMenu(listView);

		mostrar();

		// Phones slide the page in from the right, like TwitterFragment; on tablets it is a pager page.
		if (config.smallestScreenWidthDp < 600 && act.doAnimations) {
			TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			ll.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					contentListener.onHiddenFragments(module, true);
				}
			});
		}
	}

	/**
	 * Without a token the sign-in shows. With one, the phone moves on to LinkedInListActivity and
	 * other hosts show the posts here.
	 */
	private void mostrar() {
		if (!onlyList && settings.getString("linkedin_token", "").equals(""))
			login();
		else if (act instanceof LinkedInActivity)
			((LinkedInActivity) act).goLinkedInList();
		else
			showList();
	}

	private void login() {
		getView().findViewById(R.id.linkedinLayoutGroups).setVisibility(View.GONE);
		getView().findViewById(R.id.linkedinLayoutList).setVisibility(View.GONE);
		getView().findViewById(R.id.linkedinCargando).setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		// Scopes are stored one per key, linkedin_scope0, linkedin_scope1, ..., and sent space-separated.
		StringBuilder scope = new StringBuilder();
		for (int i = 0; settings.contains("linkedin_scope" + i); i++)
			scope.append(i > 0 ? " " : "").append(settings.getString("linkedin_scope" + i, ""));
		final String redirect = settings.getString("linkedin_redirect", "");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// LinkedIn sends the code to the organisation's redirect page, which holds the secret,
				// trades the code for a token and comes back to the same address with access_token.
				String token = url.startsWith(redirect) ? Uri.parse(url).getQueryParameter("access_token") : null;
				if (token == null)
					return false;
				settings.edit().putString("linkedin_token", token).commit();
				mostrar();
				return true;
			}
		});
		webView.loadUrl(Uri.parse(endpoint + "/uas/oauth2/authorization").buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", settings.getString("linkedin_api_key", ""))
				.appendQueryParameter("scope", scope.toString())
				.appendQueryParameter("state", Long.toString(System.currentTimeMillis()))
				.appendQueryParameter("redirect_uri", redirect).build().toString());
	}

	private void showList() {
		if (webView != null)
			webView.setVisibility(View.GONE);
		getView().findViewById(R.id.linkedinCargando).setVisibility(View.VISIBLE);
		// The stored posts show at once; the download then refreshes them.
		new Actualizar().execute(false);
	}

	/**
	 * With true it first downloads the groups and their posts into linkedin_posts, then it reads the
	 * table newest first, each post followed by its comments. A failed download keeps the stored posts.
	 */
	private class Actualizar extends AsyncTask<Boolean, Integer, Boolean> {
		ArrayList<LinkedinPost> posts = new ArrayList<LinkedinPost>();
		ArrayList<LinkedinGroup> grupos = new ArrayList<LinkedinGroup>();

		@Override
		protected Boolean doInBackground(Boolean... params) {
			if (params[0]) {
				try {
					grupos = descargar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Database db = new Database(act, "DBlinkedin_posts", null, AppInfo.database_version);
			SQLiteDatabase bd = db.getReadableDatabase();
			Cursor c = bd.rawQuery("SELECT * FROM linkedin_posts ORDER BY CAST(creationTimestamp AS INTEGER) DESC", null);
			try {
				while (c.moveToNext()) {
					LinkedinPost post = new LinkedinPost();
					post.loadLinkedinPost(c);
					posts.add(post);
					// The post's comments follow it in the list.
					posts.addAll(post.getComments());
				}
			} finally {
				c.close();
			}
			bd.close();
			db.close();
			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean descargado) {
			if (getView() == null)
				return;
			if (rechazado) {
				// LinkedIn refused the token (expired or revoked): back to the sign-in.
				rechazado = false;
				settings.edit().remove("linkedin_token").commit();
				if (act instanceof LinkedInListActivity)
					((LinkedInListActivity) act).goLinkedInActivity();
				else
					mostrar();
				return;
			}
			mListItems.clear();
			mListItems.addAll(posts);
			adapter.notifyDataSetChanged();
			// Only a finished download replaces the groups shown; a failed one leaves grupos empty.
			if (!grupos.isEmpty()) {
				groups.clear();
				groups.addAll(grupos);
				groupsAdapter.notifyDataSetChanged();
			}
			getView().findViewById(R.id.linkedinLayoutGroups).setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
			getView().findViewById(R.id.linkedinLayoutList).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.linkedinCargando).setVisibility(View.GONE);
			// The download runs on the pool, so a slow LinkedIn does not hold the app's other tasks.
			if (!descargado)
				new Actualizar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
	}

	/** Stores the groups' posts in linkedin_posts and answers the groups as LinkedIn describes them. */
	private ArrayList<LinkedinGroup> descargar() throws Exception {
		String query = "?format=json&oauth2_access_token=" + Uri.encode(settings.getString("linkedin_token", ""));
		ArrayList<LinkedinPost> nuevos = new ArrayList<LinkedinPost>();
		ArrayList<LinkedinGroup> nuevosGrupos = new ArrayList<LinkedinGroup>();
		Database grupos = new Database(act, "DBlinkedin_groups", null, AppInfo.database_version);
		SQLiteDatabase gdb = grupos.getReadableDatabase();
		Cursor c = gdb.rawQuery("SELECT gid, name FROM linkedin_groups", null);
		try {
			while (c.moveToNext()) {
				String base = endpoint + "/v1/groups/" + c.getInt(0);
				LinkedinGroup group = new LinkedinGroup(new JSONObject(get(base + ":(name,description,small-logo-url)" + query)));
				nuevosGrupos.add(group);
				JSONArray values = new JSONObject(get(base + "/posts:(title,summary,creation-timestamp,site-group-post-url,"
						+ "creator:(first-name,last-name,headline,picture-url),comments:(text,creator:(first-name,last-name,picture-url)))" + query)).optJSONArray("values");
				for (int i = 0; values != null && i < values.length(); i++) {
					LinkedinPost post = new LinkedinPost(values.getJSONObject(i));
					post.setGroup(c.getString(1));
					post.setImageGroup(group.getLogoUrl());
					nuevos.add(post);
				}
			}
		} finally {
			c.close();
			gdb.close();
			grupos.close();
		}
		Database db = new Database(act, "DBlinkedin_posts", null, AppInfo.database_version);
		SQLiteDatabase bd = db.getWritableDatabase();
		bd.beginTransaction();
		bd.delete("linkedin_posts", "1", null);
		for (LinkedinPost post : nuevos)
			post.saveLinkedinPost(bd);
		bd.setTransactionSuccessful();
		bd.endTransaction();
		bd.close();
		db.close();
		return nuevosGrupos;
	}

	/**
	 * Body of a GET. A 401 marks the token as refused (and throws, as any other error status).
	 */
	private String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
				rechazado = true;
			Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			conn.disconnect();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		act.getMenuInflater().inflate(R.menu.linkedin_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context items reach every fragment on screen; only this fragment's menu has linkedinGo.
		if (item.getItemId() != R.id.linkedinGo)
			return false;
		// A comment row opens the post above it, the one it belongs to.
		int i = position_selected;
		while (i > 0 && mListItems.get(i).isComment())
			i--;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mListItems.get(i).getPostUrl())));
		return true;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setOnlyList(boolean onlyList) {
		this.onlyList = onlyList;
	}
}
