/*
 * Shows the library grid of one section on tablets together with the user panel. A fresh start
 * reads the title, section and module from the launching Intent, builds the banner name from the
 * module and section, and adds both fragments. A recreated activity finds them by tag and gives
 * the grid back the section and banner it saved under State.BIBLIOTECA keys, so the module is read
 * only on a fresh start. Back is handled only when the inherited state allows it.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.BibliotecaGridFragment;
import com.nordavex.fragments.UserFragment;

/**
 * Tablet library grid screen. The grid ("bibliotecaGrid") and the user panel ("user") share
 * R.id.dropdownLayout.
 */
public class BibliotecaGridTabletActivity extends MainTabletActivity {

	BibliotecaGridFragment bibliotecaGridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// A null bundle means a fresh start; otherwise the fragments already exist, so they are
		// looked up instead of added again.
		if (savedInstanceState == null) {
			Intent i = getIntent();
			title = i.getStringExtra("title");
			// A missing section extra gives 0 and a missing module gives null, which concatenation
			// writes out, giving banner_null_0.
			int section = i.getIntExtra("section", 0);
			String module = i.getStringExtra("module");
			bibliotecaGridFragment = new BibliotecaGridFragment();
			userFragment = new UserFragment();
			userFragment.setWithTitleBar(true);
			bibliotecaGridFragment.setContentListener(this);
			bibliotecaGridFragment.setSection(section);
			// Module "library" and section 2 give the banner "banner_library_2".
			bibliotecaGridFragment.setBanner("banner_" + module + "_" + section);
			ft.add(R.id.dropdownLayout, bibliotecaGridFragment, "bibliotecaGrid");
			ft.add(R.id.dropdownLayout, userFragment, "user");
		} else {
			title = savedInstanceState.getString("topBar_title");
			bibliotecaGridFragment = (BibliotecaGridFragment) fm.findFragmentByTag("bibliotecaGrid");
			userFragment = (UserFragment) fm.findFragmentByTag("user");
			// Restored fragments are new instances, so the title bar flag and the listener must be
			// set again.
			userFragment.setWithTitleBar(true);
			bibliotecaGridFragment.setContentListener(this);
			bibliotecaGridFragment.setSection(savedInstanceState.getInt(State.BIBLIOTECA + "section"));
			bibliotecaGridFragment.setBanner(savedInstanceState.getString(State.BIBLIOTECA + "banner"));
			ft.attach(bibliotecaGridFragment);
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
			bibliotecaGridFragment.hide(true);
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keys must match the ones read in onCreate's restore branch.
		savedInstanceState.putInt(State.BIBLIOTECA + "section", bibliotecaGridFragment.getSection());
		savedInstanceState.putString(State.BIBLIOTECA + "banner", bibliotecaGridFragment.getBannerDrawable());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this exact pair of codes shows the noHayPublicaciones dialog.
		if (resultCode == 9999 && requestCode == 1234) {
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones));
			d.show();
		}
	}
}
