/*
 * Hosts a WebViewerFragment that shows content described by a key, an online flag, a file name and
 * navcontrols from the intent. These four values are saved under WEB_VIEWER keys and handed back,
 * after recreation, to the fragment found by tag "form". The toolbar click handlers forward back,
 * forward and refresh to the fragment. finish clears the window's views before closing.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.WebViewerFragment;

public class WebViewerActivity extends MainMobileActivity
{
	WebViewerFragment webViewerFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the value is already in place while the superclass's
		// onCreate runs.
		adModule = "links";
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if (savedInstanceState == null)
		{
			webViewerFragment = new WebViewerFragment();
			Intent i = getIntent();
			String key;
			boolean online;
			String navcontrols;
			String fileName;
			
			title = i.getStringExtra("title");
			
			key = i.getStringExtra("key");
			// Defaults to true when the extra is missing, while getBoolean in the restore branch
			// defaults to false.
			online = i.getBooleanExtra("online", true);
			navcontrols = i.getStringExtra("navcontrols");
			fileName = i.getStringExtra("file");
			
			webViewerFragment.setContentListener(this);
			webViewerFragment.setKey(key);
			webViewerFragment.setNavControls(navcontrols);
			webViewerFragment.setOnline(online);
			webViewerFragment.setFile(fileName);
			ft.add(R.id.dropdownLayout,webViewerFragment, "form");
		}
		else
		{
			title = savedInstanceState.getString("topBar_title");
			
			webViewerFragment = (WebViewerFragment)getSupportFragmentManager().findFragmentByTag("form");
			webViewerFragment.setContentListener(this);
			webViewerFragment.setKey(savedInstanceState.getString(State.WEB_VIEWER + "key"));
			webViewerFragment.setOnline(savedInstanceState.getBoolean(State.WEB_VIEWER + "online"));
			webViewerFragment.setNavControls(savedInstanceState.getString(State.WEB_VIEWER + "navcontrols"));
			webViewerFragment.setFile(savedInstanceState.getString(State.WEB_VIEWER + "file"));
			
			ft.attach(webViewerFragment);
		}
		TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);	
		title_topbar.setText(title);			
		ft.commit();
	}
	
	@Override
	public void onBackPressed() {
		// Acts only in state "OK" with back not blocked, then moves to PROGRESS so repeated
		// presses are ignored.
		if (state.equals("OK") && !blockBack)
		{
			state = State.PROGRESS;
			webViewerFragment.hide(true);
		}
	}
	
	/**
	 * Takes a View so it has the signature Android requires for click handlers declared in
	 * layouts.
	 */
	public void WebViewBack(View v)
	{
		webViewerFragment.WebViewBack();
	}

	public void WebViewForward(View v)
	{
		webViewerFragment.WebViewForward();
	}
	
	public void WebViewRefresh(View v)
	{
		webViewerFragment.WebViewRefresh();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putString(State.WEB_VIEWER + "key", webViewerFragment.getKey());
		savedInstanceState.putString(State.WEB_VIEWER + "navcontrols", webViewerFragment.getNavControls());
		savedInstanceState.putBoolean(State.WEB_VIEWER + "online", webViewerFragment.isOnline());
		savedInstanceState.putString(State.WEB_VIEWER + "file", webViewerFragment.getFile());
	}
	
	@Override
	public void finish() {	
		// Every child of the decor view is removed before the normal finish runs.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}
}
