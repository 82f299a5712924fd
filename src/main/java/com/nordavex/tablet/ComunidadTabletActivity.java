package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.ComunidadFragment;
import com.nordavex.fragments.LinkedInFragment;
import com.nordavex.fragments.TwitterFragment;

/**
 * Tablet community screen: the ComunidadFragment pager of the Twitter, LinkedIn and web pages,
 * under the tag "comunidad".
 */
public class ComunidadTabletActivity extends MainTabletActivity {

	ComunidadFragment comunidadFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (savedInstanceState == null) {
			Intent i = getIntent();
			title = i.getStringExtra("title");
			comunidadFragment = new ComunidadFragment();
			ft.add(R.id.dropdownLayout, comunidadFragment, "comunidad");
		} else {
			title = savedInstanceState.getString("topBar_title");
			comunidadFragment = (ComunidadFragment) fm.findFragmentByTag("comunidad");
			ft.attach(comunidadFragment);
		}
		// The pages are given in both branches: the pager builds its list from them when the
		// fragment's activity is created, which comes after this method.
		TwitterFragment twitterFragment = new TwitterFragment();
		LinkedInFragment linkedinFragment = new LinkedInFragment();
		twitterFragment.setContentListener(this);
		linkedinFragment.setContentListener(this);
		comunidadFragment.setFragments(twitterFragment, linkedinFragment);
		comunidadFragment.setContentListener(this);

		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			comunidadFragment.hide(true);
			super.onBackPressed();
		}
	}
}
