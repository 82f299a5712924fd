/*
 * Carries one event between the server's JSON, the SQLite events table and the screens. The JSON
 * constructor fills every field with org.json's opt defaults, saveEvent writes the row for the
 * event's id, inserting or updating, and loadEvent reads a row back by column index. The indexes
 * in loadEvent must follow the events table's column order, while saveEvent writes by column name.
 * Being Serializable, an instance can be passed whole as serialized data.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event model, filled from JSON or a cursor and stored in the events table. A JSON null stays the
 * text "null" (an unconfirmed date is "null"), and the text fields are never Java null after the
 * JSON constructor. checked is only the list highlight and is not stored.
 */
public class Event implements Serializable {
	private int id;
	private String name;
	private String starts;
	private String ends;
	private int format;
	private int category;
	private int theme;
	private String location;
	private String coords;
	private String price;
	private String needs_registration;
	private String email;
	private String description;
	private String web;
	private String cancelled;
	private String header;
	private String thumbnail;
	private String program;
	private String updated_at;
	private String creator;
	/**
	 * Defaults to false and changes only through setChecked; neither saveEvent nor loadEvent
	 * touches it, so a reloaded event starts unhighlighted.
	 */
	private boolean checked;

	public Event(){}

	/**
	 * Only id is required, and read last: a missing one is printed and leaves id 0. A missing date
	 * counts as unconfirmed ("null"), any other missing text as "".
	 */
	public Event(JSONObject json){
		try {
			this.name = json.optString("name");
			this.starts = json.optString("starts", "null");
			this.ends = json.optString("ends", "null");
			// optInt gives 0 for a missing or non-numeric value, so format, category and theme
			// read 0 when absent.
			this.format = json.optInt("format");
			this.category = json.optInt("category");
			this.theme = json.optInt("theme");
			this.location = json.optString("location");
			this.coords = json.optString("coords");
			this.price = json.optString("price");
			this.needs_registration = json.optString("needs_registration");
			this.email = json.optString("email");
			this.description = json.optString("description");
			this.web = json.optString("web");
			this.cancelled = json.optString("cancelled");
			this.header = json.optString("header");
			this.thumbnail = json.optString("thumbnail");
			this.program = json.optString("program");
			this.updated_at = json.optString("updated_at");
			this.creator = json.optString("creator");
			// getInt is the only call here that can throw, so a bad id leaves every field above
			// already set.
			this.id = json.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when db is null. An event whose JSON lacked an id is saved under id 0, so every
	 * such event lands on the same row.
	 */
	public void saveEvent(SQLiteDatabase db){
		if(db != null){
			String filters = "id = ?";
			String[] args = {Integer.toString(this.id)};
			// The query serves only to learn whether a row with this id exists; the id is bound to
			// the ? placeholder rather than pasted into the SQL.
			Cursor c = db.rawQuery("SELECT * FROM events where " + filters,args);

			ContentValues cv = new ContentValues();
			cv.put("id", this.id);
			cv.put("name", this.name);
			cv.put("starts", this.starts);
			cv.put("ends", this.ends);
			cv.put("format", this.format);
			cv.put("category", this.category);
			cv.put("theme", this.theme);
			cv.put("location", this.location);
			cv.put("coords", this.coords);
			cv.put("price", this.price);
			cv.put("needs_registration", this.needs_registration);
			cv.put("email", this.email);
			cv.put("description", this.description);
			cv.put("web", this.web);
			cv.put("cancelled", this.cancelled);
			cv.put("header", this.header);
			cv.put("thumbnail", this.thumbnail);
			cv.put("program", this.program);
			cv.put("updated_at", this.updated_at);
			cv.put("creator", this.creator);
			// For example, id 42 with no stored row inserts; if row 42 exists, its columns are
			// overwritten in place. The finally closes the cursor even when insert or update
			// throws.
			try{
				if (!c.moveToFirst()) {
					db.insert("events", null, cv);
				}else{
					db.update("events", cv, filters, args);
				}
			}finally{
				c.close();
			}
		}
	}

	/**
	 * Reads by position, the cursor on a row of SELECT * FROM events (columns in table order).
	 */
	public void loadEvent(Cursor c){
		// A column added to or reordered in the events table shifts these indexes, so they must
		// change with it.
		this.id = c.getInt(0);
		this.name = c.getString(1);
		this.starts = c.getString(2);
		this.ends = c.getString(3);
		this.format = c.getInt(4);
		this.category = c.getInt(5);
		this.theme = c.getInt(6);
		this.location = c.getString(7);
		this.coords = c.getString(8);
		this.price = c.getString(9);
		this.needs_registration = c.getString(10);
		this.email = c.getString(11);
		this.description = c.getString(12);
		this.web = c.getString(13);
		this.cancelled = c.getString(14);
		this.header = c.getString(15);
		this.thumbnail = c.getString(16);
		this.program = c.getString(17);
		this.updated_at = c.getString(18);
		this.creator = c.getString(19);
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getStarts() {
		return starts;
	}
	public String getEnds() {
		return ends;
	}
	public int getFormat() {
		return format;
	}
	public String getLocation() {
		return location;
	}
	public String getPrice() {
		return price;
	}
	public String getNeeds_registration() {
		return needs_registration;
	}
	public String getEmail() {
		return email;
	}
	public String getDescription() {
		return description;
	}
	public String getWeb() {
		return web;
	}
	public String getCancelled() {
		return cancelled;
	}
	public String getHeader() {
		return header;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getProgram() {
		return program;
	}
	public String getCreator() {
		return creator;
	}
	public boolean getChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
