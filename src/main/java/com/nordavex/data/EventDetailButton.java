/*
 * Turns one JSON button description into a title, background and text colours, and a drawable
 * resource id. The Activity is used only to look up that resource.
 */
package com.nordavex.data;

import android.app.Activity;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailButton {
	String title;
	int bgcolor;
	int textcolor;
	int icon;
	
	public EventDetailButton(JSONObject json, Activity act){
		try {
			this.title = json.getString("title");
			// Colours arrive as "0xRRGGBB" and are rewritten for Color.parseColor. For example,
			// "0xFF0000" becomes "#FF0000". A value parseColor rejects throws
			// IllegalArgumentException, which is not caught here.
			this.bgcolor = Color.parseColor(json.getString("bgcolor").replace("0x", "#"));
			this.textcolor = Color.parseColor(json.getString("textcolor").replace("0x", "#"));
			
			// Removes the file extension to get a resource name, e.g. "mail.png" gives "mail".
			// getIdentifier returns 0 when no drawable has that name, and a missing key gives 0
			// the same way.
			String icon = json.optString("icon").replace(".png", "").replace(".jpg", "");
			
			this.icon = act.getResources().getIdentifier(icon, "drawable", act.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(int bgcolor) {
		this.bgcolor = bgcolor;
	}

	public int getTextcolor() {
		return textcolor;
	}

	public void setTextcolor(int textcolor) {
		this.textcolor = textcolor;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	
}
