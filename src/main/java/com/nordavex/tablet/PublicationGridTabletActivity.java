/*
 * Shows a grid of publications for one parent id and category by hosting a
 * PublicationsGridFragment. The fragment's tag is built from State.PUBLICATION_GRID plus both
 * numbers. onSaveInstanceState stores those numbers so that onCreate can rebuild the same tag and
 * find the fragment after recreation.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.PublicationsGridFragment;

public class PublicationGridTabletActivity extends MainTabletActivity {
	PublicationsGridFragment publicationsGridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout before the title_topbar view is looked up at the end of onCreate.
		setContentView(R.layout.activity_main_without_scroll);

		this.origin = "";
		fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();

		if (savedInstanceState == null) {
			Intent i = getIntent();
			// create the fragment with which we will work
			publicationsGridFragment = new PublicationsGridFragment();
			title = i.getStringExtra("title");
			// Both numbers default to 0 when the intent lacks the extra.
			int parent_id = i.getIntExtra("parent_id", 0);
			int category = i.getIntExtra("category", 0);
			publicationsGridFragment.setParentId(parent_id, category);
			publicationsGridFragment.setContentListener(this);
			// Concatenation turns the numbers into text, so parent_id 12 and category 3 give the
			// prefix followed by "123", which the restore branch must reproduce from the saved
			// values.
			ft.add(R.id.dropdownLayout, publicationsGridFragment, State.PUBLICATION_GRID + parent_id + category);
		} else {
			// restore the fragment when the activity is recreated
			int parent_id = savedInstanceState.getInt(State.PUBLICATION_GRID + "parent_id");
			int category = savedInstanceState.getInt(State.PUBLICATION_GRID + "category");
			title = savedInstanceState.getString("topBar_title");
			publicationsGridFragment = (PublicationsGridFragment) getSupportFragmentManager().findFragmentByTag(State.PUBLICATION_GRID + parent_id + category);
			publicationsGridFragment.setParentId(parent_id, category);
			publicationsGridFragment.setContentListener(this);
			ft.attach(publicationsGridFragment);
		}
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			publicationsGridFragment.hide(true);
			// Hides the fragment first, then lets the superclass handle the press; presses that
			// arrive while state is not "OK" or blockBack is set are ignored.
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(State.PUBLICATION_GRID + "parent_id", publicationsGridFragment.getParent_id());
		savedInstanceState.putInt(State.PUBLICATION_GRID + "category", publicationsGridFragment.getCategory());
	}
}
