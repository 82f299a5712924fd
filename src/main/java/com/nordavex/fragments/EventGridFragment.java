/*
 * Sets up the calendar module's secondary grid: it fills the inherited fields (type, module,
 * database name, view ids, parent_id 0 and slide offsets) and only then calls
 * SecondaryGridFragment.onActivityCreated.
 */
package com.nordavex.fragments;

import android.os.Bundle;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.State;

import java.util.EventListener;

public class EventGridFragment extends SecondaryGridFragment {
	EventListener listener;
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		type = "agenda";
		module = State.CALENDAR;
		DBname = "DBcategories";
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		parent_id = 0;
		
		// Wide screens slide up from gridS below; narrow screens slide in from a full width to the
		// right.
		if (GridFragment.config.smallestScreenWidthDp >= 600){
			toX = 0;
			fromX = 0;
			fromY = GlobalActivity.gridS;
			toY = 0;
		}else{
			toX = 0;
			fromX = GlobalActivity.width;
			fromY = 0;
			toY = 0;
		}
		
		super.onActivityCreated(savedInstanceState);
		
	}
	
	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}
	
}
