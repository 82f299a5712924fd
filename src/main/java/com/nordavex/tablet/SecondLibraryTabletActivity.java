/*
 * Hosts a SecondaryLibraryFragment together with a UserFragment in the same dropdownLayout
 * container for one library section. Six intent extras configure the library fragment through
 * setData. onSaveInstanceState reads the same values back from the fragment's getters so that,
 * after recreation, onCreate can pass them to setData again and rebuild the library fragment's tag
 * from identifier and section. Both fragments get this activity as content listener, and a
 * matching result from another activity raises an info dialog.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.SecondaryLibraryFragment;
import com.nordavex.fragments.UserFragment;

public class SecondLibraryTabletActivity extends MainTabletActivity {
	SecondaryLibraryFragment secondaryLibraryFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.origin = "";
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (savedInstanceState == null) {
			Intent i = getIntent();
			// create the fragment with which we will work
			secondaryLibraryFragment = new SecondaryLibraryFragment();
			userFragment = new UserFragment();
			title = i.getStringExtra("title");
			// Numeric extras default to 0 when missing, while missing string extras come back
			// null.
			int section = i.getIntExtra("section", 0);
			int identifier = i.getIntExtra("identifier", 0);
			String banner = i.getStringExtra("banner");
			String type = i.getStringExtra("type");
			String module = i.getStringExtra("module");
			String navcontrols = i.getStringExtra("navcontrols");
			secondaryLibraryFragment.setData(banner, identifier, section, type, module, navcontrols);
			secondaryLibraryFragment.setContentListener(this);
			userFragment.setContentListener(this);
			userFragment.setWithTitleBar(true);
			// The tag joins identifier and section as text, for example identifier 7 and section 2
			// give "secondaryLibrary72", and the restore branch rebuilds it from the values saved
			// through getParentID and getSection, so those getters must return what setData
			// received.
			ft.add(R.id.dropdownLayout, secondaryLibraryFragment, "secondaryLibrary" + identifier + section);
			ft.add(R.id.dropdownLayout, userFragment, "user");
		} else {
			// restore the fragments when the activity is recreated
			int identifier = savedInstanceState.getInt(State.SECONDARY_LIBRARY + "identifier");
			String banner = savedInstanceState.getString(State.SECONDARY_LIBRARY + "banner");
			String type = savedInstanceState.getString(State.SECONDARY_LIBRARY + "type");
			String module = savedInstanceState.getString(State.SECONDARY_LIBRARY + "module");
			String navcontrols = savedInstanceState.getString(State.SECONDARY_LIBRARY + "navcontrols");
			int section = savedInstanceState.getInt(State.SECONDARY_LIBRARY + "section");
			// The top-bar title is read from "topBar_title", a key this class's own save step does
			// not write.
			title = savedInstanceState.getString("topBar_title");
			secondaryLibraryFragment = (SecondaryLibraryFragment) fm.findFragmentByTag("secondaryLibrary" + identifier + section);
			secondaryLibraryFragment.setData(banner, identifier, section, type, module, navcontrols);
			userFragment = (UserFragment) fm.findFragmentByTag("user");
			secondaryLibraryFragment.setContentListener(this);
			userFragment.setContentListener(this);
			userFragment.setWithTitleBar(true);
			ft.attach(userFragment);
			ft.attach(secondaryLibraryFragment);
		}
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();

	}

	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			secondaryLibraryFragment.hide(true);
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Each key written here is read back in onCreate's restore branch, so renaming one side
		// without the other leaves that value null or 0 after recreation.
		savedInstanceState.putInt(State.SECONDARY_LIBRARY + "identifier", this.secondaryLibraryFragment.getParentID());
		savedInstanceState.putInt(State.SECONDARY_LIBRARY + "section", this.secondaryLibraryFragment.getSection());
		savedInstanceState.putString(State.SECONDARY_LIBRARY + "banner", this.secondaryLibraryFragment.getBannerUrl());
		savedInstanceState.putString(State.SECONDARY_LIBRARY + "type", this.secondaryLibraryFragment.getType());
		savedInstanceState.putString(State.SECONDARY_LIBRARY + "module", this.secondaryLibraryFragment.getModule());
		savedInstanceState.putString(State.SECONDARY_LIBRARY + "navcontrols", this.secondaryLibraryFragment.getNavControls());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this exact pair of request and result codes produces the dialog; any other result
		// is left to the superclass call above.
		if (resultCode == 9999 && requestCode == 1234) {
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones));
			d.show();
		}

	}
}
