/*
 * A UserFragment that inflates the scrolling user layout and, when withTitleBar is set, stretches
 * the view with id layoutId to the parent's full height.
 */
package com.nordavex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.R;

public class UserScrollFragment extends UserFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.user_fragment_scroll, container, false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		final View rl = act.findViewById(layoutId);

		// The height change is applied after the parent's setup has run.
		if (withTitleBar)
			rl.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

	}
}
