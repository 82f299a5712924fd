/*
 * Shows the organisation data fragment and the user panel on tablets, adding them on a fresh start
 * and finding them by tag after recreation. It saves nothing of its own: the title is read back
 * from the topBar_title key, which this class never writes.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.DatosSociedadFragment;
import com.nordavex.fragments.UserFragment;

/**
 * Tablet organisation data: the DatosSociedadFragment ("datosSociedad"), with its rotating photo
 * background, and the user panel ("user").
 */
public class DatosSociedadTabletActivity extends MainTabletActivity {

	DatosSociedadFragment datosSociedadFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// A null bundle means a fresh start; otherwise both fragments are already restored.
		if (savedInstanceState == null) {
			Intent i = getIntent();
			title = i.getStringExtra("title");
			datosSociedadFragment = new DatosSociedadFragment();
			userFragment = new UserFragment();
			userFragment.setWithTitleBar(true);
			datosSociedadFragment.setContentListener(this);
			ft.add(R.id.dropdownLayout, datosSociedadFragment, "datosSociedad");
			ft.add(R.id.dropdownLayout, userFragment, "user");
		} else {
			title = savedInstanceState.getString("topBar_title");
			datosSociedadFragment = (DatosSociedadFragment) fm.findFragmentByTag("datosSociedad");
			userFragment = (UserFragment) fm.findFragmentByTag("user");
			userFragment.setWithTitleBar(true);
			// The restored fragment is a new instance, so its listener must be set again.
			datosSociedadFragment.setContentListener(this);
			ft.attach(datosSociedadFragment);
			ft.attach(userFragment);
		}

		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing unless the inherited state is "OK" and blockBack is false.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			datosSociedadFragment.hide(true);
			super.onBackPressed();
		}
	}
}
