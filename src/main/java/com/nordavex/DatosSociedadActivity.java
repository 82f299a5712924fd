/*
 * Shows a single data fragment under the tag "datosSociedad", titled from the intent's "title"
 * extra. After recreation, the kept fragment is found by tag and only its listener is set again.
 * The class saves no extra state of its own.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.DatosSociedadFragment;

public class DatosSociedadActivity extends MainMobileActivity {

	DatosSociedadFragment datosSociedadFragment;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {

			datosSociedadFragment = new DatosSociedadFragment();
			datosSociedadFragment.setContentListener(this);
			
			Intent i = getIntent();
			title = i.getStringExtra("title");
			
			ft.add(R.id.dropdownLayout, datosSociedadFragment, "datosSociedad");

		} else {		
			title = savedInstanceState.getString("topBar_title");				
			datosSociedadFragment = (DatosSociedadFragment)getSupportFragmentManager().findFragmentByTag("datosSociedad");			
			datosSociedadFragment.setContentListener(this);
			ft.attach(datosSociedadFragment);
		}			

		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTextView.setText(title);

		ft.commit();

	}
	@Override
	public void onBackPressed() {
		// Only in state "OK" with blockBack false does back switch to PROGRESS and hide the
		// fragment. Otherwise the press is consumed without effect.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			datosSociedadFragment.hide(true);
		}

	}

}
