package com.nordavex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

/**
 * Tile menu of the config section named with setJSONName, e.g. "secondarymenu_socios". As in
 * HomeFragment, every field is set before super.onActivityCreated starts parsing.
 */
public class SecondaryMenuFragment extends GridFragment {
	String title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.grid_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GlobalActivity host = (GlobalActivity) getActivity();
		// The top bar stays visible here, so the grid gets gridS less its 50dp.
		GridHeight = (int) (host.gridS - Utils.convertDpToPixel(50, host));
		// Tablets slide the grid up from below; phones slide it in from the right edge.
		if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
			fromX = toX = toY = 0;
			fromY = host.gridS;
		} else {
			fromX = host.width;
			toX = fromY = toY = 0;
		}
		// Any module but "Initial" makes GridFragment call onHiddenFragments once the slide ends.
		module = State.SECONDARY_MENU;
		gridId = R.id.menu_home;
		layoutId = R.id.homeRoot;
		super.onActivityCreated(savedInstanceState);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
