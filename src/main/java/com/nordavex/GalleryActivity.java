/*
 * Shows a gallery screen with a comments panel that shares the same container and stays detached
 * until needed. onCreate either builds both fragments from the launching intent's title, result,
 * category and album extras, or, on recreation, finds them again by their "gallery" and "comments"
 * tags and reapplies the values onSaveInstanceState stored. galleryState records which panel is in
 * front, and onBackPressed uses it to either close the comments panel or pass the back action to
 * the gallery fragment.
 */
package com.nordavex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.CommentsFragment;
import com.nordavex.fragments.GalleryFragment;
import com.nordavex.utils.IMMResult;

public class GalleryActivity extends MainMobileActivity{

	GalleryFragment galleryFragment;
	/**
	 * Only the value "comments" makes back close the comments panel; any other value sends back to
	 * the gallery fragment.
	 */
	public String galleryState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
		
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// Reset on every create, including restore, so after recreation back handling always
		// starts in the gallery branch; the restore detaches the comments fragment to match.
		galleryState = "gallery";
		
		if (savedInstanceState == null) {
			
			galleryFragment = new GalleryFragment();
			commentsFragment = new CommentsFragment();
			
			Intent intent = getIntent();
			title = intent.getStringExtra("title");
			String result = intent.getStringExtra("result");
			// category falls back to 0 when the intent lacks it, while the string extras come back
			// null.
			int category = intent.getIntExtra("category", 0);
			String album = intent.getStringExtra("album");
			
			galleryFragment.setData(category, album);
			
			galleryFragment.setContentListener(this);
			commentsFragment.setContentListener(this);
			galleryFragment.setResult(result);
			
			ft.add(R.id.dropdownLayout, galleryFragment, "gallery");
			ft.add(R.id.dropdownLayout, commentsFragment, "comments");
			
			// Adding then detaching registers the comments fragment under its tag for later lookup
			// while keeping its view off screen.
			ft.detach(commentsFragment);
			
		} else {
			
			title = savedInstanceState.getString("topBar_title");
			
			galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery");
			commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
			
			galleryFragment.setContentListener(this);
			commentsFragment.setContentListener(this);
			
			// If the key is absent the fragment keeps its current result, since the default
			// argument is its own getResult(); a missing category reads as 0.
			galleryFragment.setResult(savedInstanceState.getString(State.GALLERY + "result", galleryFragment.getResult()));
			galleryFragment.setData(savedInstanceState.getInt(State.GALLERY + "category"), savedInstanceState.getString(State.GALLERY + "album"));
			ft.attach(galleryFragment);
			ft.detach(commentsFragment);
			
		}		
		((TextView) this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
		// The detach must be done before the restored comments fragment is set up, which it can't
		// be without its data.
		fm.executePendingTransactions();
	}
	
	@Override
	public void onBackPressed() {
		// Switching state to PROGRESS makes further back presses do nothing until state is "OK"
		// again; the comments branch restores it at once, the gallery branch does not reset it
		// here.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			if (galleryState.equals("comments")){
				//Hide Keyboard
				View view = this.getCurrentFocus();
				if (view != null) {
					IMMResult immResult = new IMMResult();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN, immResult);
					immResult.getResult();
				}
				commentsFragment.hide(false);
				FragmentTransaction ft = fm.beginTransaction();
				// Detaching rather than removing keeps the fragment in the manager under its tag,
				// so it can be attached again.
				ft.detach(commentsFragment);
				ft.commit();
				galleryState = "gallery";
				state = "OK";
			} else {
				galleryFragment.hide(true);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Same keys that onCreate reads on restore.
		savedInstanceState.putString(State.GALLERY + "result", galleryFragment.getResult());
		savedInstanceState.putInt(State.GALLERY + "category", galleryFragment.getCategory());
		savedInstanceState.putString(State.GALLERY + "album", galleryFragment.getAlbum());
	}
	
}
