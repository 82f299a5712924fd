/*
 * Shows the community fragment under the tag "comunidad". On a fresh start it passes the fragment
 * a layout id looked up by name, and takes the title from the intent's "title" extra. After
 * recreation, the kept fragment is found by tag and gets its listener and layout again. Nothing
 * extra is saved, because both are recomputed in every onCreate.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.ComunidadMobileFragment;

public class ComunidadActivity extends MainMobileActivity {

	ComunidadMobileFragment comunidadFragment;	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		// getIdentifier resolves the "comunidad_fragment" layout by name at runtime and returns 0
		// if no such resource exists.
		int layoutComunidad = getResources().getIdentifier("comunidad_fragment", "layout", getPackageName());
		if (savedInstanceState == null) {

			comunidadFragment = new ComunidadMobileFragment();
			Intent i = getIntent();

			comunidadFragment.setContentListener(this);
			comunidadFragment.setLayout(layoutComunidad);
			title = i.getStringExtra("title");				
			ft.add(R.id.dropdownLayout, comunidadFragment, "comunidad");

		} else {		
			// On restore the framework has kept the fragment; its listener and layout are set again.
			title = savedInstanceState.getString("topBar_title");						
			comunidadFragment = (ComunidadMobileFragment)getSupportFragmentManager().findFragmentByTag("comunidad");
			comunidadFragment.setContentListener(this);
			comunidadFragment.setLayout(layoutComunidad);
			ft.attach(comunidadFragment);	

		}			

		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTextView.setText(title);
		ft.commit();

	}
	@Override
	public void onBackPressed() {
		// Hide runs only in state "OK" without blockBack; any other press is consumed with no
		// effect.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			comunidadFragment.hide(true);
		}

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);		
	}
}
