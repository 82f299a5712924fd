package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.Post;
import com.nordavex.data.State;
import com.nordavex.fragments.NewsDetailFragment;

/**
 * Shows a single post in NewsDetailFragment, tagged "newsDetail".
 */
public class NewDetailActivity extends MainMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_without_scroll);
		origin = "";
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// On a fresh start the post comes from the intent. After recreation the fragment manager
		// already holds the fragment, and its data comes from the bundle.
		if (savedInstanceState == null) {
			
			Intent i = getIntent();
			newsDetailFragment = new NewsDetailFragment();
						
			newsDetailFragment.setContentListener(this);	
			// Defaults when extras are missing: show_original false, number 0, limit 0.
			newsDetailFragment.setPost((Post) i.getSerializableExtra("post"), i.getBooleanExtra("show_original",false), i.getIntExtra("number",0), i.getIntExtra("limit",0));
			title = i.getStringExtra("title");
						
			ft.add(R.id.dropdownLayout, newsDetailFragment, "newsDetail");
			
		}
		else {
			
			title = savedInstanceState.getString("topBar_title");
			newsDetailFragment = (NewsDetailFragment) fm.findFragmentByTag("newsDetail");
			
			newsDetailFragment.setContentListener(this);			
			// These keys must match the ones written in onSaveInstanceState.
			newsDetailFragment.setPost((Post) savedInstanceState.getSerializable(State.NEW_DETAIL + "post"), savedInstanceState.getBoolean(State.NEW_DETAIL + "original"), 
					savedInstanceState.getInt(State.NEW_DETAIL + "number"), savedInstanceState.getInt(State.NEW_DETAIL + "limit"));
			
			ft.attach(newsDetailFragment);
		}
		((TextView) this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		
		ft.commit();		
	}
	
	@Override
    public void onBackPressed() {
		// Back lets the fragment hide itself. PROGRESS ignores repeated presses until state
		// returns to "OK".
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			newsDetailFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(State.NEW_DETAIL + "post", newsDetailFragment.getPost());
		savedInstanceState.putBoolean(State.NEW_DETAIL + "original", newsDetailFragment.isShow_original());
		savedInstanceState.putInt(State.NEW_DETAIL + "number", newsDetailFragment.getNumber());
		savedInstanceState.putInt(State.NEW_DETAIL + "limit", newsDetailFragment.getLimit());
	}
}
