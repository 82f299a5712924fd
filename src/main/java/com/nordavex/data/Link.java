package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link model, filled from JSON or a cursor and stored in the links table. cellWidth and
 * cellHeight are the grid cell size in pixels, neither parsed nor stored.
 */
public class Link {
	private int id;
	private String key;
	private String name;
	private String short_description;
	private String url;
	private int category;
	private String favicon;
	private String updated_at;
	private int cellWidth;
	private int cellHeight;

	/**
	 * Keys are read in order; a failure is printed and leaves the later fields unset.
	 */
	public Link(JSONObject json){
		try {
			this.id = json.getInt("id");
			this.key = json.getString("key");
			this.name = json.getString("name");
			this.short_description = json.getString("short_description");
			this.url = json.getString("url");
			this.category = json.getInt("category");
			this.favicon = json.optString("favicon");
			this.updated_at = json.optString("updated_at");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads by position, the cursor on a row of SELECT * FROM links (columns in table order).
	 */
	public Link(Cursor c){
		this.id = c.getInt(0);
		this.key = c.getString(1);
		this.name = c.getString(2);
		this.short_description = c.getString(3);
		this.url = c.getString(4);
		this.category = c.getInt(5);
		this.favicon = c.getString(6);
		this.updated_at = c.getString(7);
	}

	/**
	 * Insert-or-update keyed on id. A null db does nothing.
	 */
	public void saveLink(SQLiteDatabase db){
		if(db != null){
			String filters = "id = ?";
			String[] args = {Integer.toString(this.id)};
			Cursor c = db.rawQuery("SELECT * FROM links where " + filters,args);

			ContentValues cv = new ContentValues();
			cv.put("id", this.id);
			cv.put("key", this.key);
			cv.put("name", this.name);
			cv.put("short_description", this.short_description);
			cv.put("url", this.url);
			cv.put("category", this.category);
			cv.put("favicon", this.favicon);
			cv.put("updated_at", this.updated_at);
			try{
				if (!c.moveToFirst()) {
					db.insert("links", null, cv);
				}else{
					db.update("links", cv, filters, args);
				}
			}finally{
				c.close();
			}
		}
	}

	public String getKey() {
		return key;
	}
	public String getName() {
		return name;
	}
	public String getShort_description() {
		return short_description;
	}
	public String getUrl() {
		return url;
	}
	public String getFavicon() {
		return favicon;
	}
	public int getCellWidth() {
		return cellWidth;
	}
	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}
	public int getCellHeight() {
		return cellHeight;
	}
	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}
}
