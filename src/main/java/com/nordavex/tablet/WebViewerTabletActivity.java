/*
 * Shows web content in a WebViewerFragment configured by a key, a navigation-control setting, an
 * online flag and a file name. Those four values come from the intent on first launch. After
 * recreation they come from the bundle written in onSaveInstanceState, and the fragment is found
 * by its "form" tag. Three public button handlers forward back, forward and refresh to the
 * fragment, and finish clears the window's views before closing.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.WebViewerFragment;

public class WebViewerTabletActivity extends MainTabletActivity {
	WebViewerFragment webViewerFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the superclass's
		// onCreate runs.
		adModule = "links";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {
			webViewerFragment = new WebViewerFragment();
			Intent i = getIntent();
			title = i.getStringExtra("title");
			String key = i.getStringExtra("key");
			String navcontrols = i.getStringExtra("navcontrols");
			String fileName = i.getStringExtra("file");
			// Defaults to true when the intent has no "online" extra, whereas the restore branch
			// reads false if the saved key is absent.
			boolean online = i.getBooleanExtra("online", true);

			webViewerFragment.setContentListener(this);
			webViewerFragment.setKey(key);
			webViewerFragment.setNavControls(navcontrols);
			webViewerFragment.setOnline(online);
			webViewerFragment.setFile(fileName);

			ft.add(R.id.dropdownLayout, webViewerFragment, "form");
		} else {
			title = savedInstanceState.getString("topBar_title");
			webViewerFragment = (WebViewerFragment) getSupportFragmentManager().findFragmentByTag("form");
			webViewerFragment.setContentListener(this);
			webViewerFragment.setKey(savedInstanceState.getString(State.WEB_VIEWER + "key"));
			webViewerFragment.setNavControls(savedInstanceState.getString(State.WEB_VIEWER + "navcontrols"));
			webViewerFragment.setOnline(savedInstanceState.getBoolean(State.WEB_VIEWER + "online"));
			webViewerFragment.setFile(savedInstanceState.getString(State.WEB_VIEWER + "file"));
			ft.attach(webViewerFragment);
		}
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			webViewerFragment.hide(true);
			super.onBackPressed();
		}
	}

	/**
	 * Has the public void name(View) shape that an XML android:onClick attribute needs; the view
	 * argument is unused and the action is forwarded to the fragment, as in the two handlers
	 * below.
	 */
	public void WebViewBack(View v) {
		webViewerFragment.WebViewBack();
	}

	public void WebViewForward(View v) {
		webViewerFragment.WebViewForward();
	}

	public void WebViewRefresh(View v) {
		webViewerFragment.WebViewRefresh();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(State.WEB_VIEWER + "key", webViewerFragment.getKey());
		savedInstanceState.putString(State.WEB_VIEWER + "navcontrols", webViewerFragment.getNavControls());
		savedInstanceState.putBoolean(State.WEB_VIEWER + "online", webViewerFragment.isOnline());
		savedInstanceState.putString(State.WEB_VIEWER + "file", webViewerFragment.getFile());
	}

	@Override
	public void finish() {
		// Removes every child of the decor view, tearing down the displayed hierarchy before the
		// normal finish runs.
		ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}
}
