/*
 * Runs the shared base of the app's screens: it picks and times an ad, downloads or refreshes
 * offline web packages, and opens them in a web viewer. In onCreate it finds an ad channel id,
 * either from the "user_info" preferences on the home module or from the intent's identifier,
 * category or section. A non-zero id schedules SetupAds one second later, and the ad is detached
 * again by a timer or in onPause. For offline content, a subclass fills the selected key, title
 * and progress dialog and starts a request. Its callback compares the stored row in the offline
 * table with the served version and the zip on disk, then shows, re-downloads or downloads the
 * package. The package then goes to DownloadFile and openFile.
 */
package com.nordavex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.fragments.GridFragment;
import com.nordavex.fragments.HBannerFragment;
import com.nordavex.fragments.IntersitialFragment;
import com.nordavex.request.BaseSampleSpiceActivity;
import com.nordavex.request.JSONRequest;
import com.nordavex.tablet.WebViewerTabletActivity;
import com.nordavex.utils.UnzipUtility;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign fm before the delayed SetupAds runs, and set adModule before calling
 * super.onCreate, because both are read from here.
 */
public abstract class GlobalActivity extends BaseSampleSpiceActivity implements JSONRequest.OnWebOfflineDownloaded {

	/**
	 * The screen size fields are static, so every activity instance shares the values from the
	 * last getGridsize call.
	 */
	public static int width;
	public static int height;
	public static int gridS;
	
	/**
	 * Subclasses compare this with "OK" before handling back; the error paths below reset it to
	 * "OK" so back works again.
	 */
	public String state;
	public String title;
	public boolean searchVisible = false;

	protected GlobalActivity act;

	public boolean doAnimations;
	protected FragmentManager fm;
	
	private Locale locale;
	
	/**
	 * "HOME" selects the preference-based ad lookup in onCreate, and the value is also appended to
	 * the ad fragment tag.
	 */
	protected String adModule = ""; 
	/**
	 * Zero means no ad channel was found, so no ad is scheduled.
	 */
	protected int channel_id = 0;
    protected boolean fullAd ;
    /**
     * Set to true while an interstitial is up and reset by closeAd; subclasses ignore back while
     * it is true.
     */
    protected boolean blockBack = false;
    
    /**
     * Both runnables check isFinishing, so a delayed post that fires after the activity started
     * closing does no fragment work.
     */
    private Runnable closeAdRunnable =  new Runnable(){
    	public void run() {
    		if(!act.isFinishing()){
    			closeAd();
  	   		 }
    	}
    };
    
    private Runnable setupRunnable =  new Runnable(){
    	public void run() {
    		if(!act.isFinishing()){
    			SetupAds();
  	   		 }
    	}
    };
    
    /**
     * Created only when channel_id is non-zero, which is why closeAd checks it for null.
     */
    private Handler adHandler;
    Fragment adFragment;
    HBannerFragment hbannerFragment;
    IntersitialFragment interstitialFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {        
		  super.onCreate(savedInstanceState);

		  // Set screen to allow for inner Fragments
		  setContentView(R.layout.activity_main);
		  this.doAnimations = true;	
		  
		  act = this;		   		  
		  // Also fills the static width and height; gridS is the screen height minus the status
		  // bar.
		  gridS = getGridsize();
		  keySelected = "";
		  
		  // Ads (layout and fragment)
		  hbannerFragment = new HBannerFragment();
		  interstitialFragment = new IntersitialFragment();
		  interstitialFragment.setListener(this);
		  hbannerFragment.setListener(this);
		  
		  // HOME or OTHER
		  if(adModule.equals("HOME")){
			  // nextInt(2) returns 0 or 1, giving roughly even odds: 0 picks the banner key, 1
			  // picks the interstitial key.
			  Random rnd = new Random();
		      int i = rnd.nextInt(2);
		      i = i %2;
		      
			  String cad ="";
		      
		      SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
		      if(i == 0){
		    	  // A smallest width of at least 600dp is treated as a tablet and reads the tablet
		    	  // preference key.
		    	  if( this.getResources().getConfiguration().smallestScreenWidthDp >=600){
		    		  cad = settings.getString("tablet_hbanner", "");
		    	  }else{
		    		  cad = settings.getString("smartphone_hbanner", "");
		    	  }
		    	  fullAd = false;
		      }else {
		    	  if( this.getResources().getConfiguration().smallestScreenWidthDp >=600){
		    		  cad = settings.getString("tablet_interstitial", "");
		    	  }else{
		    		  cad = settings.getString("smartphone_interstitial", "");
		    	  }
		    	  fullAd = true;
		      }
		      
		      Log.i("new",cad);
			  // The channel id is the last "/"-separated token of the stored string, so "zone/42"
			  // gives 42. An empty preference leaves id empty and channel_id at 0.
			  StringTokenizer st = new StringTokenizer(cad, "/");
			  String id ="";
			  while (st.hasMoreTokens()) {
				  id = st.nextToken();
			  }
			  if(!id.equals("")){
				  channel_id = Integer.parseInt(id);
				  Log.i("new",channel_id+"%");
			  }		      			  		
		  } else { // Other
			  Intent intent = getIntent();
			  
			  if(intent != null){
				  // Lookup order is identifier, then category, then section; isSection becomes
				  // true only when the first two are both 0.
				  int id = intent.getIntExtra("identifier",0);
				  boolean isSection = false;
				  if(id==0){
					  id = intent.getIntExtra("category",0);
					  if(id==0){
						  id = intent.getIntExtra("section",0);
						  isSection = true;
					  }
				  }
				  
				  if(id !=0){
					  
					  // Get channel_id from BBDD or sharepreferences
					  Database db = null;
					  SQLiteDatabase database = null;
					  Cursor c = null;
					  
					  String[] arg = new String[]{Integer.toString(id)};
					  
					  if(isSection){
						  SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
						  String hbanner;
						  // Section ad settings are stored as a JSON string under "section" plus
						  // the id, for example "section7".
						  hbanner = settings.getString("section"+id, "");
						  Log.i("new", hbanner+"!");
						  JSONObject object;
						try {
							  if(!hbanner.equals("")){
								  object = new JSONObject(hbanner);
								  
								  if( GridFragment.config.smallestScreenWidthDp >=600){
									  channel_id = object.getInt("ads_zoneid_tablet");
								  }else{
									  channel_id = object.getInt("ads_zoneid_mobile");
								  }
								  
								  fullAd = object.getBoolean("ads_fullad");
							  }
						} catch (JSONException e) {
							e.printStackTrace();
						}						  
					  }else{
				      
					      // Only the non-section path opens the database, so in the section path c
					      // stays null and the cursor block below is skipped.
					      db = new Database(act, "DBcategories", null, AppInfo.database_version);				    	  
						  database = db.getReadableDatabase();
						  c = database.rawQuery("SELECT ads_zoneid_tablet, ads_zoneid_mobile, ads_fullad FROM categories WHERE id= ?",arg);
					  }
					  
					  if(c!=null) {
						  	if(c.moveToFirst()){		        		        		        		
				        		if( GridFragment.config.smallestScreenWidthDp >=600){
				        			channel_id = c.getInt(0);
				        		}else{
				        			channel_id = c.getInt(1);
				        		}
				        		
				        		// The ads_fullad column is an integer flag where 1 means an
				        		// interstitial.
				        		fullAd = (c.getInt(2)==1);
				        	}
							c.close();
					   }		 		
					  
					  if(database != null){
						  database.close(); 		
					  }
					  if(db != null){
						  db.close();
					  }
					  
					  // Back button not blocked
					  blockBack = false;	
				  }
			  }
		  }
		  
		  // The one-second delay runs SetupAds after the subclass has finished onCreate, including
		  // setting fm. closeAd removes this post if the activity pauses first.
		  if(channel_id != 0)
        {
			    adHandler = new Handler();
	        	adHandler.postDelayed(setupRunnable, 1000);
        }
		  
	}
	
	public void onHiddenFragments(String param, boolean show){}
	
	@Override
	public void onBackPressed() {		
		Utils.closeKeyboard(this);
	}
	
	@SuppressLint("NewApi")
	private int getGridsize(){
		int heightTitle = Utils.getStatusBarHeight(this);
		
		Display display = getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
		    width = size.x;
		    height = size.y;
		} else{
			width = display.getWidth();
			height = display.getHeight();
		}
		
		return height-heightTitle;
	}
	
	 public void goBack(View v){
		 	onBackPressed();
	 }
	 
	 /**
	  * A non-empty "lang" preference that differs from the current language replaces the default
	  * locale and the base context configuration. An empty value keeps the system language.
	  */
	 public void onResume() {
	      // After a pause OR at startup
	      super.onResume();
	      
	      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

	      Configuration configuration = getBaseContext().getResources().getConfiguration(); 
	      String lang = settings.getString("lang", "");
	      
	      if (!"".equals(lang) && !configuration.locale.getLanguage().equals(lang))
	      {
	    	  locale = new Locale(lang);
	    	  Locale.setDefault(locale);
	    	  configuration.locale=locale;
	    	  getBaseContext().getResources().updateConfiguration(configuration,getBaseContext().getResources().getDisplayMetrics());
	      }	 
        }	
	 
	 @Override
	 public void onStart() {                                             
	          super.onStart();
	          // The activity is starting
	 }	
	 
	 /**
	  * Builds the dialog on act, so this must be called after onCreate has assigned it.
	  */
	 public Dialog crearDialogoAlerta(String m){
			AlertDialog.Builder builder = new AlertDialog.Builder(act);		       
		 	builder.setTitle(getString(R.string.Error));
	        builder.setMessage(m)		               
	               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               });
	        
	        return builder.create();
		}
		
		protected Dialog crearDialogoInfo(String m){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);		       
	        builder.setMessage(m)		               
	               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {		                	  
	                       dialog.cancel();	                       
	                   }
	               });
	        
	        return builder.create();
		}
		
		/**
		 * The OK button also finishes the activity with no exit animation.
		 */
		protected Dialog crearDialogoClose(String m){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);		       
	        builder.setMessage(m)		               
	               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {		                	  
	                       dialog.cancel();
	                       finish();
	                       overridePendingTransition(0, 0);
	                   }
	               });
	        
	        return builder.create();
		}
		
		public void goModule(String module, int section, String key, String title, String access, String navcontrols, String file){
		}		
		
		
		// OFFLINE
		String nameOffline;
		/**
		 * Passed only to the tablet viewer.
		 */
		protected String origin;
		@Override
		public void OnWebOfflineDownloaded(String result) {
			
			try {
				JSONObject jsonOffline = new JSONObject(result);
				// id, version, path
				int version = jsonOffline.getInt("version");
				String path = jsonOffline.getString("path");
				path = path.replace("/api/v1/", "");
				String endpoint = AppInfo.apiendpoint;
				endpoint = endpoint.replace("/api/v1/", "");
				path = endpoint+path;
				String name = "";			  
			    // Keeps the last "/"-separated token, so "docs/a.zip?t=2" gives "a.zip?t=2" and
			    // then "a.zip" after the query cut.
			    StringTokenizer st = new StringTokenizer(path, "/");
			    while (st.hasMoreTokens()) {
			    	name = st.nextToken();
			     }
			    if(name.contains("?")){
			    	name = name.substring(0, name.indexOf("?"));
			    }				
				nameOffline = name;
				
				Database db = new Database(this, "DBoffline", null, AppInfo.database_version);
				
				SQLiteDatabase read = db.getReadableDatabase();
				SQLiteDatabase write = db.getWritableDatabase();
				
				String[] arg = new String[]{keySelected};
				
				// Offline packages live in the app's external files dir under imobile_data, as
				// "<key>.zip" plus a folder named by the key once extracted.
				String driverPath = this.getExternalFilesDir(null).getAbsolutePath();
			    File file = new File(driverPath+"/imobile_data/"+keySelected+".zip");
				
				String action = "download";
				boolean exists = file.exists();
				
				if(read != null){
					Cursor c = read.rawQuery("SELECT id,version FROM offline WHERE key = ?",arg);
					try {				
						// With a stored version of 3 and a served version of 4, the row is updated
						// and the package re-fetched. With 4 and 4 the existing files are shown.
						if (c.moveToFirst() && exists){											
							ContentValues values = new ContentValues();
							int old_version = c.getInt(1);
							   
							int idOffline = c.getInt(0);
							String[] args = new String[]{Integer.toString(idOffline)};
							
							if(old_version < version){
								
								values.put("version", version);
								values.put("path", path);
								
								write.update("offline", values, "id=?", args);
								action = "update";
							} else{
								action = "show";
							}
						} else {
							ContentValues values = new ContentValues();						
							values.put("version", version);
							values.put("path", path);
							if(c.moveToFirst()== false){
								values.put("key", keySelected);
								write.insert("offline", null, values);
							} else{
								int idOffline = c.getInt(0);
								String[] args = new String[]{Integer.toString(idOffline)};
								
								write.update("offline", values, "id=?", args);
							}
						}
					} finally {
					    c.close();			     
					}		    
					read.close();
				}
				write.close();
				db.close();
				
				if(action.equals("show")){
					Log.i("new", "open"+keySelected);
					openFile(keySelected+".zip");
				} else if(action.equals("update")){
						 deleteZip(keySelected+".zip", path);							
				} else {
					Log.i("new", "download"+keySelected);
					
					  String[] argsZip = new String[]{path,name};
					  new DownloadFile().execute(argsZip);										
				}
			} catch (JSONException e) {
				e.printStackTrace();
				OnWebOfflineFailed();
			}		
		}
		
		@Override
		public void OnWebOfflineFailed() {
			pDialog.cancel();
			
			String driverPath = this.getExternalFilesDir(null).getAbsolutePath();
		    File file = new File(driverPath+"/imobile_data/"+keySelected+".zip");		    
		    if(file.exists()){
		    	openFile(keySelected+".zip");
		    } else {
		    	Dialog dialog = crearDialogoAlerta(getString(R.string.serverError));
				dialog.show();
				state = "OK";
		    }
		}
		
		@Override
		public void OnNoNetwork() {
			pDialog.cancel();
			String driverPath = this.getExternalFilesDir(null).getAbsolutePath();
		    File file = new File(driverPath+"/imobile_data/"+keySelected+".zip");		    
		    if(file.exists()){
		    	openFile(keySelected+".zip");
		    } else {
		    	Dialog dialog = crearDialogoAlerta(getString(R.string.noNetwork));
				dialog.show();
				state = "OK";
		    }
		}
		
		/**
		 * The subclass fills these before the offline request runs; pDialog must be non-null here
		 * because every ending path cancels it.
		 */
		protected String titleSelected;
		protected String navControlsSelected;
		protected String fileSelected;
		protected String keySelected;
		protected boolean mobile;
		protected ProgressDialog pDialog;		
		
		/**
		 * Extraction happens only when the key's folder is missing, so an existing folder is
		 * reused as is. deleteZip removes that folder before an update so the new zip gets
		 * extracted. If unzipping throws, the folder is deleted so the next open tries again.
		 */
		protected void openFile(String name){
			String driverPath = this.getExternalFilesDir(null).getAbsolutePath();
		    String location = this.getExternalFilesDir(null).getAbsolutePath();			    
		    File file = new File(driverPath+"/imobile_data/"+keySelected);
		    if(!file.exists()){
			    UnzipUtility unzipper = new UnzipUtility();
			    try {
			            unzipper.unzip(location+"/imobile_data/"+name, file.toString());
			    } catch(Exception ex){
			            file.delete();
			            Log.i("new", "unzipping error");
			           ex.printStackTrace();
			    }
		    }
		    
			pDialog.cancel(); 		 
		   
			// Open WebViewer
			int REQUEST_CODE;
			Intent intent = null;
			// Phones get WebViewerActivity; otherwise the tablet viewer opens and also receives
			// origin.
			if(mobile){
				intent = new Intent(this,WebViewerActivity.class);			    
				REQUEST_CODE = AppInfo.WebViewerCode;				 			    
			} else {
				intent = new Intent(this,WebViewerTabletActivity.class);
				intent.putExtra("origin", origin);
				REQUEST_CODE = AppInfo.WebViewerCode;
			}
		   									
			// Extra values (BUILT-IN WEB VIEWER)					
			intent.putExtra("online", false);
			intent.putExtra("key", keySelected);
			intent.putExtra("title", titleSelected);
			intent.putExtra("navcontrols", navControlsSelected);
			intent.putExtra("file", fileSelected);			
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(0, 0);			
		}
		
		/**
		 * Removes both the extracted folder and the old zip, then downloads the new version from
		 * the updated path.
		 */
		protected void deleteZip(String file, String path){
			String location = this.getExternalFilesDir(null).getAbsolutePath();
			
			File dir = new File(location+"/imobile_data/",keySelected);
			Utils.DeleteRecursive(dir); // Elimina carpeta contenedora de index
		    
		    File fileZip = new File(location+"/imobile_data/"+file);
		    Utils.DeleteRecursive(fileZip); // Elimina zip
		    
		    // DOWNLOAD FILE from the path (new updated URL)	
		    String[] argsZip = new String[]{path,file};
		    new DownloadFile().execute(argsZip);
		}				

		/**
		 * The arguments are the URL and a name; the zip is always written as keySelected + ".zip"
		 * in imobile_data, creating the folder if needed.
		 */
		private class DownloadFile extends AsyncTask<String, Integer, String> {		  
			  String name;
					
			  @Override
			  protected String doInBackground(String... sUrl) {
				  File file = null;
				  FileOutputStream fileOutput = null;
				  HttpURLConnection c = null;
				  try {
					  String url = sUrl[0]; 
					  name = sUrl[1];
					    
					    	String extStorageDirectory = getExternalFilesDir(null).getAbsolutePath();				    	
				            File folder = new File(extStorageDirectory, "imobile_data");
					    				    
					    if(!folder.exists())	folder.mkdir();		    					
						file = new File(folder, keySelected+".zip");
						try {
							file.createNewFile();
						} catch (IOException e) {							
							e.printStackTrace();
						}		
						
					    fileOutput = new FileOutputStream(file);	
					    URL u = new URL(url);
					    c = (HttpURLConnection) u.openConnection();
					    c.setRequestMethod("GET");
					    c.connect();
					    InputStream inputStream = c.getInputStream();
					    // Copies the response in 1 KB chunks until read returns 0 or less.
					    byte[] buffer = new byte[1024];
					    int bufferLength = 0;
					    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
					        fileOutput.write(buffer, 0, bufferLength);
					    }					    
					    fileOutput.close();					    
					    
		               return "done";
				  } catch (Exception e) {
					  e.printStackTrace();
				  } finally {
					  if(c != null) c.disconnect();
					  try {
						  if(fileOutput != null) fileOutput.close();
					  } catch (IOException e) {
						  e.printStackTrace();
					  }
				  }
				  // An empty or partial zip is removed: the stored row already has the new version, so
				  // the next tap downloads it again instead of opening it.
				  if(file != null) file.delete();
				  return "error";
			  }
			  					  
			  @Override
			  protected void onPostExecute(String result) {	
				  // On success, openFile extracts the new zip and launches the viewer. On error it
				  // cancels the dialog, shows the download error and resets state to "OK".
				  if(result.equals("done")){					
					  openFile(keySelected+".zip");
				  } else {
						pDialog.cancel();
						Dialog dialog = crearDialogoInfo(act.getString(R.string.errorDescargandoEnlace));
						dialog.show();
						state = "OK";
					}
			  }			  
		}				

		@Override
		public void onPause() {
			
		        super.onPause();		        
		        		        
		        // Closing advertising
		        closeAd();
		}
		
		// Setup advertising (banner or interstitial)
		public void SetupAds()
		{			
			// The fragment tag combines the ad type and adModule, for example "HBANNERHOME".
			// Choosing the interstitial also sets blockBack until closeAd runs.
			String nameFragment;
			Random rnd = new Random();
			boolean firstTime = false;
			boolean go = false;
			if(!fullAd)	{
				nameFragment = "HBANNER";
				hbannerFragment.setChannel(channel_id);
				adFragment = hbannerFragment;
			} else{
				nameFragment = "INTERSTITIAL";	
				interstitialFragment.setChannel(channel_id);
				adFragment = interstitialFragment;
				blockBack = true;
			}
			 
			// Uses fm, which the subclass sets in its own onCreate.
			Fragment fragmentAd = fm.findFragmentByTag(nameFragment + adModule);
			
			// A missing fragment is added and attached; a detached one is re-attached; an attached
			// one is left alone and gets no new close timer.
			if(fragmentAd == null) { 
				firstTime = true;
				go = true;
			} else {
				if (fragmentAd.isDetached()) go = true;
			}	
			
			if(go){
				FragmentTransaction ft = fm.beginTransaction();
				
				if(firstTime){
				 	// Tablets place the ad in mainLayout and phones in frameLayout.
				 	if( GridFragment.config.smallestScreenWidthDp >=600){
						ft.add(R.id.mainLayout, adFragment, nameFragment + adModule);
					}else{
						ft.add(R.id.frameLayout, adFragment, nameFragment + adModule);	
					}
				}
				ft.attach(adFragment);		
			    ft.commit();
				
			    // Schedules closeAd after AppInfo.msHBanner milliseconds.
			    adHandler.postDelayed(closeAdRunnable, AppInfo.msHBanner);
			}
		}
		
		/**
		 * Clears blockBack and cancels both pending posts before detaching, so a queued SetupAds
		 * cannot re-show the ad afterwards.
		 */
		public void closeAd(){	
			blockBack = false;
			if(adHandler!=null){		    	  
				adHandler.removeCallbacks(closeAdRunnable); 
		      }
			if(adHandler!=null){		    	  
				adHandler.removeCallbacks(setupRunnable); 
		      }
			
			if(adFragment!=null && !adFragment.isDetached()){
				FragmentTransaction ft = fm.beginTransaction();					        	
				ft.detach(adFragment);			   
				ft.commit();
			}
		}
		
		/**
		 * Needs adFragment, which is set only once SetupAds has run.
		 */
		public void showHBanner(){
			
			FragmentTransaction ft = fm.beginTransaction();					        	
			ft.show(adFragment);
			ft.commit();
		}	
		
		@Override
		public void onStop() {			
		        super.onStop();
		}	
}
