/*
 * Stores one signed-in user's profile in the "user" table of the DBuser SQLite database and caches
 * its fields in static variables. setData inserts a row from a login JSON reply without touching
 * the static fields. Each getter instead loads them lazily through getData the first time its
 * field is null. eraseData deletes every row and nulls all fields, so the next getter reads the
 * now-empty table again.
 */
package com.nordavex.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class User {


	private static String user_id;
	private static String name;
	private static String surname;
	private static String profile_pic;
	private static String email;
	private static String qbemail;
	private static String auth_token;

	/**
	 * Fields read with getString must all be present, or a JSONException is printed and nothing is
	 * inserted. qbemail uses optString, so its absence does not abort the insert. Each call adds a
	 * new row and leaves earlier rows in place.
	 */
	public static void setData(JSONObject json, Activity act, String email)
	{		
		try {
			String auth_token = json.getString("auth_token");
			String user_id = json.getString("user_id");
			String name = json.getString("name");
			String qbemail = json.optString("qbemail");
			String surname = json.getString("surname");
			String profile_pic = json.getString("profile_pic");
			
			Database database = new Database(act, "DBuser", null, AppInfo.database_version);
			SQLiteDatabase dbuser = database.getWritableDatabase();
			if(dbuser != null)
			{
				ContentValues user= new ContentValues();
				user.put("user_id", user_id);
				user.put("auth_token", auth_token);
				email.toString().replace("'", "''");
				user.put("email", email);
				user.put("name", name);
				user.put("surname", surname);
				user.put("profile_pic", profile_pic);
				user.put("qbemail", qbemail);
				// ContentValues maps values to columns by name, so the order of the put calls does
				// not matter here. getData reads by position instead.
				dbuser.insert("user", null, user);
			}
			dbuser.close();
			database.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void getData(Context c) {
		Database database = new Database(c, "DBuser", null, AppInfo.database_version);
		SQLiteDatabase dbuser = database.getReadableDatabase();
		if(dbuser != null)
		{
			String[] params = new String[] {};
			// Columns are read by index 0 to 6, so the table's column order must be user_id,
			// auth_token, email, name, surname, profile_pic, qbemail. If there are several rows,
			// each overwrites the fields and the last row wins. If there are none, the fields keep
			// their current values.
			Cursor datos = dbuser.rawQuery("SELECT * FROM user",params);
			//We will assume just one registry
			try {
				if (datos.moveToFirst()){
					do{
						user_id = datos.getString(0);
						auth_token = datos.getString(1);
						email = datos.getString(2);
						name = datos.getString(3);
						surname = datos.getString(4);
						profile_pic = datos.getString(5);
						qbemail = datos.getString(6);

					}while(datos.moveToNext());
				}

			}
			finally {
				datos.close();
			}
		}
		dbuser.close();
		database.close();
	}
	
	public static void eraseData(Context c) {
		Database database = new Database(c, "DBuser", null, AppInfo.database_version);
		SQLiteDatabase dbuser = database.getWritableDatabase();
		
		if(dbuser != null)
		{
			// The where clause "1" matches every row, so the whole table is emptied.
			dbuser.delete("user", "1", null);
		}
		dbuser.close();
		database.close();
		
		//reseteamos a null los datos de User
		email = null;
		user_id = null;
		auth_token = null;
		name = null;
		surname = null;
		profile_pic = null;
		qbemail = null; 
	}
	
	/**
	 * If the table is empty, name stays null and every call opens and queries the database again.
	 * The same holds for the other getters.
	 */
	public static String getName(Context c) {
		if(name == null)
			getData(c);
		return name;
	}

	public static void setName(String name) {
		User.name = name;
	}
	
	public static String getSurname(Context c) {
		if(surname == null)
			getData(c);
		return surname;
	}

	public static void setSurname(String surname) {
		User.surname = surname;
	}

	public static String getProfile_pic(Context c) {
		if(profile_pic == null)
			getData(c);
		return profile_pic;
	}

	public static void setProfile_pic(String profile_pic) {
		User.profile_pic = profile_pic;
	}

	public static String getEmail(Context c) {
		if(email == null)
			getData(c);
		return email;
	}

	public static void setEmail(String email) {
		User.email = email;
	}
	
	public static String getQBEmail(Context c) {
		if(qbemail == null)
			getData(c);
		return qbemail;
	}

	public static void setQBEmail(String email) {
		qbemail = email;
	}

	public static String getUser_id(Context c) {
		if(user_id == null)
			getData(c);
		return user_id;
	}

	public static void setUser_id(String user_id) {
		User.user_id = user_id;
	}

	public static String getAuth_token(Context c) {
		if(auth_token == null)
			getData(c);
		return auth_token;
	}

	public static void setAuth_token(String auth_token) {
		User.auth_token = auth_token;
	}
	
	
}
