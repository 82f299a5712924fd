/*
 * Wraps a tweet record. The JSON constructor takes id, tweetid, the raw tweet JSON text and a
 * tweeted_at timestamp, and saveTweet inserts those four values into a tweets table. loadTweet
 * reads them back by column position, then parses the stored JSON into user fields, text, URL,
 * mentions and URIs. Only loadTweet fills those parsed fields, so a Tweet built from JSON has null
 * text and empty lists. getTweeted_at returns a relative age computed by getTiempo rather than the
 * stored timestamp.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tweet {
	int id;
	int tweetid;
	String user_screen_name;
	String user_name;
	String user_profileImage;
	String created_at;
	String text;
	String url;
	/**
	 * Both lists start empty, and loadTweet appends to them without clearing, so loading the same
	 * object twice repeats every mention and URI.
	 */
	ArrayList <TweetUserMentions> user_mentions =  new ArrayList<>();
	ArrayList <TweetUri> uris =  new ArrayList<>();
	String jsonTweet;
	String tweeted_at;
	/**
	 * Nothing in this class ever assigns tiempo.
	 */
	String  tiempo;

	
	public Tweet(){}
	
	/**
	 * A missing key stops assignment at that key; the exception is printed and the remaining
	 * fields stay at their defaults.
	 */
	public Tweet(JSONObject json){
		try {
			this.id = json.getInt("id");
			this.tweetid = json.getInt("tweetid");			
			this.jsonTweet = json.getString("json");
			this.tweeted_at = json.getString("tweeted_at");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always inserts and never looks up an existing row, unlike the upserts in Post and
	 * Publication. Saving a tweet that is already stored therefore adds a second row or is
	 * refused, depending on the table's constraints. A null db skips the call.
	 */
	public void saveTweet(SQLiteDatabase db){
		if(db != null){					
			ContentValues cv = new ContentValues();
			cv.put("id", this.id);
			cv.put("tweetid", this.tweetid);
			cv.put("json", this.jsonTweet);
			cv.put("tweeted_at", this.tweeted_at);					
			db.insert("tweets", null, cv);					
		}
	}
	
	/**
	 * Columns 0 to 3 must be id, tweetid, json and tweeted_at. Any missing key in the parsed JSON
	 * aborts everything after it. Example: with no "url", text is set but user_mentions and uris
	 * stay empty.
	 */
	public void loadTweet(Cursor c){
		this.id = c.getInt(0);
		this.tweetid = c.getInt(1);
		this.jsonTweet = c.getString(2);
		this.tweeted_at = c.getString(3);
		try {
			JSONObject jsonObj = new JSONObject(jsonTweet);
			JSONObject user = jsonObj.getJSONObject("user");
			this.user_screen_name = user.getString("screen_name");
			this.user_name = user.getString("name");
			this.user_profileImage = user.getString("profile_image");
			this.created_at = jsonObj.getString("created_at");
			this.text = jsonObj.getString("text");
			this.url = jsonObj.getString("url");
			
			JSONArray mentionsArray = jsonObj.getJSONArray("user_mentions");
			// Only the first two entries of each indices array are read and passed to
			// TweetUserMentions along with the screen name.
			for (int i = 0; i < mentionsArray.length(); i++) {
				JSONObject mention = mentionsArray.getJSONObject(i);
				JSONArray indices = mention.getJSONArray("indices");
				TweetUserMentions tweetMention = new TweetUserMentions(mention.getString("screen_name"),indices.getInt(0),indices.getInt(1));
				this.user_mentions.add(tweetMention);
			}
			
			JSONArray urisArray = jsonObj.getJSONArray("uris");
			// Each URI keeps its expanded and display forms plus the first two indices values, in
			// the same way as mentions.
			for (int i = 0; i < urisArray.length(); i++) {
				JSONObject uri = urisArray.getJSONObject(i);
				JSONArray indices = uri.getJSONArray("indices");
				TweetUri tweetUri = new TweetUri(uri.getString("expanded_url"),uri.getString("display_url"),indices.getInt(0),indices.getInt(1));
				this.uris.add(tweetUri);
			}
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}	
	
	public int getTweetid() {
		return tweetid;
	}
	public void setTweetid(int tweetid) {
		this.tweetid = tweetid;
	}
	public String getUser_screen_name() {
		return user_screen_name;
	}
	public void setUser_screen_name(String user_screen_name) {
		this.user_screen_name = user_screen_name;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_profileImage() {
		return user_profileImage;
	}
	public void setUser_profileImage(String user_profileImage) {
		this.user_profileImage = user_profileImage;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getJsonTweet() {
		return jsonTweet;
	}
	public void setJsonTweet(String jsonTweet) {
		this.jsonTweet = jsonTweet;
	}


	/**
	 * Returns a relative age such as "5 m", not the raw value, so a value given to setTweeted_at
	 * does not come back unchanged.
	 */
	public String getTweeted_at() {
		return getTiempo(tweeted_at);
	}
	public void setTweeted_at(String tweeted_at) {
		this.tweeted_at = tweeted_at;
	}
	
	public ArrayList<TweetUri> getUris() {
		return uris;
	}

	public void setUris(ArrayList<TweetUri> uris) {
		this.uris = uris;
	}

	public ArrayList<TweetUserMentions> getUser_mentions() {
		return user_mentions;
	}

	public void setUser_mentions(ArrayList<TweetUserMentions> user_mentions) {
		this.user_mentions = user_mentions;
	}
	
	/**
	 * Parses the timestamp with pattern yyyy-MM-dd'T'HH:mm:ssZ, where Z is a numeric offset such
	 * as +0000. If parsing fails, the exception is printed and "" is returned.
	 */
	private String getTiempo(String timestamp){

		SimpleDateFormat sdf = null;
		String time = "";		
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date;
		long minutos = 0;
		try {
			
			Calendar actual = Calendar.getInstance();
			date = sdf.parse(timestamp);
			Calendar c = Calendar.getInstance();
			c.setTime(date);	
			// elapsed time in minutes
			minutos = ((actual.getTimeInMillis()-c.getTimeInMillis())/1000)/60;
			long hora = minutos/60;
			long dia = hora/24;
			if( minutos<60 ){
				time = minutos+" m";
			}else if(hora<24){
				time = hora+" h";
			}else if(hora>=24){
				time = dia+" d";
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

}
