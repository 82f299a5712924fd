/*
 * Shows one publication's detail on a tablet screen by hosting a PublicationDetailFragment in the
 * dropdownLayout container. On first launch the fragment is built from the "publication" and
 * "title" intent extras. After recreation it is found again by its "publicationDetail" tag and
 * given back the publication saved in onSaveInstanceState. The activity registers itself as the
 * fragment's content listener and writes the title into the top bar.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Publication;
import com.nordavex.data.State;
import com.nordavex.fragments.PublicationDetailFragment;

public class PublicationDetailTabletActivity extends MainTabletActivity {
	PublicationDetailFragment publicationDetailFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.origin = "";
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {
			Intent i = getIntent();
			// create the fragment with which we will work
			publicationDetailFragment = new PublicationDetailFragment();
			publicationDetailFragment.setContentListener(this);
			publicationDetailFragment.setPublication((Publication) i.getSerializableExtra("publication"));
			title = i.getStringExtra("title");
			ft.add( R.id.dropdownLayout, publicationDetailFragment, "publicationDetail");
		} else {
			// restore the fragment when the activity is recreated
			title = savedInstanceState.getString("topBar_title");
			publicationDetailFragment = (PublicationDetailFragment) fm.findFragmentByTag("publicationDetail");
			publicationDetailFragment.setContentListener(this);
			// The key matches the one written in onSaveInstanceState, so the restored publication
			// is the one the fragment held when the state was saved.
			publicationDetailFragment.setPublication((Publication) savedInstanceState.getSerializable(State.PUBLICATION_DETAIL + "publication"));
			ft.attach(publicationDetailFragment);
		}
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Acts only while state is "OK" and blockBack is false, and there is no
		// super.onBackPressed call, so a press here only hides the fragment.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			publicationDetailFragment.hide(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(State.PUBLICATION_DETAIL + "publication", publicationDetailFragment.getPublication());
	}
}
