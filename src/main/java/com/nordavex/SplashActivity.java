/*
 * Runs the launch screen: on each start it loads a bundled JSON configuration into static AppInfo
 * fields, then walks a fixed chain of downloads (themes, categories, events, news channels, news
 * posts, groups, publications, locations, links, status), where each success handler stores its
 * result and requests the next. After status it goes through the configured offline keys one at a
 * time, checking each against the local offline table and downloading zips when needed, and then
 * opens the home, notifications or chat screen for phone or tablet. In parallel, when Play
 * Services are present, it registers for GCM and posts the ID to the backend, keeping it with the
 * app versionCode once the server answers. Failures on a first run mostly end in a dialog that
 * closes the activity; on later runs they jump straight to the main screen.
 */
package com.nordavex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Event;
import com.nordavex.data.Link;
import com.nordavex.data.Post;
import com.nordavex.data.Publication;
import com.nordavex.data.User;
import com.nordavex.images.ImageLoader;
import com.nordavex.request.BaseSampleSpiceActivity;
import com.nordavex.request.JSONRequest;
import com.nordavex.tablet.HomeGridTabletActivity;
import com.nordavex.tablet.NotificacionesTabletActivity;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every JSONRequest callback interface is implemented here, so each handler receives one response
 * and decides which request comes next; the chain only advances through these callbacks, and a
 * handler that never makes a request or calls gotoMain leaves the splash screen waiting.
 */
public class SplashActivity extends  BaseSampleSpiceActivity implements JSONRequest.OnThemesDownloaded, JSONRequest.OnCategoriesDownloaded, JSONRequest.OnLinksDownloaded, JSONRequest.OnEventsDownloaded, JSONRequest.OnNewsChannelDownloaded, JSONRequest.OnNewsPostDownloaded, JSONRequest.OnGroupsDownloaded, JSONRequest.OnPublicationsDownloaded, JSONRequest.OnOrgLocalizationsDownloaded, JSONRequest.OnStatusDownloaded, JSONRequest.OnWebOfflineDownloaded{

	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Key of the stored GCM registration ID in the preferences file returned by getGCMPreferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Stored next to the registration ID; a versionCode that differs from the installed one makes
	 * getRegistrationId report no ID.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Stays null when Play Services are missing, which is what makes onStart skip registration.
	 */
	GoogleCloudMessaging gcm;

	/**
	 * Starts as the stored ID or "" from getRegistrationId, is replaced by the background
	 * registration, and is what RegisterNotifications stores once the backend answers.
	 */
	String regid;
	/**
	 * isFirstTime chooses between an error dialog and falling through to the main screen in the
	 * failure handlers; hasNotifications and hasChat come from the launch intent and pick the
	 * destination in gotoMain.
	 */
	boolean isFirstTime,hasNotifications, hasChat;
	/**
	 * Its cache is cleared after tables whose rows carry images (events, categories, posts,
	 * channels, publications) are rewritten, so screens reload those images.
	 */
	ImageLoader imageLoader;

	/**
	 * Preferences file "etags", handed to the shared JSONRequest before each chained request.
	 */
	SharedPreferences etagPref;
	AtomicInteger msgId = new AtomicInteger();

	/**
	 * Offline keys from the "offline" array of the configuration; null when the configuration has
	 * no such array.
	 */
	JSONArray websOffline;
	/**
	 * Key of the offline site being processed; "" means none, which sends goToIterateOffline
	 * straight to gotoMain.
	 */
	String keySelected = "";

	/**
	 * Index of keySelected within websOffline; every path that finishes a key increments it and
	 * either loads the next key or opens the main screen.
	 */
	int iteratorOffline = 0;

	/** The offline zip being downloaded; onStop cancels it. */
	DownloadFile dlFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imageLoader = new ImageLoader(getApplicationContext());
		Intent i = this.getIntent();
		websOffline = new JSONArray();
		// A "lang" extra becomes the default locale and the resource configuration before the
		// layout inflates, and is saved under "lang" in the default preferences.
		if(i != null){
			String languageToLoad  = i.getStringExtra("lang");
			if(languageToLoad != null){
				Locale locale = new Locale(languageToLoad); 
		        Locale.setDefault(locale);
		        Configuration config = new Configuration();
		        config.locale = locale;
		        this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
		        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("lang", languageToLoad);
		        editor.commit();
			}
			hasNotifications = i.getBooleanExtra("notification", false);
			hasChat = i.getBooleanExtra("chat", false);
		}
		
		Configuration config = getResources().getConfiguration();
		// Phones, with a smallest width under 600dp, are locked to portrait; gotoMain uses the
		// same 600dp threshold to choose the tablet screens.
		if (config.smallestScreenWidthDp < 600) {//Solo portrait para telefonos
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_splash);
		
		ImageView splashImage = (ImageView)findViewById(R.id.splashImage);
		// The splash image is looked up by the resource name "splash" rather than by a generated
		// id.
		int identifier = getResources().getIdentifier("splash", "drawable", getPackageName());
		splashImage.setImageResource(identifier);
		
		// Check device for Play Services APK. If check succeeds, proceed with
		//  GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			// Either the stored ID or "" when none is stored or the app version changed since it
			// was saved.
			regid = getRegistrationId(this);
		} else {
			Log.i("new", "No valid Google Play Services APK found.");
		}
		
		// Default only; parseConfig replaces it with the stored "firstTime" flag when the
		// configuration parses up to that point.
		isFirstTime = true;
		etagPref = this.getSharedPreferences("etags", Context.MODE_PRIVATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen after onStop, which drops the chain's
		// callbacks and cancels its download, reloads the configuration and restarts the whole
		// download chain from the first offline key.
		iteratorOffline = 0;
		// AppInfo.configuration names the JSON asset read here; parseConfig also starts the first
		// request of the download chain.
		String config = Utils.loadJSONFromAsset(this, AppInfo.configuration);
		parseConfig(config);
		// Runs on every launch where Play Services are available, even when a valid ID is
		// already stored; after parseConfig, which sets the apiendpoint it posts to.
		if (gcm != null) {
			registerInBackground();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// cancel(false) does not interrupt a transfer already running, but AsyncTask then calls
		// onCancelled instead of onPostExecute, so the offline loop neither moves to the next key
		// nor opens the main screen.
		if(dlFile != null){
			dlFile.cancel(false);
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices() {
	    // Any result other than SUCCESS, including ones the user could fix by updating, only makes
	    // this return false; no resolution dialog is shown.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    return resultCode == ConnectionResult.SUCCESS;
	}
	
	

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Registers the application with GCM servers asynchronously and sends
	 * the registration ID to the backend.
	 */
	private void registerInBackground() {
	    // The task's message string is only built, never read; the work that matters is register
	    // followed by the backend post.
	    new AsyncTask() {
			@Override
			protected Object doInBackground(Object... arg0) {
				String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
	                }
	                // sender_id is looked up by resource name in the app's own package.
	                int resId = getResources().getIdentifier("sender_id", "string", SplashActivity.this.getPackageName());
	                String sender_id = getString(resId);
	                // An empty sender_id skips registration and the backend post entirely, leaving
	                // regid as read in onCreate.
	                if(!sender_id.equals("")){
		                // register blocks on the network, which is why this runs in
		                // doInBackground; an IOException leaves regid unchanged and nothing is
		                // sent.
		                regid = gcm.register(sender_id);
		                msg = "Device registered, registration ID=" + regid;
	
		                // Only reached after register returned, so regid holds the fresh ID.
		                sendRegistrationIdToBackend();
	                }
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	                // If there is an error, don't worry about it, we will try again in other visit
	            }
	            return msg;
			}  
	    }.execute(null, null, null);
	}
	
	/**
	 * Sends the registration ID to the server; it is stored locally once
	 * the server answers.
	 */
	private void sendRegistrationIdToBackend() {
		String url = "";
		String auth = "";
		// A logged-in user, with both an id and a token, gets the per-user endpoint and sends the
		// token; otherwise the user-0 endpoint is used with an empty auth value.
		if(User.getUser_id(this) != null && User.getAuth_token(this) != null){
			url = AppInfo.apiendpoint + "users/" +User.getUser_id(this) + "/pushnotifications/android";
			auth = User.getAuth_token(this);
		}else{
			url = AppInfo.apiendpoint + "/users/0/pushnotifications/android";
		}
		String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		// Order matters: RegisterNotifications reads index 0 as the URL, 1 as the registration ID,
		// 2 as the device id and 3 as the auth token.
		String params[] = {url,regid,android_id,auth};
		RegisterNotifications regNot = new RegisterNotifications();
		regNot.execute(params);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}
	
	/**
	 * A private file named after this class, separate from the default preferences that hold
	 * "lang" and "firstTime".
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    return getSharedPreferences(SplashActivity.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}
	
	/**
	 * Reads the configuration into AppInfo statics and then always starts the download chain, even
	 * after a JSONException has cut the parsing short.
	 */
	private void parseConfig(String config){
		try {
			JSONObject json = new JSONObject(config);
			// The configured host gets the API prefix, so "x" becomes "x/api/v1/"; every request
			// URL in this class is built by appending a resource name to this value.
			AppInfo.apiendpoint = json.getString("apiendpoint") + "/api/v1/";
			// Only the exact value "hide" hides the login; an absent key defaults to "show" and
			// any other value also sets hide to false.
			if(json.optString("user_login", "show").equals("hide")){
				AppInfo.hide = true;
			}else{
				AppInfo.hide = false;
			}
			// optJSONArray yields null when "offline" is absent or not an array, and then
			// keySelected is not touched here.
			websOffline = json.optJSONArray("offline");
			if(websOffline != null){
				// iteratorOffline is 0 here because onStart resets it; an empty array makes
				// getString throw, which jumps to the catch and skips the color and first-run
				// settings below.
				keySelected = websOffline.getString(iteratorOffline);
			}
			
			// Colors come as "0x" hex strings and are turned into the "#" form parseColor accepts,
			// for example "0xFF0000" becomes "#FF0000".
			AppInfo.navbar_bgcolor = Color.parseColor(json.getString("navbar_bgcolor").replace("0x", "#"));
			AppInfo.navbar_textcolor= Color.parseColor(json.getString("navbar_textcolor").replace("0x", "#"));
			AppInfo.navbar_bgcolor = Color.parseColor(json.getString("navbar_bgcolor").replace("0x", "#"));
			//TILES
			AppInfo.default_tilecolor = Color.parseColor(json.getString("default_tilecolor").replace("0x", "#"));
			// Kept as a string rather than parsed; a missing key gives "".
			AppInfo.shadow_tilecolor = json.optString("shadow_tilecolor").replace("0x", "#");
			AppInfo.text_tilecolor = Color.parseColor(json.getString("text_tilecolor").replace("0x", "#"));
			AppInfo.text_tileshow = json.optString("text_tileshow");
			// optInt gives 0 when the size is missing.
			AppInfo.text_tilesize = json.optInt("text_tilesize");
			AppInfo.center_textVertical = json.optBoolean("center_textVertical",false);
			AppInfo.center_textHorizontal = json.optBoolean("center_textHorizontal",false);
			
			//User Info
			AppInfo.userbar_bgcolor = Color.parseColor(json.getString("userbar_bgcolor").replace("0x", "#"));
			AppInfo.userbar_textcolor= Color.parseColor(json.getString("userbar_textcolor").replace("0x", "#"));
			
			// "firstTime" stays true until gotoMain has run once and written false.
			isFirstTime = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getBoolean("firstTime", true);
			findViewById(R.id.downloadingMessage).setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// First link of the chain: themes, then categories, events, news_channels, news_posts,
		// linkedin_groups, publications, mylocations, links and status, each requested by the
		// previous handler.
		String url = AppInfo.apiendpoint + "themes";
		// The shared JSONRequest gets the spice manager and the etag preferences before each
		// request, as every handler below repeats.
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().themesRequest(getApplicationContext(), this, url);
	}

	@Override
	public void OnEventsDownloaded(String result) {
		// A not-modified answer keeps the stored rows and only moves on to the next request.
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray events = new JSONArray(result);
				// Each downloaded set lives in its own database file opened with
				// AppInfo.database_version.
				Database database = new Database(this, "DBevents", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				db.beginTransaction();
				try{
					// The where clause "1" matches every row, so the whole table is cleared inside
					// the transaction; a JSONException while inserting skips
					// setTransactionSuccessful and the old rows come back.
					db.delete("events", "1", null);
					for(int i=0;i<events.length();i++){
						if(db!=null){
							Event e = new Event(events.getJSONObject(i));
							// Event writes its own row into the open database inside the
							// transaction.
							e.saveEvent(db);
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					database.close();
				}
				imageLoader.clearCache();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Next link: news channels.
		String url = AppInfo.apiendpoint + "news_channels";
		Log.i("new", url);
		
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().newsChannelRequest(getApplicationContext(), this, url);
	}

	@Override
	public void OnEventsFailed() {
		Log.i("new", "eventsFailed");
		// On a first run the dialog's OK finishes the activity; on later runs the chain stops here
		// and the main screen opens with the tables as they are.
		if(isFirstTime){
			Dialog d = crearDialogoAlerta(getString(R.string.serverError));
			d.show();
		}else{
			gotoMain();
		}
	}

	@Override
	public void OnCategoriesDownloaded(String result) {
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray categories = new JSONArray(result);
				Database database = new Database(this, "DBcategories", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				db.beginTransaction();
				try{
					db.delete("categories", "1", null);
					for(int i=0;i<categories.length();i++){
						if(db!=null){
							ContentValues values = new ContentValues();
							values.put("id", categories.getJSONObject(i).optString("id"));
							values.put("title", categories.getJSONObject(i).optString("title"));
							values.put("section", categories.getJSONObject(i).optString("section"));
							values.put("bgimage", categories.getJSONObject(i).optString("bgimage"));
							values.put("bgcolor", categories.getJSONObject(i).optString("bgcolor"));
							// optInt and optString mean missing category fields are stored as 0 or
							// "" instead of failing the whole table.
							values.put("show_all", categories.getJSONObject(i).optInt("show_all"));
							values.put("children_banner", categories.getJSONObject(i).optString("children_banner"));
							values.put("parent_id", categories.getJSONObject(i).optInt("parent_id"));
							values.put("hidden", categories.getJSONObject(i).optInt("hidden"));
							values.put("ads_zoneid_tablet", categories.getJSONObject(i).optInt("ads_zoneid_tablet"));
							values.put("ads_zoneid_mobile", categories.getJSONObject(i).optInt("ads_zoneid_mobile"));
							// The boolean is stored as 1 or 0, since the column is filled with an
							// integer.
							boolean full = categories.getJSONObject(i).optBoolean("ads_fullad");
							int fullvalue = 0;
							if(full)
								fullvalue = 1;
							values.put("ads_fullad", fullvalue);
						
							db.insert("categories", null, values);
							Log.i("new", categories.getJSONObject(i).optInt("hidden") + "-" + categories.getJSONObject(i).optString("id") + "-"+categories.getJSONObject(i).optString("section") + "-"+categories.getJSONObject(i).optString("parent_id"));
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					database.close();
				}
				imageLoader.clearCache();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// Next link: events.
		String url = AppInfo.apiendpoint + "events";
		Log.i("new", url);
		
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().eventsRequest(getApplicationContext(), this, url);
		
		
	}

	@Override
	public void OnCategoriesFailed() {
		Log.i("new", "categoriesFailed");
		if(isFirstTime){
			Dialog d = crearDialogoAlerta(getString(R.string.serverError));
			d.show();
		}else{
			gotoMain();
		}
	}
	
	@Override
	public void OnLinksDownloaded(String result) {
		// Logs the whole response body before parsing.
		Log.i("new", "LINKS"+result);
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray links = new JSONArray(result);
				Database database = new Database(this, "DBlinks", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				db.beginTransaction();
				try{
					db.delete("links", "1", null);
					for(int i=0;i<links.length();i++){
						if(db!=null){
							Link l = new Link(links.getJSONObject(i));
							l.saveLink(db);
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					database.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// Next link: status, the last request before the offline phase.
		String url = AppInfo.apiendpoint + "status";
		Log.i("new", url);
		
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().statusRequest(getApplicationContext(), this, url);
		
		
		
	}

	@Override
	public void OnLinksFailed() {
		Log.i("new", "linksFailed");
		if(isFirstTime){
			Dialog d = crearDialogoAlerta(getString(R.string.serverError));
			d.show();
		}else{
			gotoMain();
		}
	}

	@Override
	public void OnThemesDownloaded(String result) {
		// A not-modified answer leaves the themes table as it is and continues to categories.
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray themes = new JSONArray(result);
				Database database = new Database(this, "DBthemes", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				// Each download replaces its whole table: the existing rows are deleted and the
				// response is inserted inside one transaction.
				db.beginTransaction();
				try{
					db.delete("themes", "1", null);
					for(int i=0;i<themes.length();i++){
						if(db!=null){
							ContentValues values = new ContentValues();
							// getString makes id and name mandatory; a missing one throws
							// JSONException, which rolls this table back to its old rows.
							values.put("id", themes.getJSONObject(i).getString("id"));
							values.put("name", themes.getJSONObject(i).getString("name"));

							db.insert("themes", null, values);
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					database.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Next link: categories.
		String url = AppInfo.apiendpoint + "categories";
		Log.i("new", url);
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().categoriesRequest(getApplicationContext(), this, url);
	}


	@Override
	public void OnNoNetwork() {
		// Same first-run rule as the failure handlers, but with the no-network message.
		if(isFirstTime){
			Dialog d = crearDialogoAlerta(getString(R.string.noNetwork));
			d.show();
		}else{
			gotoMain();
		}
	}

	@Override
	public void OnThemesFailed() {
		Log.i("new", "themesFailed");
		
		// Unlike the other failures, a first run skips themes and carries on with categories
		// instead of stopping.
		if(isFirstTime){
			String url = AppInfo.apiendpoint + "categories";
			Log.i("new", url);
			JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
			JSONRequest.getSharedInstance().setPreferences(etagPref);
			JSONRequest.getSharedInstance().categoriesRequest(getApplicationContext(), this, url);
		}else{
			gotoMain();
		}
	}

	@Override
	public void OnNewsPostDownloaded(String result) {
		Log.i("new", result);
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray posts = new JSONArray(result);
				Database database = new Database(this, "DBposts", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				db.beginTransaction();
				try{
					db.delete("posts", "1", null);
					for(int i=0;i<posts.length();i++){
						if(db!=null){
							Post np = new Post(posts.getJSONObject(i));
				
							np.savePost(db);
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					database.close();
				}
				imageLoader.clearCache();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// Next link: LinkedIn groups.
		String url = AppInfo.apiendpoint + "linkedin_groups";
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().groupsRequest(getApplicationContext(), this, url);
		
	}

	@Override
	public void OnNewsPostFailed() {
		Log.i("new", "newspostsFailed");
		if(isFirstTime){
			Dialog d = crearDialogoAlerta(getString(R.string.serverError));
			d.show();
		}else{
			gotoMain();
		}
	}

	@Override
	public void OnNewsChannelDownloaded(String result) {
		
		// Every channel field is read with getString, so a channel missing any of them rolls the
		// whole table back to its previous rows.
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray channels = new JSONArray(result);
				Database database = new Database(this, "DBchannels", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				db.beginTransaction();
				try{
					db.delete("channels", "1", null);
					for(int i=0;i<channels.length();i++){
						if(db!=null){
							ContentValues values = new ContentValues();
							values.put("id", channels.getJSONObject(i).getString("id"));
							values.put("name", channels.getJSONObject(i).getString("name"));
							values.put("source", channels.getJSONObject(i).getString("source"));
							values.put("show_extended_post", channels.getJSONObject(i).getString("show_extended_post"));
							values.put("show_original_url", channels.getJSONObject(i).getString("show_original_url"));
							values.put("bgimage", channels.getJSONObject(i).getString("bgimage"));
							values.put("bgcolor", channels.getJSONObject(i).getString("bgcolor"));
							values.put("updated_at", channels.getJSONObject(i).getString("updated_at"));

							db.insert("channels", null, values);
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					database.close();
				}
				imageLoader.clearCache();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Next link: news posts.
		String url = AppInfo.apiendpoint + "news_posts";
		
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().newsPostRequest(getApplicationContext(), this, url);
		
	}

	@Override
	public void OnNewsChannelFailed() {
		Log.i("new", "channelFailed");
		
		// Both branches do the same thing: a channel failure never stops the chain, which
		// continues with news posts on first and later runs alike.
		if(isFirstTime){
			String url = AppInfo.apiendpoint + "news_posts";
			
			JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
			JSONRequest.getSharedInstance().setPreferences(etagPref);
			JSONRequest.getSharedInstance().newsPostRequest(getApplicationContext(), this, url);
		}else{
			String url = AppInfo.apiendpoint + "news_posts";
			
			JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
			JSONRequest.getSharedInstance().setPreferences(etagPref);
			JSONRequest.getSharedInstance().newsPostRequest(getApplicationContext(), this, url);
		}
	}

	@Override
	public void OnGroupsDownloaded(String result) {
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray groups = new JSONArray(result);
				Database database = new Database(this, "DBlinkedin_groups", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				// Read handle from the same helper, used to look up groups already inserted in
				// this transaction.
				SQLiteDatabase db2 = database.getReadableDatabase();
				db.beginTransaction();
				try{
					db.delete("linkedin_groups", "1", null);
					for(int i=0;i<groups.length();i++){
						if(db!=null){
							// gid is mandatory; a missing one throws and rolls the table back.
							String[] where = {Integer.toString(groups.getJSONObject(i).getInt("gid"))};
							// The table was emptied above, so a hit can only be a row added
							// earlier in this loop; a response listing gid 5 twice keeps only the
							// first entry.
							Cursor c = db2.rawQuery("SELECT * FROM linkedin_groups WHERE gid = ?", where);
	        				try{
	        					if(!c.moveToFirst()){
									ContentValues values = new ContentValues();
									values.put("id", groups.getJSONObject(i).getInt("id"));
									values.put("gid", groups.getJSONObject(i).getInt("gid"));
									values.put("name", groups.getJSONObject(i).getString("name"));
									values.put("url", groups.getJSONObject(i).getString("url"));
								
								
									db.insert("linkedin_groups", null, values);
								}
	        				}finally{
	        					c.close();
	        				}
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					db2.close();
					database.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Next link: publications.
		String url = AppInfo.apiendpoint + "publications";
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().publicationsRequest(getApplicationContext(), this, url);
		
	}

	@Override
	public void OnGroupsFailed() {
		Log.i("new", "groupsFailed");
		if(isFirstTime){
			Dialog d = crearDialogoAlerta(getString(R.string.serverError));
			d.show();
		}else{
			gotoMain();
		}
	}

	@Override
	public void OnPublicationsDownloaded(String result) {
		Log.i("new", result);
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray publications = new JSONArray(result);
				Database database = new Database(this, "DBpublications", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				db.beginTransaction();
				try{
					db.delete("publications", "1", null);
					for(int i=0;i<publications.length();i++){
						if(db!=null){
							Publication p = new Publication(publications.getJSONObject(i));
				
							p.savePublication(db);
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					database.close();
				}
				imageLoader.clearCache();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// Next link: organisation locations.
		String url = AppInfo.apiendpoint + "mylocations";
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().orgLocalizationsRequest(getApplicationContext(), this, url);
		
	}

	@Override
	public void OnPublicationsFailed() {
		Log.i("new", "publicationsFailed");
		if(isFirstTime){
			Dialog d = crearDialogoAlerta(getString(R.string.serverError));
			d.show();
		}else{
			gotoMain();
		}
	}

	@Override
	public void OnOrgLocalizationsDownloaded(String result) {
		if(!result.equals(AppInfo.notModified)){
			try {
				JSONArray locs = new JSONArray(result);
				Database database = new Database(this, "DBlocalizations", null, AppInfo.database_version);
				SQLiteDatabase db = database.getWritableDatabase();
				db.beginTransaction();
				try{
					db.delete("localizations", "1", null);
					for(int i=0;i<locs.length();i++){
						if(db!=null){
							ContentValues values = new ContentValues();
							// All six location fields are mandatory; one missing value rolls back
							// the whole table.
							values.put("name", 		locs.getJSONObject(i).getString("name"));
							values.put("address1", 	locs.getJSONObject(i).getString("address1"));
							values.put("address2", 	locs.getJSONObject(i).getString("address2"));
							values.put("tel", 		locs.getJSONObject(i).getString("tel"));
							values.put("fax", 		locs.getJSONObject(i).getString("fax"));
							values.put("photo", 	locs.getJSONObject(i).getString("photo"));

							db.insert("localizations", null, values);
						}
					}
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
					db.close();
					database.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Next link: links.
		String url = AppInfo.apiendpoint + "links";
		JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
		JSONRequest.getSharedInstance().setPreferences(etagPref);
		JSONRequest.getSharedInstance().linksRequest(getApplicationContext(), this, url);
		
	}

	@Override
	public void OnOrgLocalizationsFailed() {
		Log.i("new", "orgFailed");
		// Both branches continue with links, so a location failure never stops the chain.
		if(isFirstTime){
			String url = AppInfo.apiendpoint + "links";
			JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
			JSONRequest.getSharedInstance().setPreferences(etagPref);
			JSONRequest.getSharedInstance().linksRequest(getApplicationContext(), this, url);
		}else{
			String url = AppInfo.apiendpoint + "links";
			JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
			JSONRequest.getSharedInstance().setPreferences(etagPref);
			JSONRequest.getSharedInstance().linksRequest(getApplicationContext(), this, url);
		}
	}

	@Override
	public void OnStatusDownloaded(String result) {
		Log.i("new", "status");
		if(!result.equals(AppInfo.notModified)){
			try {
				// Unlike the other responses this one is a JSON object, split into optional
				// linkedin, ads, qbchat and sections parts.
				JSONObject status = new JSONObject(result);
				JSONObject linkedin = status.optJSONObject("linkedin");
				JSONObject oauth = linkedin != null ? linkedin.optJSONObject("oauth") : null;
				JSONObject ads = status.optJSONObject("ads");
				//Save linkedin info
				SharedPreferences.Editor editor = getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
				if(oauth != null){
					editor.putString("linkedin_redirect", oauth.getString("redirect_url"));
					editor.putString("linkedin_api_key", oauth.getString("api_key"));
					// Scope entries are stored as linkedin_scope0, linkedin_scope1 and so on; keys
					// left from a longer earlier list are not removed.
					JSONArray arrayScope = oauth.getJSONArray("scope");
					for(int i=0;i<arrayScope.length();i++){
					    editor.putString("linkedin_scope"+i, arrayScope.getString(i));
					}
				}
				
				JSONObject qbchat = status.optJSONObject("qbchat");
				
				JSONObject sections = status.optJSONObject("sections");
				
				//Ads info
				if(ads!=null){
					// Both device kinds are read together, each with its sponsor, hbanner and
					// interstitial values.
					JSONObject tablet = ads.optJSONObject("tablet");
					JSONObject smartphone = ads.optJSONObject("smartphone");
					
					editor.putString("tablet_sponsor", tablet.getString("sponsor"));
					editor.putString("tablet_hbanner", tablet.getString("hbanner"));
					editor.putString("tablet_interstitial", tablet.getString("interstitial"));

					
					editor.putString("smartphone_sponsor", smartphone.getString("sponsor"));
					editor.putString("smartphone_hbanner", smartphone.getString("hbanner"));
					editor.putString("smartphone_interstitial", smartphone.getString("interstitial"));
				}
				
				if(qbchat != null){
					editor.putString("qbchat_app_id", qbchat.getString("application_id"));
					editor.putString("qbchat_auth_key", qbchat.getString("auth_key"));
					editor.putString("qbchat_auth_secret", qbchat.getString("auth_secret"));
					editor.putString("qbchat_account_key", qbchat.getString("account_key"));
					editor.putString("qbchat_login_suffix", qbchat.getString("login_suffix"));
				}
				
				// Each section is kept as its raw JSON text under "section" plus its key, so a key
				// "news" is saved as "sectionnews".
				if(sections != null){
					Iterator<String> iterator = sections.keys();
					while(iterator.hasNext()){
						String key = iterator.next();
						Log.i("new", key);
						JSONObject section = sections.getJSONObject(key);
						Log.i("new", section.toString());
						editor.putString("section" + key, section.toString());
					}
				}
				
				editor.commit();
				
			} catch (JSONException e) {
				Log.i("new", "exception");
				e.printStackTrace();
			}
			
		}
		
		// The offline phase starts whether or not the status response parsed.
		goToIterateOffline();
		
	}

	@Override
	public void OnStatusFailed() {
		Log.i("new", "statusFailed");
		if(isFirstTime){
			Dialog d = crearDialogoAlerta(getString(R.string.serverError));
			d.show();
		}else{
			gotoMain();
		}
	}
	
	private void gotoMain(){
		// Clearing "firstTime" here is what lets later launches fall back to the main screen when
		// a download fails.
		if(isFirstTime){
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("firstTime", false);
			
			editor.commit();
		}
		Configuration config = getResources().getConfiguration();
		// Tablets get the tablet screens; the choice order is notifications, then chat, then the
		// home grid, the same as on phones.
		if (config.smallestScreenWidthDp >= 600) {
			//Si es tablet
				Intent i;
				if(hasNotifications){
					i = new Intent(this,NotificacionesTabletActivity.class);
					i.putExtra("notification", true);
				}else if(hasChat){
					i = new Intent(this, SplashChatActivity.class);
					i.putExtra("hasChat", true);
				}else{
					i = new Intent(this,HomeGridTabletActivity.class);
				}	
				
				// No animation on either side, and finish removes the splash screen from the back
				// stack.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
		}else{
			Intent i;
			if(hasNotifications){
				i = new Intent(this,NotificacionesActivity.class);
				i.putExtra("notification", true);
			}else if(hasChat){
				i = new Intent(this, SplashChatActivity.class);
				i.putExtra("hasChat", true);
			}else{
				i = new Intent(this,HomeGridActivity.class);
			}	
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	/**
	 * Builds a one-button error dialog whose OK finishes the activity; there is no retry path.
	 */
	protected Dialog crearDialogoAlerta(String error){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(error);
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				SplashActivity.this.finish();
			}
		});
    	
    	return builder.create();
    }
	
	protected void goToIterateOffline(){
		if(!keySelected.equals("")){
			// The descriptor URL is the key plus ".json" under the endpoint, so key "k" asks for
			// weboffline/k.json.
			String url = AppInfo.apiendpoint + "weboffline/"+keySelected+".json";
			JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
			JSONRequest.getSharedInstance().webOfflineRequest(getApplicationContext(), this, url);
		}else{
			gotoMain();
		}
	}

	@Override
	public void OnWebOfflineDownloaded(String result) {
		try{
			// A not-modified descriptor counts as up to date and moves straight to the next key.
			if(!result.equals(AppInfo.notModified)){
				JSONObject weboffline = new JSONObject(result);
				
				// version and path are mandatory; a missing one throws and the key is treated as
				// failed.
				int version = weboffline.getInt("version");
				String path = weboffline.getString("path");
				//Quitar api y version del path
				path = path.replace("/api/v1/", "");
				String endpoint = AppInfo.apiendpoint;
				endpoint = endpoint.replace("/api/v1/", "");
				path = endpoint + path;
				String name = "";
				StringTokenizer st = new StringTokenizer(path, "/");
				
				// The file name is the last "/"-separated token of the path, for example
				// ".../files/site.zip" gives "site.zip".
				while (st.hasMoreTokens()) {
					name = st.nextToken();
				}
				
				Database database = new Database(this, "DBoffline", null, AppInfo.database_version);
	        	SQLiteDatabase db = database.getReadableDatabase();
	        	SQLiteDatabase db2 = database.getWritableDatabase();
	        	
	        	String[] where = {this.keySelected};
	        	String action = "download";
	        	
	        	// The local copy is checked at imobile_data/<key>.zip under the app's external
	        	// files directory.
	        	boolean fileExists = new File(getExternalFilesDir(null).getAbsolutePath() +"/imobile_data/" + keySelected+".zip").exists();
	        	
	        	if(db != null){
	        		Cursor c = db.rawQuery("SELECT id,version FROM offline WHERE key = ?", where);
	        		try{
	        			// With a stored row and a zip on disk, a newer server version becomes
	        			// "update" and an equal or older one "show"; anything else falls to the
	        			// download branch.
	        			if(c.moveToFirst()&&fileExists){
	        				ContentValues values = new ContentValues();
	        				//Actualiza si es que cambio la version
	        				int old_version = c.getInt(1);
	        				int idOffline = c.getInt(0);
	        				Log.i("new", old_version+"-"+idOffline+"-"+version);
	        				String[] args2 = {Integer.toString(idOffline)};
	        				if(old_version < version){
	        					values.put("version", version);
	        					values.put("path", path);
	        					db2.update("offline", values, "id=?", args2);
	        					action = "update";
	        				}else{
	        					action = "show";
	        				}
	        				
	        			}else{//descarga si es que no existe
	        				ContentValues values = new ContentValues();

	        				values.put("version", version);
	        				values.put("path", path);
	        				// Checked again because this branch also runs when a row exists but
	        				// its zip is gone; that row is overwritten rather than duplicated.
	        				if(!c.moveToFirst()){
	        					
	        					values.put("key", keySelected);
	        					db2.insert("offline", null, values);
	        				}else{
	        					int idOffline = c.getInt(0);
		        				String[] args2 = {Integer.toString(idOffline)};
	        					db2.update("offline", values, "id=?", args2);
	        				}
	        				
	        			}
	        		}finally{
	        			c.close();
	        		}
	        		db.close();
	        	}
	        	db2.close();
	        	database.close();
	        	
        		// "show" needs no transfer and moves to the next key, "update" deletes the old
        		// copy and downloads again, and "download" fetches the zip directly.
        		if(action.equals("show")){
    		    	iteratorOffline++;
					if(iteratorOffline < websOffline.length()){
						keySelected = websOffline.getString(iteratorOffline);
						goToIterateOffline();
					}else{
						gotoMain();
					}
				}else if(action.equals("update")){
					deleteZip(keySelected + ".zip", path);
				}else{		        		
					String [] argsZip = {path,name};
					dlFile = new DownloadFile();
					dlFile.execute(argsZip);
				}
			}else{
	    		iteratorOffline++;
				if(iteratorOffline < websOffline.length()){
					keySelected = websOffline.getString(iteratorOffline);
					goToIterateOffline();
				}else{
					gotoMain();
				}
	    	}
		
	    	
		} catch (JSONException e) {
			// Bad JSON, a missing field or an unreadable key all go down the failure path, which
			// skips this key.
			e.printStackTrace();
			OnWebOfflineFailed();
		}
		
	}

	@Override
	public void OnWebOfflineFailed() {
		// A failed key is skipped; the loop either moves to the next one or opens the main screen.
		iteratorOffline++;
		if(iteratorOffline < websOffline.length()){
			try {
				keySelected = websOffline.getString(iteratorOffline);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			goToIterateOffline();
		}else{
			gotoMain();
		}
	}
	/**
	 * Removes the directory named after keySelected and the old zip before fetching the new one;
	 * DownloadFile then writes the zip under keySelected again.
	 */
	protected void deleteZip(String zip,String url){
		String extStorageDirectory = getExternalFilesDir(null).getAbsolutePath();//absolute path
		//Borrar directorio
		File dir = new File(extStorageDirectory+"/imobile_data/",keySelected);
		Utils.DeleteRecursive(dir);
		//Borrar zip
		File zipFile = new File(extStorageDirectory+"/imobile_data/",zip);
		Utils.DeleteRecursive(zipFile);
		String [] argsZip = {url,zip};
		dlFile = new DownloadFile();
		dlFile.execute(argsZip);
	}
	
	/**
	 * Downloads one zip on a background thread; onPostExecute moves the offline loop on whether it
	 * succeeded or not.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		String name;
		@Override
        protected String doInBackground(String... params) {
			// keySelected only changes in onPostExecute, after this task is done, so reading it on
			// this thread sees the current key.
			Log.i("new", keySelected);
            String url = params[0];
            name = params[1];
            File file = null;
            FileOutputStream f = null;
            HttpURLConnection c = null;
            try {
            	String extStorageDirectory = getExternalFilesDir(null).getAbsolutePath();//absolute path
            	// create a File object for the parent directory
    	        File folder = new File(extStorageDirectory,"imobile_data");
    	        // have the object build the directory structure, if needed.
    	        if(!folder.exists()){
    	        	folder.mkdir();
    	        }
    	        // create a new file, to save the downloaded file
    	        file = new File(folder,keySelected + ".zip");
    	        try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

    	        // FileOutputStream truncates an existing zip, so a previous copy is overwritten.
    	        f = new FileOutputStream(file);
    	        
                URL u = new URL(url); 
                c = (HttpURLConnection) u.openConnection(); 
                c.setRequestMethod("GET"); 
                c.connect(); 

            	InputStream in = c.getInputStream();
                final int BUFFER_SIZE = 1024;

            	byte[] buffer = new byte[BUFFER_SIZE];
  	        	int len1 = 0;
  	        	// read returns -1 at end of stream, which ends the loop; each pass writes only the
  	        	// len1 bytes actually read.
  	        	while ((len1 = in.read(buffer)) > 0) {
                    f.write(buffer,0, len1);
                }
  	        	f.close();

  	        	// The finally block still runs and closes the stream again, which is harmless
  	        	// after close.
  	        	return "done";
                
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	if(c != null){
            		c.disconnect();
            	}
            	try {
            		if(f != null){
            			f.close();
            		}
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
            // An empty or partial zip is removed: the stored row already has the new version, so
            // the next check downloads it again instead of taking it as current.
            if(file != null){
            	file.delete();
            }
            return "error";
		}
		@Override
        protected void onPostExecute(String result) {
			// Advances to the next key on "done" and "error" alike, so one failed download never
			// blocks the rest.
			iteratorOffline++;
			
			if(iteratorOffline < websOffline.length()){
				try {
					keySelected = websOffline.getString(iteratorOffline);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				goToIterateOffline();
			}else{
				gotoMain();
			}
			
		}
		
		
	}
	/**
	 * Posts the registration ID to the backend and stores it locally only when the server returns
	 * a non-empty body.
	 */
	private class RegisterNotifications extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			//Parametros a enviar al servidor
			ArrayList<Pair> listParam = new ArrayList<Pair>();
			// The three form fields map to the array built in sendRegistrationIdToBackend:
			// auth_token from index 3, token from index 1 and uuid from index 2.
			Pair p = new Pair("auth_token",params[3]);
			listParam.add(p);
			Pair p1 = new Pair("token",params[1]);
			listParam.add(p1);
			Pair p2 = new Pair("uuid",params[2]);
			listParam.add(p2);
			String result = Utils.doHttpRequest(3, listParam, params[0], "POST", false);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty response counts as failure and nothing is stored, so getRegistrationId
			// keeps returning the earlier value or "" until a later post succeeds.
			if(!result.equals("")){
				storeRegistrationId(SplashActivity.this, regid);
			}
			
		}
		
	}
	
}
