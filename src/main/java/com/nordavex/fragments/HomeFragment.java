/*
 * Home screen grid: reads global style and endpoint settings from the bundled configuration, then
 * lets GridFragment build the mainmenu tiles, which slide in from the left.
 */
package com.nordavex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends GridFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.grid_fragment, container, false);
 	}
	
	/**
	 * Every field is set before super.onActivityCreated because the parse task and sizing there
	 * read them. parseConfig also runs first so the AppInfo values are in place.
	 */
	public void onActivityCreated (Bundle savedInstanceState) {
		jsonName = "mainmenu";
		
		GridHeight = GlobalActivity.gridS;
		// Starts three quarters of the screen width to the left, the grid's own width on tablets,
		// and slides to 0.
		fromX = -(GlobalActivity.width - GlobalActivity.width/4);
		toX = 0;	
		fromY = 0;
		toY = 0;	
		// INITIAL keeps GridFragment from calling onHiddenFragments after the slide.
		module = State.INITIAL;
		gridId = R.id.menu_home;
		layoutId = R.id.homeRoot;
		
		String jsonfile = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
		parseConfig(jsonfile);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	private void parseConfig(String jsonfile) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonfile);
			
			// apiendpoint is required and gets /api/v1/ appended; HBannerFragment builds its URL
			// on the result.
			AppInfo.apiendpoint = jsonObject.getString("apiendpoint") + "/api/v1/";
			
			// hide is true only for exactly "hide"; a missing key counts as "show".
			if(jsonObject.optString("user_login", "show").equals("hide")) {
				AppInfo.hide = true;
			} else {
				AppInfo.hide = false;
			}
			
			// Colors are written with a 0x prefix, and swapping it for # gives the form
			// Color.parseColor reads, e.g. 0xFF336699 becomes #FF336699. These four keys are
			// required, and a missing one stops the rest.
			AppInfo.navbar_bgcolor = Color.parseColor(jsonObject.getString("navbar_bgcolor").replace("0x", "#"));			
			AppInfo.default_tilecolor = Color.parseColor(jsonObject.getString("default_tilecolor").replace("0x", "#"));
			AppInfo.navbar_textcolor = Color.parseColor(jsonObject.getString("navbar_textcolor").replace("0x", "#"));
			AppInfo.text_tilecolor = Color.parseColor(jsonObject.getString("text_tilecolor").replace("0x", "#"));
			// Optional keys: missing values give empty text, size 0 and false.
			AppInfo.text_tileshow = jsonObject.optString("text_tileshow");
			AppInfo.text_tilesize = jsonObject.optInt("text_tilesize");
			AppInfo.center_textVertical = jsonObject.optBoolean("center_textVertical", false);
			AppInfo.center_textHorizontal = jsonObject.optBoolean("center_textHorizontal", false);
		} 
		catch (JSONException e) {
			// Values parsed before the error are kept
		}
	}
	
}
