/*
 * Represents a pushed notification that moves from JSON to the notifications table and back. Text
 * and icon are kept as given. The send time is stored raw and only reformatted for display in
 * getSent.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
	private String plain_text;
	private String rich_text;
	private String icon;
	private String sent;
	
	public String getPlain_text() {
		return plain_text;
	}

	public void setPlain_text(String plain_text) {
		this.plain_text = plain_text;
	}

	public String getRich_text() {
		return rich_text;
	}

	public void setRich_text(String rich_text) {
		this.rich_text = rich_text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Returns the send time reformatted as dd/MM/yyyy, or an empty string if it is missing or cannot
	 * be parsed. The raw value is what gets saved.
	 */
	public String getSent() {
		return sent == null ? "" : getTiempo(sent);
	}

	public void setSent(String sent) {
		this.sent = sent;
	}
	

	/**
	 * A missing key ends the constructor silently. Later fields stay null, and getSent then
	 * returns "".
	 */
	public Notification(JSONObject json) {
		try {
			this.plain_text = json.getString("plain_text");
			this.rich_text = json.getString("rich_text");
			this.icon = json.getString("icon");
			this.sent = json.getString("sent");
			
		} catch (JSONException e) {
		}
	}

	public void saveNotification(SQLiteDatabase db) {

		if(db!=null){
			ContentValues cv = new ContentValues();
			cv.put("plain_text", plain_text);
			cv.put("rich_text", rich_text);
			cv.put("icon", icon);
			cv.put("sent", sent);
			db.insert("notifications", null, cv);
		}

	}
	
	/**
	 * Starts at index 1 because column 0 is the row id, which this class does not keep. Indexes 1
	 * to 4 follow the notifications CREATE order.
	 */
	public void loadNotification(Cursor c){
		this.plain_text = c.getString(1);
		this.rich_text = c.getString(2);	
		this.icon = c.getString(3);
		this.sent = c.getString(4);
	}

	public Notification() {
	}
	
	private String getTiempo(String timestamp) {

		// Expects values like yyyy-MM-ddTHH:mm:ss followed by a numeric offset; any other shape
		// ends in the catch and returns "".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");
		String date="";
		
		// The GMT zone applies only to the parser. The output formatter keeps the device's default
		// zone, so the day shown is the local day.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		try {
			
			Date created = format.parse(timestamp);			
			date=output.format(created);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
