/*
 * Runs the phone version of the main screen. onCreate installs a custom top bar and attaches a
 * right-side sliding panel that holds the login and logout forms, colored from the static AppInfo
 * values. Login, password reset and push registration run as AsyncTasks that share the inherited
 * pDialog: Login starts LogInUser, and a successful LogInUser starts RegisterNotifications, which
 * finally swaps the forms. The ActivityMethods callbacks open other activities with no animation;
 * most of them run only while the inherited state string is "OK" and then set it to
 * State.PROGRESS. onResume sets it back to "OK" and reloads the configuration asset into AppInfo.
 */
package com.nordavex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.chat.core.ChatService;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Comment;
import com.nordavex.data.Entity;
import com.nordavex.data.Event;
import com.nordavex.data.Link;
import com.nordavex.data.Post;
import com.nordavex.data.Publication;
import com.nordavex.data.State;
import com.nordavex.data.User;
import com.nordavex.fragments.CalendarFragment;
import com.nordavex.fragments.CommentsFragment;
import com.nordavex.fragments.DirectorioDetailFragment;
import com.nordavex.fragments.DirectorioListFragment;
import com.nordavex.fragments.EventDetailFragment;
import com.nordavex.fragments.EventListFragment;
import com.nordavex.fragments.NewsDetailFragment;
import com.nordavex.fragments.SearchEventFragment;
import com.nordavex.fragments.UserFragment;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quickblox.core.QBEntityCallbackImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMobileActivity extends GlobalActivity implements SlidingMenu.OnOpenedListener,ActivityMethods {
	/**
	 * Fragment references used by the event, search, calendar and comments callbacks below; in
	 * this class they are only attached, detached or given data, never created.
	 */
	DirectorioListFragment directorioListFragment;
	DirectorioDetailFragment directorioDetailFragment;
	NewsDetailFragment newsDetailFragment;
	EventListFragment eventListFragment;
	SearchEventFragment searchEventFragment;
	CalendarFragment calendarFragment;
	CommentsFragment commentsFragment;
	UserFragment userFragment;
	SlidingMenu menu;
	/**
	 * Preference key for the versionCode stored next to the push registration id;
	 * getRegistrationId compares it with the installed versionCode.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Preference key for the stored push registration id, read from the preferences file returned
	 * by getGCMPreferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Set to this in onCreate; listeners and AsyncTask callbacks use it as their Context and to
	 * look up views in the sliding panel.
	 */
	MainMobileActivity act;
	String origin;
	/**
	 * Kept as a field so RegisterNotifications can close the soft keyboard with this field's
	 * window token after a successful login.
	 */
	EditText editMail;
	EventDetailFragment eventDetailFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  // A window feature must be requested before any content is added, which is why this call
	  // comes ahead of super.onCreate.
	  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      super.onCreate(savedInstanceState);
   
      // Puts the topbar layout into the custom title area; the top bar and title colors come from
      // whatever AppInfo holds at this moment.
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topbar_fragment);
      getWindow().findViewById(R.id.topbar).setBackgroundColor(AppInfo.navbar_bgcolor);
      ((TextView)getWindow().findViewById(R.id.title_topbar)).setTextColor(AppInfo.navbar_textcolor);
    //Estilo login
	  ImageButton userButton = ((ImageButton)getWindow().findViewById(R.id.userButton));
	  // getIdentifier resolves the drawable by name at run time and returns 0 when no such
	  // resource exists.
	  userButton.setImageResource(getResources().getIdentifier("ico_user", "drawable", getPackageName()));
	  userButton.setPadding(15,15,15,15);
	  
	  ImageButton backButton = ((ImageButton)getWindow().findViewById(R.id.backarrow));
	  backButton.setImageResource(getResources().getIdentifier("ico_backarrow", "drawable", getPackageName()));
	  backButton.setPadding(15, 15, 15, 15);
		// 400 ms, used by animateTitle for the top bar slide.
		AppInfo.animation_duration = 400;
	  // These flags and the initial PROGRESS state are inherited fields; navigation callbacks that
	  // test for "OK" do nothing until onResume sets state to "OK".
	  doAnimations = true;
	  state = State.PROGRESS;
	  mobile = true;
	  act = this;
	 
	  DisplayMetrics metrics = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(metrics);
	  int width = metrics.widthPixels;
	  // The panel covers 80% of the screen width, rounded; for example a 1080 px wide screen gives
	  // 0.8 * 1080 = 864 px.
	  int menuwidth = (int)Math.round(0.8*width);
	  
	  menu = new SlidingMenu(this);
	  // With TOUCHMODE_NONE the panel cannot be swiped open, so openRight is the way to show it.
	  menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	  menu.setBehindWidth(menuwidth);
	  // RIGHT mode makes the panel slide in from the right edge.
	  menu.setMode(SlidingMenu.RIGHT);
	  
	  menu.setShadowWidth(15);
	  menu.setFadeDegree(0.5f);
	  Drawable shadow = this.getResources().getDrawable(getResources().getIdentifier("slider_bg_shadow_derecha", "drawable", getPackageName()));
	  // Alpha 130 out of 255, so the shadow is roughly half transparent.
	  shadow.setAlpha(130);
	  menu.setShadowDrawable(shadow);
	  
	  // SLIDING_WINDOW attaches to the whole window, so the custom title bar moves with the
	  // content when the panel opens.
	  menu.attachToActivity(this,SlidingMenu.SLIDING_WINDOW);
	  // Inflates the user panel layout; every lookup through act below finds views inside it, so
	  // those lookups must come after this call.
	  menu.setMenu(R.layout.user_fragment);
	  menu.setOnOpenedListener(this);
	  // The panel background uses the user bar color while the login and logout buttons use the
	  // nav bar colors.
	  RelativeLayout rl = (RelativeLayout) act.findViewById(R.id.right_bar);
	  rl.setBackgroundColor(AppInfo.userbar_bgcolor);

	  TextView tvMail = (TextView) act.findViewById(R.id.loginCodeLabel);
	  TextView tvPassword = (TextView) act.findViewById(R.id.loginPasswordLabel);
	  TextView tvNameProfile = (TextView) act.findViewById(R.id.nombrePerfil);
	 

	  ImageView ivOrganizationLogo = ((ImageView)act.findViewById(R.id.organizationMainLogo));
	  ivOrganizationLogo.setImageResource(getResources().getIdentifier("organization_mainlogo", "drawable", act.getPackageName()));	
	  ivOrganizationLogo = ((ImageView)act.findViewById(R.id.organizationMainLogo2));
	  ivOrganizationLogo.setImageResource(getResources().getIdentifier("organization_mainlogo", "drawable", act.getPackageName()));
	  
	  editMail = (EditText) act.findViewById(R.id.loginCode);
	  EditText editPassword = (EditText) act.findViewById(R.id.loginPassword);
	  
	  Button buttonLogin = (Button) act.findViewById(R.id.loginButton);
	  buttonLogin.setTextColor(AppInfo.navbar_textcolor);
	  // The cast requires the button background to be a GradientDrawable, such as a shape
	  // drawable; any other background throws ClassCastException here.
	  GradientDrawable bgShape = (GradientDrawable)buttonLogin.getBackground();
	  bgShape.setColor(AppInfo.navbar_bgcolor);
	  
	  Button buttonLogout = (Button) act.findViewById(R.id.logoutButton);
	  buttonLogout.setTextColor(AppInfo.navbar_textcolor);
	  GradientDrawable bgShape1 = (GradientDrawable)buttonLogout.getBackground();
	  bgShape1.setColor(AppInfo.navbar_bgcolor);
	  
	  tvMail.setTextColor(AppInfo.userbar_textcolor);
	  tvPassword.setTextColor(AppInfo.userbar_textcolor);
	  
	  editMail.setTextColor(AppInfo.userbar_textcolor);
	  // The stroke drawable is set first so the following cast finds a GradientDrawable; the
	  // border is drawn 2 px wide in the nav bar color.
	  editMail.setBackgroundResource(R.drawable.stroke_formfield);
	  GradientDrawable gradientDrawable = (GradientDrawable) editMail.getBackground();
	  gradientDrawable.setStroke(2, AppInfo.navbar_bgcolor);
	  
	  editPassword.setTextColor(AppInfo.userbar_textcolor);
	  editPassword.setBackgroundResource(R.drawable.stroke_formfield);
	  GradientDrawable gradientPassword = (GradientDrawable) editPassword.getBackground();
	  gradientPassword.setStroke(2, AppInfo.navbar_bgcolor);
	  
	  tvNameProfile.setTextColor(AppInfo.userbar_textcolor);
	  //Imagen perfil
	  if (User.getProfile_pic(act) != null){
			// Maps a stored picture file name to a drawable name, since resource names cannot
			// contain hyphens; for example "avatar-3.png" becomes "avatar_3".
			String resourceText = User.getProfile_pic(act).replace("-", "_");
			resourceText = resourceText.replace(".png", "");
	  	// If no drawable has that name, getIdentifier returns 0 and the image is set to resource
	  	// 0, which shows no image.
	  	int profileImage = act.getResources().getIdentifier(resourceText, "drawable", act.getPackageName());
	  	ImageView ivImageProfile = (ImageView) act.findViewById(R.id.fotoPerfil);
	  	ivImageProfile.setImageResource(profileImage);
	  }

	  User.getData(act);
	  
	  // A non-null stored email counts as logged in: the logout form is shown and the login form
	  // hidden; otherwise the reverse. onResume repeats this check.
	  if (User.getEmail(act) != null){
		  LinearLayout loginForm = (LinearLayout) act.findViewById(R.id.loginForm);
		  loginForm.setVisibility(View.GONE);
		  
		  LinearLayout logoutForm = (LinearLayout) act.findViewById(R.id.logoutForm);
		  logoutForm.setVisibility(View.VISIBLE);
	  }else{
		  LinearLayout loginForm = (LinearLayout) act.findViewById(R.id.loginForm);
		  loginForm.setVisibility(View.VISIBLE);
		  
		  LinearLayout logoutForm = (LinearLayout) act.findViewById(R.id.logoutForm);
		  logoutForm.setVisibility(View.GONE);
	  }
	  TextView name = (TextView) act.findViewById(R.id.nombrePerfil);
	  // Java string concatenation prints "null" for a null part, so a missing surname shows as the
	  // name followed by "null".
	  name.setText(User.getName(act) + " " + User.getSurname(act));
	}
	/**
	 * Click handler for the top bar user button; shows the panel only when it is hidden and does
	 * nothing while it is already showing.
	 */
	public void openRight(View v){
		
	
		if(!menu.isMenuShowing()){

		    if(!menu.isMenuShowing()){
		    	menu.showMenu();	
		    }
		    else {
		    	Utils.closeKeyboard(act,menu.getWindowToken());
		    	menu.showContent();
		    }
		}
		
	}
	
	/**
	 * Required by SlidingMenu.OnOpenedListener, which onCreate registers; opening the panel needs
	 * no extra work.
	 */
	public void onOpened(){
	}
	
	private Dialog crearDialogoEmailSend() {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(getString(R.string.email));
		final EditText emailText = new EditText(act);
		builder.setView(emailText);
		builder.setPositiveButton(getResources().getString(R.string.resetPassword), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	    // The dialog closes before the input is checked, so each error path shows a
	        	    // new dialog rather than keeping this one open.
	        	    dialog.cancel();
	        	    String email = emailText.getText().toString();
	        	    if (!email.equals("")) {
	        	    	if (email.contains("@") && email.contains(".")){
	        	    		ConnectivityManager connMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		           	 		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		           	 		if (networkInfo != null && networkInfo.isConnected()) {
		           	 			// The progress dialog is only prepared here;
		           	 			// RememberPassword.onPreExecute binds its cancel listener and
		           	 			// shows it.
		           	 			pDialog = new ProgressDialog(act);
		           	 			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		           	 			pDialog.setMessage(act.getString(R.string.procesando));
		           	 			pDialog.setCancelable(true);
		           	 			// apiendpoint already ends in "/api/v1/" after onResume, so this
		           	 			// resolves to ".../api/v1/users/password".
		           	 			String url = AppInfo.apiendpoint+"users/password";
		           	 			// Order matters: doInBackground reads params[0] as the URL and
		           	 			// params[1] as the email.
		           	 			String[]args = { url, email };
		           	 			RememberPassword rememberPassword = new RememberPassword();
		           	 			rememberPassword.execute(args);
		           	 		
		           	 		}else{
		           	 			Dialog d = crearDialogoAlerta(getResources().getString(R.string.noNetwork));
		           	 			d.setCanceledOnTouchOutside(true);
		           	 			d.show();
		           	 		}
	        	    	}else{
	        	    		Dialog d = crearDialogoAlerta(getResources().getString(R.string.WrongEmail));
	           	 			d.show();
	        	    	}
	        	    }	
	        	    else{
	        	    	Dialog d = crearDialogoEmailSend();
		          		d.setCanceledOnTouchOutside(true);
		          		d.show();
		          	}
	            }
        
		});
	    return builder.create();
	}
	
	/**
	 * Error dialog used by the login and logout tasks; besides OK it offers a reset button that
	 * closes it and opens the email dialog from crearDialogoEmailSend.
	 */
	private Dialog crearDialogoConfirmacion(String texto) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(getString(R.string.Error));
		builder.setMessage(texto);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
		});
		builder.setNegativeButton(getString(R.string.rememberPassword), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			        Dialog d = crearDialogoEmailSend();
	          		d.setCanceledOnTouchOutside(true);
	          		d.show();
			   }
		});
	    return builder.create();
	}
	/**
	 * Both fields must be non-empty; whitespace is not trimmed, so a single space counts as filled
	 * in.
	 */
	private boolean checkParams(String code, String password) {
        return !code.equals("") && !password.equals("");
	}
	/**
	 * Click handler for the login button. It reads the code and password, stops with CamposVacios
	 * when either is empty or with NoInternet when there is no connected network, and otherwise
	 * starts LogInUser.
	 */
	public void Login(View v) {
		//Obtener campos
		EditText codeEdit = (EditText) act.findViewById(R.id.loginCode);
		String code = codeEdit.getText().toString();
		EditText passwordEdit = (EditText) act.findViewById(R.id.loginPassword);
		String password = passwordEdit.getText().toString();
		if (checkParams(code, password)) {
			
			//Comprobar disponibilidad de la red
     	 	ConnectivityManager connMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
     	 	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
     	 	if (networkInfo != null && networkInfo.isConnected()) {
     	 		pDialog = new ProgressDialog(act);
     	 		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
     			pDialog.setMessage(getResources().getString(R.string.procesando));
     			pDialog.setCancelable(true);
     			String url = AppInfo.apiendpoint+"users/sign_in";
     			// doInBackground reads params[1] as the email and params[2] as the password, so
     			// this order must be kept.
     			String[]args = { url, code, password };
     			LogInUser loginUser = new LogInUser();
     			loginUser.execute(args);
     		}else{
     			Dialog d = crearDialogoAlerta(act.getString(R.string.NoInternet));
     			d.show();	
     		}
		}else{
			Dialog d = crearDialogoAlerta(getString(R.string.CamposVacios));
			d.show();
		}
	}
	/**
	 * Click handler for logout. It erases the stored user data and swaps the forms at once,
	 * without waiting for any network reply; the progress dialog stays up only while an
	 * initialized chat service logs out.
	 */
	public void Logout(View v) {
 	 		pDialog = new ProgressDialog(act);
 	 		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
 			pDialog.setMessage(getResources().getString(R.string.procesando));
 			pDialog.setCancelable(true);
 			pDialog.show();
 			User.eraseData(act);
 			LinearLayout loginForm = (LinearLayout) act.findViewById(R.id.loginForm);
			loginForm.setVisibility(View.VISIBLE);
			
			LinearLayout logoutForm = (LinearLayout) act.findViewById(R.id.logoutForm);
			logoutForm.setVisibility(View.GONE);
			
 			if (ChatService.isInitialized()){
 				// When the chat logout succeeds the callback hides the dialog on the UI thread; on
 				// failure it hides the dialog and shows errorChat, while the local data stays
 				// erased either way.
 				ChatService.getInstance().logout(new QBEntityCallbackImpl() {

 		           @Override
 		           public void onSuccess() {
 		        	   act.runOnUiThread(new Runnable() {
 			                @Override
 			                public void run() {
 			                	pDialog.hide();
 			                    // Writes chatonline=false into the user_info preferences so code
 			                    // that reads that flag sees the chat session as ended.
 			                    SharedPreferences preferences = act.getSharedPreferences("user_info", MODE_PRIVATE);
 			        		 	SharedPreferences.Editor editor = preferences.edit();
 			        		 	editor.putBoolean("chatonline", false);
 			        			editor.commit();
 			                }
 			            });
 		           }

 		           @Override
 		           public void onError(List errors) {
 		        	   pDialog.hide();
 		        	   AlertDialog.Builder dialog = new AlertDialog.Builder(act);
 					   dialog.setTitle(getResources().getString(R.string.Error));
 					   dialog.setMessage(getResources().getString(R.string.errorChat));
 					   dialog.show();
 		           }
 		       });
 			}
 			else {
	            	// No chat session to close, so the dialog shown above is hidden right away.
	            	pDialog.hide();
	        }
	}
    private SharedPreferences getGCMPreferences(Context context) {
        // Reads the preferences file named after SplashActivity, so the registration id is the one
        // stored under that name; the instance field act is used for the lookup.
        return act.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    /**
     * Returns the stored push registration id, or "" when none is stored or when it was saved
     * under another versionCode; for example a value stored at version 5 reads as "" once version
     * 6 is installed.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(act);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Integer.MIN_VALUE as the default means a missing stored version never equals a real
        // versionCode, which is always positive.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }
    /**
     * Reads this package's versionCode; the lookup is for the running app's own package, and a
     * NameNotFoundException is wrapped in an unchecked RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
	/**
	 * Single-button dialog titled Error; RememberPassword also uses it for the emailSent message,
	 * so that text appears under the same title.
	 */
	public Dialog crearDialogoAlerta(String error) {
  		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(getString(R.string.Error));
		builder.setMessage(error);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        	dialog.cancel();
		    }
		});
 		return builder.create();
	}
	
	/**
	 * Sends a DELETE with the email to the URL in params[0]; on a JSON reply whose "success" is
	 * "true" it erases the user data and shows the login form, and otherwise shows the Error
	 * dialog.
	 */
	private class LogOutUser extends AsyncTask<String, Integer,String> {
	    	String email;
	    	@Override
	        protected String doInBackground(String... params) {
	    		ArrayList<Pair> listParam = new ArrayList<Pair>();
	    		email = params[1];
	    		Pair p = new Pair ("email",params[1]); 
	         	listParam.add(p);
	    		String result = Utils.doHttpRequest(1,listParam,params[0],"DELETE",false);
	         	return result;
	        }
	        @Override
	        protected void onPostExecute(String result) {
	        	try {
	        		// An empty response counts as failure and produces the same dialog as a reply
	        		// whose "success" is not "true".
	        		if (!result.equals("")){
		        		JSONObject json = new JSONObject(result);
		 	            if (json.getString("success").equals("true")){
		 	            	User.eraseData(act);
		 	            	pDialog.cancel();
		 	            	LinearLayout loginForm = (LinearLayout) act.findViewById(R.id.loginForm);
		 	            	loginForm.setVisibility(View.VISIBLE);
		 	            	
		 	            	LinearLayout logoutForm = (LinearLayout) act.findViewById(R.id.logoutForm);
		 	            	logoutForm.setVisibility(View.GONE);
		 	            }else{
		 	            	Dialog d = crearDialogoConfirmacion(getResources().getString(R.string.Error));
		 	         		d.setCanceledOnTouchOutside(true);
		 	         		d.show();
		 	         		pDialog.cancel();
		 	            }
	        		}
	        		else{
	        			Dialog d = crearDialogoConfirmacion(getResources().getString(R.string.Error));
	         			d.setCanceledOnTouchOutside(true);
	         			d.show();
	         			pDialog.cancel();
	        		}
	 			} catch (JSONException e) {
	 				e.printStackTrace();
	 			}
	 	    }
	        @Override
	        protected void onPreExecute(){
	        	// Binds the shared progress dialog to this task, so cancelling the dialog cancels
	        	// the task; a cancelled AsyncTask skips onPostExecute and calls onCancelled
	        	// instead.
	        	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    		    @Override
	    		    public void onCancel(DialogInterface dialog) {
	    		        LogOutUser.this.cancel(true);
	    		    }
	    		});
	        	pDialog.setProgress(0);
	        	pDialog.show();
	        }
		}
	
	/**
	 * Posts email and password to params[0]. On "success" == "true" it stores the user through
	 * User.setData and chains RegisterNotifications, leaving the progress dialog open for that
	 * task; every failure path shows CamposIncorrectos or Error and cancels the dialog.
	 */
	private class LogInUser extends AsyncTask<String, Integer,String> {
    	String email;
    	@Override
        protected String doInBackground(String... params) {
    		ArrayList<Pair> listParam = new ArrayList<Pair>();
    		// Written on the background thread and read in onPostExecute; AsyncTask orders
    		// doInBackground before onPostExecute, so the value is visible there.
    		email = params[1];
    		Pair p = new Pair ("email",params[1]); 
         	listParam.add(p);
         	Pair p1 = new Pair ("password",params[2]); 
         	listParam.add(p1);
    		String result = Utils.doHttpRequest(2,listParam,params[0],"POST",false);
         	return result;
        }
        @Override
        protected void onPostExecute(String result) {
        	try {
        		if (!result.equals("")){
	        		JSONObject json = new JSONObject(result);
	 	            if (json.getString("success").equals("true")){
	 	            	// The user id for the push URL is read back after setData, so this call
	 	            	// must come first; for example an id of 42 gives
	 	            	// ".../users/42/pushnotifications/android".
	 	            	User.setData(json, act,email);
	 		        	String url = AppInfo.apiendpoint+"users/"+User.getUser_id(act)+"/pushnotifications/android";
	 		        	String android_id = Settings.Secure.getString(act.getContentResolver(),Settings.Secure.ANDROID_ID);
	 		        	// getRegistrationId can return "", in which case an empty token is sent
	 		        	// together with the device's ANDROID_ID.
	 		        	String[]args = { url, getRegistrationId(act), android_id };
	 		        	RegisterNotifications registerNotifications = new RegisterNotifications();
	 					registerNotifications.execute(args);
	 	            }else{
	 	            	Dialog d = crearDialogoConfirmacion(getResources().getString(R.string.CamposIncorrectos));
	 	         		d.setCanceledOnTouchOutside(true);
	 	         		d.show();
	 	         		pDialog.cancel();
	 	            }
        		}
        		else{
        			Dialog d = crearDialogoConfirmacion(getResources().getString(R.string.CamposIncorrectos));
         			d.setCanceledOnTouchOutside(true);
         			d.show();
         			pDialog.cancel();
        		}
 			} catch (JSONException e) {
 				e.printStackTrace();
 				Dialog d = crearDialogoConfirmacion(getResources().getString(R.string.Error));
 				d.setCanceledOnTouchOutside(true);
 				d.show();
 				pDialog.cancel();
 			}
 	    }
        @Override
        protected void onPreExecute(){
        	// Rebinding the shared dialog's cancel listener means only the most recently started
        	// task is cancelled when the user dismisses it.
        	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		    @Override
    		    public void onCancel(DialogInterface dialog) {
    		        LogInUser.this.cancel(true);
    		    }
    		});
        	pDialog.setProgress(0);
        	pDialog.show();
        }
	}
	/**
	 * Registers the device for push notifications with the stored auth token, then updates the
	 * panel for the logged-in user. Any non-empty response counts as success; the body is not
	 * parsed.
	 */
	private class RegisterNotifications extends AsyncTask<String, Integer,String> {
    	MainMobileActivity act;
    	@Override
        protected String doInBackground(String... params) {
    		// Shadows the outer act field; both refer to the same activity instance.
    		act = MainMobileActivity.this;
    		ArrayList<Pair> listParam = new ArrayList<Pair>();
    		
    		Pair p = new Pair ("auth_token",User.getAuth_token(act)); 
         	listParam.add(p);
         	
         	Pair p1 = new Pair ("token",params[1]); 
         	listParam.add(p1);
         	
         	Pair p2 = new Pair ("uuid",params[2]); 
         	listParam.add(p2);
         	
    		String result = Utils.doHttpRequest(3,listParam,params[0],"POST",false);
         	return result;
        }
        @Override
        protected void onPostExecute(String result) {
        	// Cancelling fires the listener bound in onPreExecute, but this task has already
        	// finished, so its cancel(true) has no effect.
        	pDialog.cancel();
        	if (!result.equals("")){
        		// Same form swap, name and picture logic as in onCreate, applied here because
        		// login just finished.
        		LinearLayout loginForm = (LinearLayout) act.findViewById(R.id.loginForm);
            	loginForm.setVisibility(View.GONE);
            	
            	LinearLayout logoutForm = (LinearLayout) act.findViewById(R.id.logoutForm);
            	logoutForm.setVisibility(View.VISIBLE);
            	
        		TextView name = (TextView) act.findViewById(R.id.nombrePerfil);
        		name.setText(User.getName(act) + " " + User.getSurname(act));
        		
        		if (User.getProfile_pic(act) != null){
        			String resourceText = User.getProfile_pic(act).replace("-", "_");
    				resourceText = resourceText.replace(".png", "");
              		int profileImage = act.getResources().getIdentifier(resourceText, "drawable", act.getPackageName());
              		ImageView ivImageProfile = (ImageView) act.findViewById(R.id.fotoPerfil);
              		ivImageProfile.setImageResource(profileImage);
        		}
    			
        		// The keyboard is closed through the email field's window token, since focus was
        		// in the login form.
        		Utils.closeKeyboard(act,editMail.getWindowToken());
            }else{
            	Dialog d = crearDialogoConfirmacion(getResources().getString(R.string.Error));
         		d.setCanceledOnTouchOutside(true);
         		d.show();
         		pDialog.cancel();
             }
 	    }
        @Override
        protected void onPreExecute(){
        	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		    @Override
    		    public void onCancel(DialogInterface dialog) {
    		        RegisterNotifications.this.cancel(true);
    		    }
    		});
        	pDialog.setProgress(0);
        	pDialog.show();
        }
	}
	/**
	 * Posts the email to the reset URL; any non-empty response shows emailSent and an empty one
	 * shows Error, and the progress dialog is cancelled afterwards in both cases.
	 */
	private class RememberPassword extends AsyncTask<String, Integer,String> {
		String email;
    	@Override
        protected String doInBackground(String... params) {
    		ArrayList<Pair> listParam = new ArrayList<Pair>();
    		email = params[1];
    		Pair p = new Pair ("email",params[1]); 
         	listParam.add(p);
    		String result = Utils.doHttpRequest(1,listParam,params[0],"POST",false);
         	return result;
        }
        @Override
        protected void onPostExecute(String result) {
        	if (!result.equals("")){
         		Dialog d = crearDialogoAlerta(getResources().getString(R.string.emailSent));
      			d.setCanceledOnTouchOutside(true);
      			d.show();
         	}else{
         		Dialog d = crearDialogoAlerta(getResources().getString(R.string.Error));
      			d.setCanceledOnTouchOutside(true);
      			d.show();
         	}
        	pDialog.cancel();
 	    }
        @Override
        protected void onPreExecute(){
        	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		    @Override
    		    public void onCancel(DialogInterface dialog) {
    		        RememberPassword.this.cancel(true);
    		    }
    		});
        	pDialog.setProgress(0);
        	pDialog.show();
        }
	}
	/**
	 * Slides the top bar vertically by a tenth of the inherited gridS, with integer division; for
	 * example gridS 720 slides from -72 px to 0 when down is true and from 0 to -72 px otherwise.
	 */
	public void animateTitle(boolean down) {
		LinearLayout ll = (LinearLayout)getWindow().findViewById(R.id.topbar);
		TranslateAnimation slide;
		if (down){
			//Top bar Translate
			slide = new TranslateAnimation(0, 0, -gridS/10, 0);
		}
		else{
			//Top bar Translate
			slide = new TranslateAnimation(0, 0, 0, -gridS/10);
		}
		slide.setDuration(AppInfo.animation_duration);
		// setFillAfter keeps the bar at the end position after the animation, so a bar moved up
		// stays hidden until it is animated down again.
		slide.setFillAfter(true);
		ll.startAnimation(slide);
	}
	/**
	 * Always unblocks navigation. When hiding, "searchEvent" only detaches that fragment (the search
	 * is then no longer shown, so back does not hide it again); any
	 * other value closes this activity with no transition. show == true changes nothing else.
	 */
	@Override
	public void onHiddenFragments(String param, boolean show) {
		state = "OK";
		if (!show){
			if (param.equals("searchEvent")){
				 searchVisible = false;
				 // Detaching keeps the fragment instance, so it can be attached again later
				 // without being recreated.
				 FragmentTransaction ft = fm.beginTransaction();
		       	 ft.detach(searchEventFragment);
		       	 ft.commit();
			}
			else{
				Utils.closeKeyboard(this);
				finish();	
		        overridePendingTransition(0,0);
			}
		}
	}
	@Override
	public void goChannel(String module, int identifier,int extended,int original) {
		// Only acts while state is "OK" and then sets PROGRESS, so a second tap before onResume
		// resets the state cannot start a second activity; the same guard appears in most launch
		// methods below.
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,NewsActivity.class);
	    	i.putExtra("identifier", identifier);
	    	i.putExtra("extended", extended);
	    	i.putExtra("original", original);
		    i.putExtra("title", module);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Every startActivityForResult call here uses request code 1234, so results can be
			// told apart only by their result code, such as the 9999 sent by emptyFragment.
			startActivityForResult(i,1234);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void goEvents(String module, int identifier, int show_all, int section, String event_type) {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,ListEventsActivity.class);
			i.putExtra("identifier", identifier);
			i.putExtra("show_all", show_all);
			i.putExtra("section", section);
			i.putExtra("title", module);
			i.putExtra("event_type", event_type);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i,1234);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void goAlbums(String result, int category) {
		Log.i("new",category+"!");
		Intent i = new Intent(this,AlbumGridActivity.class);
		i.putExtra("category",category);
		i.putExtra("title",title);
		i.putExtra("result", result);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i,1234);
		overridePendingTransition(0,0);
	}
	@Override
	public void goPhotos(String result,int category_id,String album_id) {
		Intent i = new Intent(this,GalleryActivity.class);
		i.putExtra("category",category_id);
		i.putExtra("title",title);
		i.putExtra("result",result);
		i.putExtra("album", album_id);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i,1234);
		overridePendingTransition(0,0);
	}
	@Override
	public void showComments(int category_id,String album_id,String photo,ArrayList<Comment> comments) {
		// The data is set before attaching so the fragment already has it when it is shown.
		commentsFragment.setData(category_id,album_id, photo, comments);
		FragmentTransaction ft = fm.beginTransaction();
		ft.attach(commentsFragment);
      	ft.commit();
	}
	@Override
	public void goDirectorio(String result, int category) {
		Intent i = new Intent(this,ListDirectorioActivity.class);
		i.putExtra("category",category);
		i.putExtra("title", title);
		i.putExtra("result", result);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i,1234);
		overridePendingTransition(0,0);
	}
	/**
	 * Reports result code 9999 with an empty Intent to the activity that started this one, then
	 * closes.
	 */
	@Override
	public void emptyFragment() {
		Intent result =new Intent();
		setResult(9999,result);
		finish();
	}
	@Override
	public void openExtended(Post p,boolean show_original,int number,int limit) {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,NewDetailActivity.class);
			i.putExtra("post", p);
			i.putExtra("show_original", show_original);
			i.putExtra("number", number);
			i.putExtra("limit", limit);
			i.putExtra("title", title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	    super.onSaveInstanceState(savedInstanceState);
	    // Stores the current top bar title under "topBar_title".
	    savedInstanceState.putString("topBar_title", title);
	}
	@Override
	public void goSecondaryLibrary(String title, String banner, int section, int identifier,String type,String module,String navcontrols) {
		
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,SecondLibraryActivity.class);
			i.putExtra("banner",banner);
			i.putExtra("section",section);
			i.putExtra("identifier",identifier);
			i.putExtra("title", this.title);
			i.putExtra("type", type);
			i.putExtra("module", module);
			i.putExtra("navcontrols", navcontrols);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i,1234);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void goPublicationGrid(String title, int parent_id, int category) {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,PublicationGridActivity.class);
			i.putExtra("parent_id",parent_id);
			i.putExtra("category",category);
			i.putExtra("title", title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i,1234);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void seeDetail(Event e,String event_type) {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,EventDetailActivity.class);
			i.putExtra("event", e);
			i.putExtra("title",title);
			i.putExtra("event_type",event_type);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void seeEntityDetail(Entity e,JSONArray schema) {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,DirectorioDetailActivity.class);
			i.putExtra("entity", e);
			i.putExtra("title",title);
			// JSONArray is neither Parcelable nor Serializable, so the schema travels as a string
			// that the receiver has to parse again.
			i.putExtra("schema", schema.toString());
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void goTwitter() {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,TwitterActivity.class);
			i.putExtra("title","Twitter");
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void goLinkedin() {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,LinkedInActivity.class);
			i.putExtra("title","Linkedin");
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void updateEvents(String data, int type) {
		switch(type){
		case 0:
			eventListFragment.setBeginDate(data);
			searchEventFragment.setBeginDate(data);
			break;
		case 1:
			eventListFragment.setEndDate(data);
			searchEventFragment.setEndDate(data);
			break;
		case 2:
			eventListFragment.setTheme(data);
			break;
		}
	}
	@Override
	public void goCalendar(View v, String date) {
		if (state.equals("OK")){
			Utils.closeKeyboard(this);
			if(v.getId() == R.id.editBeginDay)
				calendarFragment.setCalendarType(true,date);
			else if (v.getId()== R.id.editEndDay)
				calendarFragment.setCalendarType(false,date);
			FragmentTransaction ft = fm.beginTransaction();
			ft.attach(calendarFragment);
		    ft.commit();
		    state = State.CALENDAR_PICK;
		}
	}
	@Override
	public void closeCalendar(View v) {
		FragmentTransaction ft = fm.beginTransaction();
	    ft.detach(calendarFragment);
	    ft.commit();
		// Resetting to "OK" re-enables the guarded navigation that goCalendar blocked.
		state = "OK";
	}
	@Override
	public void closePublication(View v) {
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
        overridePendingTransition(0,0);
	}
	@Override
	public void removeBeginDay() {
		eventListFragment.setBeginDate("");
	}
	@Override
	public void removeEndDay() {
		eventListFragment.setEndDate("");
	}
	@Override
	public void updateList(View v) {
		searchEventFragment.hide(true);
		eventListFragment.update();
	}
	@Override
	public void clearDetail() {
		
	}
	@Override
	public void removeSingleElementGrid() {
		finish();
	}
	@Override
	public void goPublicationDetail(Publication p) {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,PublicationDetailActivity.class);
			i.putExtra("publication", p);
			i.putExtra("title", title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		//Imagen perfil
		  User.getData(act);
		  
		  if (User.getProfile_pic(act) != null){
				String resourceText = User.getProfile_pic(act).replace("-", "_");
				resourceText = resourceText.replace(".png", "");
		  		int profileImage = act.getResources().getIdentifier(resourceText, "drawable", act.getPackageName());
		  		ImageView ivImageProfile = (ImageView) act.findViewById(R.id.fotoPerfil);
		  		ivImageProfile.setImageResource(profileImage);
		  }
		  
		  if (User.getEmail(act) != null){
			  LinearLayout loginForm = (LinearLayout) act.findViewById(R.id.loginForm);
			  loginForm.setVisibility(View.GONE);
			  
			  LinearLayout logoutForm = (LinearLayout) act.findViewById(R.id.logoutForm);
			  logoutForm.setVisibility(View.VISIBLE);
		  }else{
			  LinearLayout loginForm = (LinearLayout) act.findViewById(R.id.loginForm);
			  loginForm.setVisibility(View.VISIBLE);
			  
			  LinearLayout logoutForm = (LinearLayout) act.findViewById(R.id.logoutForm);
			  logoutForm.setVisibility(View.GONE);
		  }
		state = "OK";
		try{
			String config = Utils.loadJSONFromAsset(this,AppInfo.configuration); 
			JSONObject json = new JSONObject(config);
			// The configured base gets "/api/v1/" appended, and request URLs elsewhere add paths
			// such as "users/sign_in" to it.
			AppInfo.apiendpoint = json.getString("apiendpoint")+"/api/v1/";
			// optString defaults to "show", so only the exact value "hide" hides the user button.
			if (json.optString("user_login","show").equals("hide")){
				AppInfo.hide=true;
				getWindow().findViewById(R.id.userButton).setVisibility(View.GONE);
			}else{
				AppInfo.hide=false;
				getWindow().findViewById(R.id.userButton).setVisibility(View.VISIBLE);
			}
			// Config colors are written as "0x..."; replacing the prefix gives the "#" form that
			// Color.parseColor accepts, for example "0xFF3366" becomes "#FF3366".
			AppInfo.navbar_bgcolor = Color.parseColor(json.getString("navbar_bgcolor").replace("0x", "#"));
			AppInfo.navbar_textcolor = Color.parseColor(json.getString("navbar_textcolor").replace("0x", "#"));
			AppInfo.default_tilecolor = Color.parseColor(json.getString("default_tilecolor").replace("0x", "#"));
			AppInfo.text_tilecolor  = Color.parseColor(json.getString("text_tilecolor").replace("0x", "#"));
			// These two values are kept as strings; shadow_tilecolor gets only the prefix swap and
			// is not parsed into a color.
			AppInfo.text_tileshow = json.optString("text_tileshow");
			AppInfo.shadow_tilecolor = json.optString("shadow_tilecolor").replace("0x", "#");
			AppInfo.userbar_bgcolor  = Color.parseColor(json.getString("userbar_bgcolor").replace("0x", "#"));
			// The fields are assigned in order, so a missing key throws at that point: values
			// assigned before it keep the new config and the ones after it keep their old values.
			AppInfo.userbar_textcolor  = Color.parseColor(json.getString("userbar_textcolor").replace("0x", "#"));
		}catch(JSONException e ){
		}
	}
	@Override
	public void emptyFragmentPublications() {
		// The dialog cannot be dismissed by touch or back, so the user has to leave through its
		// own button.
		Dialog d = crearDialogoClose(getResources().getString(R.string.noHayPublicaciones));
		d.show();
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
	}
	@Override
	public void emptyFragmentLinks() {
		Dialog d = crearDialogoClose(getResources().getString(R.string.noHayEnlaces));
		d.show();
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
	}
	@Override
	public void showDialogEvents() {
		// Shows the explanation of the event search criteria in an info dialog.
		Dialog d = crearDialogoInfo(getResources().getString(R.string.criteriosBusquedaEventos));
		d.show();
	}
	@Override
	public void goLinkDetail(Link l, String navcontrols) {
		Intent i = new Intent(this,WebViewerActivity.class);
		i.putExtra("navcontrols",navcontrols);
		i.putExtra("key", l.getKey());
		i.putExtra("title",title);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		overridePendingTransition(0,0);
	}
	@Override
	public void goSocialWeb(String key) {
		// Same viewer as goLinkDetail, but the navigation controls are always shown.
		Intent i = new Intent(this,WebViewerActivity.class);
		i.putExtra("navcontrols", "show");
		i.putExtra("key", key);
		i.putExtra("title",title);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		overridePendingTransition(0,0);
	}
	@Override
	public void goLinkGrid(int identifier, String navcontrols) {
		if (state.equals("OK")){
			state = State.PROGRESS;
			Intent i = new Intent(this,LinksActivity.class);
			i.putExtra("category", identifier);
			i.putExtra("navcontrols",navcontrols);
			i.putExtra("title",title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i,1234);
			overridePendingTransition(0,0);
		}
	}
	@Override
	public void changeTitle(String title) {
		((TextView)getWindow().findViewById(R.id.title_topbar)).setText(title);
	}
}
