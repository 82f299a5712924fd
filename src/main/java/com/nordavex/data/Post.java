/*
 * Represents a news post that is built from a server JSON object, written to a local SQLite table
 * named posts, or filled from a cursor row of that table. The JSON constructor, savePost and
 * loadPost all handle the same twelve fields. savePost addresses columns by name, while loadPost
 * reads them by position 0 to 11. The table's column order therefore has to follow the order used
 * in loadPost. Implementing Serializable lets whole instances go through Java serialization.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable{
	private int id;
	private String header;
	private String source;
	private String author;
	private String published;
	private String summary;
	private String body;
	private int news_channel;
	private String url;
	private String photo;
	private String photo_original;
	private String updated_at;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getNews_channel() {
		return news_channel;
	}

	public void setNews_channel(int news_channel) {
		this.news_channel = news_channel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto_original() {
		return photo_original;
	}

	public void setPhoto_original(String photo_original) {
		this.photo_original = photo_original;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	
	/**
	 * Leaves every field at its default; loadPost can then fill the fields from a cursor row.
	 */
	public Post(){}
	
	/**
	 * getInt and getString throw JSONException when a key is missing, and the catch only prints
	 * it. Fields assigned before the failing key keep their values and the rest stay at their
	 * defaults, so the caller gets a partly filled Post with no signal. Example: if "body" is
	 * absent, id through summary are set, while body, news_channel, url, photo, photo_original and
	 * updated_at stay null or 0.
	 */
	public Post(JSONObject json){
		try {
			this.id = json.getInt("id");
			this.header = json.getString("header");
			this.source = json.getString("source");
			this.author = json.getString("author");
			this.published = json.getString("published");
			this.summary = json.getString("summary");
			this.body = json.getString("body");
			this.news_channel = json.getInt("news_channel");
			this.url = json.getString("url");
			this.photo = json.getString("photo");
			this.photo_original = json.getString("photo_original");
			this.updated_at = json.getString("updated_at");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts by id. A SELECT first checks whether a row with this id exists; if none does, the
	 * row is inserted, otherwise all twelve columns of that row are updated. A null db makes the
	 * call do nothing.
	 */
	public void savePost(SQLiteDatabase db){
		if(db != null){
			// filters and args serve both the existence check and the update, so both touch only
			// the row whose id matches this post.
			String filters = "id = ?";
			String[] args = {Integer.toString(this.id)};
			Cursor c = db.rawQuery("SELECT * FROM posts where " + filters,args);
			
			ContentValues cv = new ContentValues();
			cv.put("id", this.id);
			cv.put("header", this.header);
			cv.put("source", this.source);
			cv.put("author", this.author);
			cv.put("published", this.published);
			cv.put("summary", this.summary);
			cv.put("body", this.body);
			cv.put("news_channel", this.news_channel);
			cv.put("url", this.url);
			cv.put("photo", this.photo);
			cv.put("photo_original", this.photo_original);
			cv.put("updated_at", this.updated_at);
			// The cursor is closed in finally, so it is released even if insert or update throws.
			try{
				if (!c.moveToFirst()) {
					db.insert("posts", null, cv);
				}else{
					db.update("posts", cv, filters, args);
				}
			}finally{
				c.close();
			}
		}
	}
	
	/**
	 * Reads the cursor's current row by column index, so the cursor must already sit on a valid
	 * row. The columns must come in the order id, header, source, author, published, summary,
	 * body, news_channel, url, photo, photo_original, updated_at.
	 */
	public void loadPost(Cursor c){
		this.id = c.getInt(0);
		this.header = c.getString(1);
		this.source = c.getString(2);
		this.author = c.getString(3);
		this.published = c.getString(4);
		this.summary = c.getString(5);
		this.body = c.getString(6);
		this.news_channel = c.getInt(7);
		this.url = c.getString(8);
		this.photo = c.getString(9);
		this.photo_original = c.getString(10);
		this.updated_at = c.getString(11);
	}
	
}
