/*
 * Hosts a TwitterFragment under the fixed tag "twitter". The title comes from the intent on first
 * start and from the saved bundle after recreation. The fragment needs no data from the activity,
 * so a restore only finds it by tag, sets the listener and reattaches it.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.TwitterFragment;

public class TwitterActivity extends MainMobileActivity
{
	TwitterFragment twitterFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		
		if (savedInstanceState == null)
		{
			twitterFragment = new TwitterFragment();
			twitterFragment.setContentListener(this);
			
			Intent i = getIntent();
			
			title = i.getStringExtra("title");
			ft.add(R.id.dropdownLayout, twitterFragment, "twitter");
		}
		else
		{
			title = savedInstanceState.getString("topBar_title");
			
			twitterFragment = (TwitterFragment) getSupportFragmentManager().findFragmentByTag("twitter");
			twitterFragment.setContentListener(this);
			
			ft.attach(twitterFragment); 		
		}
		TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);	
		title_topbar.setText(title);			
		ft.commit();
	}
	@Override
	public void onBackPressed() {
		// Back starts the fragment's hide only while state is "OK" and back is not blocked.
		if (state.equals("OK") && !blockBack)
		{
			state = State.PROGRESS;
			twitterFragment.hide(true);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Adds nothing beyond the superclass save.
		super.onSaveInstanceState(savedInstanceState);
	}
}
