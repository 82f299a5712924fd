/*
 * Shows a secondary menu described by a JSON name built from the "module" and "key" extras. The
 * menu is hosted in a SecondaryMenuFragment next to a UserFragment with its title bar enabled.
 * Unlike the other screens here it extends MenuTabletActivity and sets origin to "secondary".
 * onSaveInstanceState stores the fragment's title and JSON name so both can be handed back after
 * recreation.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.SecondaryMenuFragment;
import com.nordavex.fragments.UserFragment;

public class SecondaryMenuTabletActivity extends MenuTabletActivity {
	SecondaryMenuFragment secondaryMenuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.origin = "secondary";
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {
			Intent i = getIntent();
			title = i.getStringExtra("title");
			String module = i.getStringExtra("module");
			String key = i.getStringExtra("key");
			((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
			// create the fragment with which we will work
			secondaryMenuFragment = new SecondaryMenuFragment();
			userFragment = new UserFragment();
			userFragment.setWithTitleBar(true);
			secondaryMenuFragment.setContentListener(this);
			// For module "news" and key "sports" the name is "news_sports", and a missing extra is
			// concatenated as the text "null".
			secondaryMenuFragment.setJSONName(module + "_" + key);
			secondaryMenuFragment.setTitle(title);
			ft.add(R.id.dropdownLayout, secondaryMenuFragment, "secondaryMenu");
			ft.add(R.id.dropdownLayout, userFragment, "user");
		} else {
			// restore the fragments when the activity is recreated
			title = savedInstanceState.getString("topBar_title");
			secondaryMenuFragment = (SecondaryMenuFragment) fm.findFragmentByTag("secondaryMenu");
			userFragment = (UserFragment) fm.findFragmentByTag("user");
			userFragment.setWithTitleBar(true);
			secondaryMenuFragment.setContentListener(this);
			secondaryMenuFragment.setTitle(savedInstanceState.getString(State.SECONDARY_MENU + "title"));
			secondaryMenuFragment.setJSONName(savedInstanceState.getString(State.SECONDARY_MENU + "jsonName"));
			// Runs after the saved menu title is applied, so the fragment ends up with the top-bar
			// title read from "topBar_title".
			secondaryMenuFragment.setTitle(title);
			ft.attach(secondaryMenuFragment);
			ft.attach(userFragment);
		}
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			secondaryMenuFragment.hide(true);
			// Hides the menu fragment before the superclass handles the press; presses while state
			// is not "OK" or blockBack is set do nothing.
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(State.SECONDARY_MENU + "title", secondaryMenuFragment.getTitle());
		savedInstanceState.putString(State.SECONDARY_MENU + "jsonName", secondaryMenuFragment.getJSONName());
	}
}
