/*
 * Represents a group post, or one of its comments, built from API JSON or from a linkedin_posts
 * row. The constructor keeps the comments array as raw text. saveLinkedinPost writes that text to
 * the table, and loadLinkedinPost reads it back. getComments then expands it into child
 * LinkedinPost objects marked as comments. getTiempo(long) turns a timestamp into a relative
 * Spanish age label.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinPost{
	
	int id;
	String summary;
	String title;
	String pictureUrl;
	/**
	 * Set only through setTiempo; it is neither saved nor loaded.
	 */
	String tiempo;
	long creationTimestamp;
	String headline;
	String firstName;
	String lastName;
	String group;
	String imageGroup;
	String postUrl;
	ArrayList<LinkedinPost>comments= new ArrayList<LinkedinPost>();
	String commentsJSON;
	boolean isComment;
	
	/**
	 * Expects "creator" and "comments" objects in the JSON; without either, the chained calls
	 * throw a NullPointerException. group and imageGroup are not read here and stay null.
	 */
	public LinkedinPost(JSONObject json){
		summary= json.optString("summary");
		title= json.optString("title");
		creationTimestamp=json.optLong("creationTimestamp");
		
		JSONObject creator=json.optJSONObject("creator");
		pictureUrl=creator.optString("pictureUrl");
		headline=creator.optString("headline");
		firstName=creator.optString("firstName");
		lastName=creator.optString("lastName");
		
		postUrl=json.optString("siteGroupPostUrl");
		
		// Kept as text, not parsed, so it can go straight into the comments TEXT column.
		JSONArray comments = json.optJSONObject("comments").optJSONArray("values");
		
		if(comments!=null){
			commentsJSON=comments.toString();
		}
		
		this.isComment=false;
	}
	
	public LinkedinPost(){
	
	}

	/**
	 * id is not put, so SQLite assigns the INTEGER PRIMARY KEY. tiempo and isComment are not
	 * stored.
	 */
	public void saveLinkedinPost(SQLiteDatabase db) {
		if(db!=null){
			ContentValues cv = new ContentValues();
			cv.put("summary", summary);
			cv.put("title", title);
			cv.put("pictureUrl", pictureUrl);
			cv.put("headline", headline);
			cv.put("firstName", firstName);
			cv.put("lastName", lastName);
			cv.put("creationTimestamp", creationTimestamp);
			cv.put("grupo", group);
			cv.put("imagenGrupo", imageGroup);
			cv.put("postUrl", postUrl);
			cv.put("comments", commentsJSON);
			db.insert("linkedin_posts", null, cv);
		}
	}

	/**
	 * Indexes 0 to 11 follow the linkedin_posts CREATE order. The timestamp sits in a TEXT column
	 * and is parsed back to a long, which throws if the value is null or not numeric.
	 */
	public void loadLinkedinPost(Cursor c) {
		this.id = c.getInt(0);
		this.summary = c.getString(1);	
		this.title=c.getString(2);
		this.pictureUrl=c.getString(3);
		this.headline=c.getString(4);
		this.firstName=c.getString(5);
		this.lastName=c.getString(6);
		this.creationTimestamp=Long.parseLong(c.getString(7));
		this.group=c.getString(8);
		this.imageGroup=c.getString(9);
		this.postUrl=c.getString(10);
		this.commentsJSON=c.getString(11);
		this.isComment=false;
	}
	
	public ArrayList<LinkedinPost>getComments(){
		// The list is filled again on each call, so a second call does not repeat the comments.
		this.comments.clear();
		try {
			if(this.commentsJSON!=null){
				JSONArray commentsArray= new JSONArray(this.commentsJSON);
				for(int i=0;i<commentsArray.length();i++){
					JSONObject commentJSON=commentsArray.getJSONObject(i);
					// Each comment reuses this class: its summary holds the comment text, and it
					// has no title, timestamp or nested comments.
					LinkedinPost comment=new LinkedinPost();
					comment.setSummary(commentJSON.optString("text"));
					JSONObject creator=commentJSON.getJSONObject("creator");
					comment.setFirstName(creator.optString("firstName"));
					comment.setLastName(creator.optString("lastName"));
					comment.setPictureUrl(creator.optString("pictureUrl"));
					comment.setComment(true);
					this.comments.add(comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comments;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	
	public String getTiempo() {
		return tiempo;
	}

	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getImageGroup() {
		return imageGroup;
	}

	public void setImageGroup(String imageGroup) {
		this.imageGroup = imageGroup;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getCommentsJSON() {
		return commentsJSON;
	}

	public void setCommentsJSON(String commentsJSON) {
		this.commentsJSON = commentsJSON;
	}

	public boolean isComment() {
		return isComment;
	}

	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}

	/**
	 * Uses whole-number division, so each unit is truncated. At 90 minutes, minutos is 90 and
	 * horas is 1, giving " hace 1 horas". At 30 hours the result is "ayer". At 72 hours dias is 3,
	 * giving " hace 3 días".
	 */
	public String getTiempo(long timeStamp) {
		Date now = new Date();
		
		long postago= now.getTime() - timeStamp;		
		long minutos=postago/(1000 * 60);
		long horas=minutos/60;
		long dias=horas/24;
		
		if(minutos<60){
			return	" hace " + minutos +" min";
			}
		else{
			if(horas<24){
				return " hace " + horas+" horas" ;
			}
			else{
				// The first half of this test is always true here, because horas < 24 was already
				// ruled out.
				if(horas>=24 && horas<48){
					return "ayer";
				}
				else{
					return " hace " + dias+" días" ;
				}
			}
		}
	}
	
}
