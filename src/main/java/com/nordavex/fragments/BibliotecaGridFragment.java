/*
 * Sets up the shared grid fragment for the "biblioteca" module backed by the DBcategories
 * database. It uses the same screen-width-dependent slide-in as the album grid before handing over
 * to the parent's setup.
 */
package com.nordavex.fragments;

import android.os.Bundle;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class BibliotecaGridFragment extends SecondaryGridFragment {


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		type = "biblioteca";
		module = State.BIBLIOTECA;
		DBname = "DBcategories";
		parent_id = 0;
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		int smallestWidth = config.smallestScreenWidthDp;
		// Screens 600dp or wider slide in from gridS below; smaller ones slide in from the right
		// edge.
		if (smallestWidth >= 600)
		{
			toX = 0;
			fromX = 0;
			fromY = GlobalActivity.gridS;
			toY = 0;
		}
		else
		{
			toX = 0;
			fromX = GlobalActivity.width;
			fromY = 0;
			toY = 0;
		}

		super.onActivityCreated(savedInstanceState);
	}

	


}
