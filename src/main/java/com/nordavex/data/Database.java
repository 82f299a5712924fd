/*
 * Builds and migrates the app's SQLite schema through SQLiteOpenHelper. A fresh install runs
 * onCreate, which creates every table at the current layout. An existing older file runs
 * onUpgrade, which adds only what that version lacks. The helper calls one of the two, not both,
 * so each change has to be made both in a CREATE string and in an upgrade step.
 */
package com.nordavex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper{
	/**
	 * Column order in these statements is relied on by loaders that read cursors by index, such as
	 * LinkedinPost.loadLinkedinPost and Notification.loadNotification. Reordering columns here
	 * would shift those indexes.
	 */
	String sqlUser 				= "CREATE TABLE user(user_id TEXT PRIMARY KEY, auth_token TEXT, email TEXT,name TEXT, surname TEXT, profile_pic TEXT, qbemail TEXT)";
	String sqlThemes 			= "CREATE TABLE themes(id INTEGER PRIMARY KEY, name TEXT)";
	String sqlChannels 			= "CREATE TABLE channels(id INTEGER PRIMARY KEY, name TEXT,source TEXT, show_extended_post INTEGER, show_original_url INTEGER, bgimage TEXT, bgcolor TEXT,updated_at TEXT)";
	String sqlPosts 			= "CREATE TABLE posts(id INTEGER PRIMARY KEY, header TEXT, source TEXT, author TEXT, published TEXT, summary TEXT, body TEXT, news_channel INTEGER, url TEXT, photo TEXT, photo_original TEXT, updated_at TEXT)";
	String sqlCategories 		= "CREATE TABLE categories(id INTEGER PRIMARY KEY, title TEXT, section INTEGER, bgimage TEXT, bgcolor TEXT, show_all INTEGER, children_banner TEXT, parent_id INTEGER, hidden INTEGER, ads_zoneid_tablet INTEGER, ads_zoneid_mobile INTEGER, ads_fullad INTEGER)";
	String sqlEvents 			= "CREATE TABLE events(id INTEGER PRIMARY KEY, name TEXT, starts TEXT, ends TEXT, format INTEGER, category INTEGER, theme INTEGER, location TEXT, coords TEXT, price TEXT, needs_registration TEXT, email TEXT, description TEXT, web TEXT, cancelled TEXT, header TEXT, thumbnail TEXT, program TEXT,updated_at TEXT, creator TEXT)";
	String sqlTweets			= "CREATE TABLE tweets(id INTEGER PRIMARY KEY, tweetid INTEGER, json TEXT,tweeted_at TEXT)";
	String sqlLinkedinGroups	= "CREATE TABLE linkedin_groups(id INTEGER PRIMARY KEY, gid INTEGER, name TEXT, description TEXT, url TEXT, siteUrl TEXT)";
	String sqlLinkedinPosts		= "CREATE TABLE linkedin_posts(id INTEGER PRIMARY KEY, summary TEXT, title TEXT, pictureUrl TEXT, headline TEXT, firstName TEXT, lastName TEXT, creationTimestamp TEXT, grupo TEXT, imagenGrupo TEXT, postUrl TEXT, comments TEXT)";
	
	String sqlPublications		= "CREATE TABLE publications(id INTEGER PRIMARY KEY, name TEXT, pubdate TEXT, pubtype INTEGER, summary TEXT, category INTEGER, theme INTEGER, periodicity INTEGER, lang TEXT, pages INTEGER, parent_id INTEGER, has_children INTEGER, picture TEXT, pdf TEXT, updated_at TEXT, authors TEXT, creator TEXT, parent_publication INTEGER)";
	String sqlNotifications		= "CREATE TABLE notifications(id INTEGER PRIMARY KEY, plain_text TEXT, rich_text TEXT, icon TEXT, sent TEXT)";
	String sqlOrgLocalizations  = "CREATE TABLE localizations(id INTEGER PRIMARY KEY,name TEXT, address1 TEXT, address2 TEXT, tel TEXT, fax TEXT, photo TEXT,email TEXT)";
	String sqlLinks				= "CREATE TABLE links (id INTEGER PRIMARY KEY, key TEXT, name TEXT, short_description TEXT, url TEXT, category INTEGER, favicon TEXT, updated_at TEXT)";
	String sqlOffline			= "CREATE TABLE offline (id INTEGER PRIMARY KEY, version INTEGER, key TEXT, path TEXT)";

	public Database(Context context, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates all 14 tables. The CREATE strings already hold every column added in onUpgrade,
		// so a new database is at the current schema without running any ALTER.
		db.execSQL(sqlUser);
		db.execSQL(sqlThemes);
		db.execSQL(sqlCategories);
		db.execSQL(sqlEvents);
		db.execSQL(sqlChannels);
		db.execSQL(sqlPosts);
		db.execSQL(sqlTweets);
		db.execSQL(sqlLinkedinGroups);
		db.execSQL(sqlLinkedinPosts);
		db.execSQL(sqlPublications);
		db.execSQL(sqlNotifications);
		db.execSQL(sqlOrgLocalizations);
		db.execSQL(sqlLinks);
		db.execSQL(sqlOffline);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// Only version-1 files lack the offline table. Every later version was created with it, so
		// creating it again there would fail.
		if (versionAnterior == 1){
			db.execSQL(sqlOffline);
		}
		// These checks are separate ifs, not else-ifs, so the steps add up. For example, upgrading
		// from 3 runs the blocks for 3, 4, 5 and 6 in that order. Each ALTER appends at the end of
		// its table, which is the same position the column has in the CREATE strings. Fresh and
		// upgraded files therefore keep the same column indexes.
		if (versionAnterior <= 3){
			db.execSQL("ALTER TABLE events ADD COLUMN creator TEXT;");
			db.execSQL("ALTER TABLE publications ADD COLUMN creator TEXT;");
		}
		if (versionAnterior <= 4){
			db.execSQL("ALTER TABLE user ADD COLUMN qbemail TEXT;");
		}
		if (versionAnterior <= 5){
			db.execSQL("ALTER TABLE categories ADD COLUMN ads_zoneid_tablet INTEGER;");
			db.execSQL("ALTER TABLE categories ADD COLUMN ads_zoneid_mobile INTEGER;");
			db.execSQL("ALTER TABLE categories ADD COLUMN ads_fullad INTEGER;");
		}
		if (versionAnterior <= 6){
			db.execSQL("ALTER TABLE publications ADD COLUMN parent_publication INTEGER;");
		}
	}
}
