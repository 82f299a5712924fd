/*
 * Configures the inherited secondary grid to show link categories from the DBcategories database,
 * starting at parent 0, in the shared secondary layout. All fields are set before the inherited
 * onActivityCreated runs, so any use it makes of them sees these values. Tablets slide in from
 * below by gridS, and phones slide in from the right by the screen width.
 */
package com.nordavex.fragments;

import android.os.Bundle;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.State;

import java.util.EventListener;

public class LinksGridFragment extends SecondaryGridFragment {
	EventListener listener;
	
	@Override
	public void onActivityCreated(Bundle state) {
		type = "links";
		module = State.LINKS;
		DBname = "DBcategories";
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		parent_id = 0;
		
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			toX = 0;
			fromX = 0;
			fromY = GlobalActivity.gridS;
			toY = 0;
		
		} else {
			
			toX = 0;
			fromX = GlobalActivity.width;
			fromY = 0;
			toY = 0;
		}
		
		super.onActivityCreated(state);
	}

	public void setEventListener(EventListener listener){
		this.listener = listener;
	}
}
