/*
 * Runs a side panel at the right quarter of the screen that holds a login form, a profile view
 * with a logout button, and two sponsor web views. onActivityCreated loads user-bar colours from a
 * bundled JSON config into AppInfo, then styles, sizes and wires the panel. onResume picks the
 * login or logout form from the stored User email. Sign-in chains LogInUser into
 * RegisterNotifications on the shared pDialog spinner, and the profile view appears only after
 * both succeed. A reset dialog posts an email through RememberPassword, and Logout clears local
 * user data before any chat-service logout.
 */
package com.nordavex.fragments;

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
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.SplashActivity;
import com.nordavex.chat.core.ChatService;
import com.nordavex.data.AppInfo;
import com.nordavex.data.User;
import com.nordavex.utils.CustomWebView;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;
import com.quickblox.core.QBEntityCallbackImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends ParentFragment {
	/**
	 * Preference key for the versionCode saved alongside the push registration ID;
	 * getRegistrationId compares it with the installed version.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Key of the stored push registration ID in the preferences file returned by
	 * getGCMPreferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Kept as a field so RegisterNotifications can use its window token to close the soft keyboard
	 * after a successful login.
	 */
	EditText editMail;
	/**
	 * Spinner shared by every request path. Each task's onPreExecute shows it and binds its cancel
	 * to that task, so whoever starts a task must assign a fresh dialog here first.
	 */
	ProgressDialog pDialog;
	/**
	 * Read by buildLayout during onActivityCreated, so it must be set through setWithTitleBar
	 * before then. When true the panel is 50dp shorter and never animates.
	 */
	boolean withTitleBar = false;
	boolean withScroll = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.user_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		String config = Utils.loadJSONFromAsset(getActivity(),
				AppInfo.configuration);
		// Must run before the setup below, which reads the colours it stores in AppInfo.
		parseConfig(config);
		// buildLayout looks the bar up again through layoutId, so this assignment must come before
		// its call.
		layoutId = R.id.right_bar;
		final View rl = act.findViewById(layoutId);
		rl.setBackgroundColor(AppInfo.userbar_bgcolor);
		TextView tvMail = (TextView) act.findViewById(R.id.loginCodeLabel);
		TextView tvPassword = (TextView) act
				.findViewById(R.id.loginPasswordLabel);
		TextView tvNameProfile = (TextView) act.findViewById(R.id.nombrePerfil);
		editMail = (EditText) act.findViewById(R.id.loginCode);
		editMail.setBackgroundResource(R.drawable.stroke_formfield);
		// The cast holds only if stroke_formfield yields a GradientDrawable. The 2-pixel border
		// takes the navigation bar colour.
		GradientDrawable gradientDrawable = (GradientDrawable) editMail
				.getBackground();
		gradientDrawable.setStroke(2, AppInfo.navbar_bgcolor);
		final EditText editPassword = (EditText) act
				.findViewById(R.id.loginPassword);
		editPassword.setBackgroundResource(R.drawable.stroke_formfield);
		GradientDrawable gradientPassword = (GradientDrawable) editPassword
				.getBackground();
		gradientPassword.setStroke(2, AppInfo.navbar_bgcolor);
		Button buttonLogin = (Button) act.findViewById(R.id.loginButton);
		buttonLogin.setTextColor(AppInfo.navbar_textcolor);
		GradientDrawable bgShape = (GradientDrawable) buttonLogin.getBackground();
		bgShape.setColor(AppInfo.navbar_bgcolor);


		// A ClassCastException, raised when the logout button's background is not a
		// GradientDrawable, is only logged. The button keeps its default look and the rest of the
		// setup still runs.
		try{
			Button buttonLogout = (Button) act.findViewById(R.id.logoutButton);
			buttonLogout.setTextColor(AppInfo.navbar_textcolor);
			bgShape = (GradientDrawable) buttonLogout.getBackground();
			bgShape.setColor(AppInfo.navbar_bgcolor);
		}catch(ClassCastException e){
			Log.e("imobile","error");
		}
		tvMail.setTextColor(AppInfo.userbar_textcolor);
		tvPassword.setTextColor(AppInfo.userbar_textcolor);
		editMail.setTextColor(AppInfo.userbar_textcolor);
		editPassword.setTextColor(AppInfo.userbar_textcolor);
		tvNameProfile.setTextColor(AppInfo.userbar_textcolor);
		tvNameProfile.setText(User.getName(act) + " " + User.getSurname(act));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl
				.getLayoutParams();
		// Pushes the panel into the last quarter of the screen. For width 1080 the left margin is
		// 1080 - 270 = 810, and buildLayout makes the panel 270 wide, so it ends at the right
		// edge.
		params.setMargins(width - (width / 4), 0, 0, 0);

		// INVISIBLE rather than GONE keeps the hidden fields' space, so the panel layout does not
		// shift when AppInfo.hide is set.
		if (AppInfo.hide) {
			editMail.setVisibility(View.INVISIBLE);
			editPassword.setVisibility(View.INVISIBLE);
			buttonLogin.setVisibility(View.INVISIBLE);
			tvNameProfile.setVisibility(View.INVISIBLE);
			tvMail.setVisibility(View.INVISIBLE);
			tvPassword.setVisibility(View.INVISIBLE);
		} else {
			editMail.setVisibility(View.VISIBLE);
			editPassword.setVisibility(View.VISIBLE);
			buttonLogin.setVisibility(View.VISIBLE);
			tvNameProfile.setVisibility(View.VISIBLE);
			tvMail.setVisibility(View.VISIBLE);
			tvPassword.setVisibility(View.VISIBLE);
		}

		buildLayout();
		ImageView iv = (ImageView) act.findViewById(R.id.organizationMainLogo);
		// The logo is found by name at runtime, and getIdentifier returns 0 when no drawable of
		// that name exists. Both logo views get the same image.
		iv.setImageResource(getResources().getIdentifier("organization_mainlogo", "drawable",
				act.getPackageName()));

		ImageView iv2 = (ImageView) act.findViewById(R.id.organizationMainLogo2);
		iv2.setImageResource(getResources().getIdentifier("organization_mainlogo", "drawable",
				act.getPackageName()));


		// user_info is the same preferences file that Logout writes the chatonline flag into.
		SharedPreferences preferences = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		final CustomWebView wv = (CustomWebView) act.findViewById(R.id.publicidadViewer);
		// The empty default applies when no sponsor URL is stored. The view starts GONE below
		// either way.
		wv.loadUrl(preferences.getString("tablet_sponsor", ""));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setVisibility(View.GONE);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setWebViewClient(new WebViewClient() {

			// Shows the sponsor view only once a banner has actually been served
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// WebView calls this off the UI thread, which is why the visibility change is
				// posted with runOnUiThread. When bannerid is absent, getQueryParameter returns
				// null and parseInt throws NumberFormatException. That exception is caught, as is
				// a URL that java.net.URL cannot parse, and in both cases the view stays hidden.
				try {
					URL urlObj = new URL(url);
					if(urlObj.getPath().contains("lg.php")){
						int banner_id = Integer.parseInt(Uri.parse(url).getQueryParameter("bannerid"));
						if(banner_id > 0){
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									wv.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				} catch (MalformedURLException | NumberFormatException e) {
					e.printStackTrace();
				}
				// Returning null lets the WebView fetch the resource itself; this hook only
				// watches requests.
				return null;
			}

			// http and https links leave the banner and open in an external app through
			// ACTION_VIEW. Returning true stops the WebView from navigating, while other schemes
			// return false and load inside the view.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else {
					return false;
				}
			}
		});

		// Second sponsor view, set up the same way as wv and loading the same stored URL. Its own
		// client reveals only wv2.
		final CustomWebView wv2 = (CustomWebView) act.findViewById(R.id.publicidadViewer2);
		wv2.loadUrl(preferences.getString("tablet_sponsor", ""));
		wv2.getSettings().setJavaScriptEnabled(true);
		wv2.setVisibility(View.GONE);
		wv2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv2.setWebViewClient(new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				try {
					URL urlObj = new URL(url);
					if(urlObj.getPath().contains("lg.php")){
						int banner_id = Integer.parseInt(Uri.parse(url).getQueryParameter("bannerid"));
						if(banner_id > 0){
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									wv2.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				} catch (MalformedURLException | NumberFormatException e) {
					e.printStackTrace();
				}
				return null;
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, before the User getters below are read.
		User.getData(act);
		if (User.getProfile_pic(act) != null) {
			// Turns a stored file name into a drawable resource name, so "avatar-3.png" becomes
			// "avatar_3". If no drawable matches, getIdentifier returns 0.
			String resourceText = User.getProfile_pic(act)
					.replace("-", "_").replace(".png", "");
			int profileImage = act.getResources().getIdentifier(
					resourceText, "drawable", act.getPackageName());
			ImageView ivImageProfile = (ImageView) act
					.findViewById(R.id.fotoPerfil);
			ivImageProfile.setImageResource(profileImage);
		}
		if (User.getName(act) != null) {
			TextView name = (TextView) act.findViewById(R.id.nombrePerfil);
			name.setText(User.getName(act) + " " + User.getSurname(act));
		}
		// A stored email counts as the logged-in state. With one, the logout form shows; without
		// one, the login form shows.
		if (User.getEmail(act) != null) {
			LinearLayout loginForm = (LinearLayout) act
					.findViewById(R.id.loginForm);
			loginForm.setVisibility(View.GONE);
			LinearLayout logoutForm = (LinearLayout) act
					.findViewById(R.id.logoutForm);
			logoutForm.setVisibility(View.VISIBLE);
		} else {
			LinearLayout loginForm = (LinearLayout) act
					.findViewById(R.id.loginForm);
			loginForm.setVisibility(View.VISIBLE);
			LinearLayout logoutForm = (LinearLayout) act
					.findViewById(R.id.logoutForm);
			logoutForm.setVisibility(View.GONE);
		}
	}

	/**
	 * On a JSONException (malformed JSON or a missing key), the stack trace is printed and unset
	 * AppInfo colours keep their prior values. If only userbar_textcolor is missing, the
	 * background colour is still updated.
	 */
	private void parseConfig(String configuration) {
		JSONObject config;
		try {
			config = new JSONObject(configuration);
			// A value such as "0x336699" becomes "#336699", the form Color.parseColor accepts. A
			// value already starting with # passes through unchanged.
			AppInfo.userbar_bgcolor = Color.parseColor(config.getString(
					"userbar_bgcolor").replace("0x", "#"));
			AppInfo.userbar_textcolor = Color.parseColor(config.getString(
					"userbar_textcolor").replace("0x", "#"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void buildLayout() {
		final View rl = act.findViewById(layoutId);
		// The panel takes a quarter of the screen width, matching the left margin set in
		// onActivityCreated. With a title bar, 50dp is taken off gridS.
		rl.getLayoutParams().width = width / 4;
		if (withTitleBar) {
			rl.getLayoutParams().height = (int) (gridS - Utils
					.convertDpToPixel(50, act));
		} else {
			rl.getLayoutParams().height = gridS;
		}

		if (act.doAnimations && !withTitleBar) {

			// Starts the panel shifted right by its own width and slides it to its laid-out place.
			// setFillAfter keeps the end position once the animation finishes.
			TranslateAnimation slide = new TranslateAnimation((width / 4), 0,
					0, 0);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			rl.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});

		}

	}

	/**
	 * Builds the password reset dialog. On confirm, an empty field reopens this same dialog, and
	 * text lacking "@" or "." shows WrongEmail. With no active network it shows noNetwork;
	 * otherwise RememberPassword posts the email to apiendpoint + "users/password".
	 */
	private Dialog crearDialogoEmailSend() {

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(getString(R.string.email));

		final EditText emailText = new EditText(act);

		builder.setView(emailText);
		builder.setPositiveButton(getResources().getString(R.string.resetPassword),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						String email = emailText.getText().toString();
						if (!email.equals("")) {
							if (email.contains("@") && email.contains(".")) {
								ConnectivityManager connMgr = (ConnectivityManager) act
										.getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo networkInfo = connMgr
										.getActiveNetworkInfo();
								if (networkInfo != null && networkInfo.isConnected()) {

									// The dialog is only created here;
									// RememberPassword.onPreExecute shows it and ties its
									// cancellation to the task.
									pDialog = new ProgressDialog(act);
									pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									pDialog.setMessage(act
											.getString(R.string.procesando));
									pDialog.setCancelable(true);
									String url = AppInfo.apiendpoint + "users/password";
									String[] args = { url, email };
									new RememberPassword().execute(args);


								} else {
									Dialog d = crearDialogoAlerta(getResources()
											.getString(R.string.noNetwork));
									d.setCanceledOnTouchOutside(true);
									d.show();
								}
							} else {
								Dialog d = crearDialogoAlerta(getResources().getString(
										R.string.WrongEmail));
								d.show();
							}
						} else {
							Dialog d = crearDialogoEmailSend();
							d.setCanceledOnTouchOutside(true);
							d.show();
						}

					}
				});
		return builder.create();
	}

	/**
	 * Error dialog used after failed sign-in or push registration. Besides OK, it offers the
	 * rememberPassword button, which opens the reset dialog from crearDialogoEmailSend.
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
		builder.setNegativeButton(getString(R.string.rememberPassword),
				new DialogInterface.OnClickListener() {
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
	 * True only when both fields are non-empty. Whitespace counts as content, so " " passes.
	 */
	private boolean checkParams(String code, String password) {
		if (code.equals("") || password.equals("")) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Typing "version" as the code shows the app_version string instead of signing in, whatever
	 * the password. Otherwise empty fields show CamposVacios, no connection shows NoInternet, and
	 * valid input starts LogInUser against apiendpoint + "users/sign_in".
	 */
	public void Login(View v) {

		EditText codeEdit = (EditText) act.findViewById(R.id.loginCode);
		String code = codeEdit.getText().toString();
		EditText passwordEdit = (EditText) act.findViewById(R.id.loginPassword);
		String password = passwordEdit.getText().toString();
		if (code.equals("version")) {
			Dialog d = crearDialogoInfo(getString(act.getResources().getIdentifier(
					"app_version", "string", act.getPackageName())));
			d.show();

		} else {

			if (checkParams(code, password)) {

				ConnectivityManager connMgr = (ConnectivityManager) act
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {

					// Fresh dialog for this request. On success it stays up through both LogInUser
					// and RegisterNotifications.
					pDialog = new ProgressDialog(act);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setMessage(getResources().getString(R.string.procesando));
					pDialog.setCancelable(true);
					String url = AppInfo.apiendpoint + "users/sign_in";
					String[] args = { url, code, password };
					new LogInUser().execute(args);

				} else {
					Dialog d = crearDialogoAlerta(act.getString(R.string.NoInternet));
					d.show();
				}
			} else {
				Dialog d = crearDialogoAlerta(getString(R.string.CamposVacios));
				d.show();
			}
		}
	}

	/**
	 * Logs out locally at once: user data is erased and the login form shown before any chat reply
	 * arrives. The spinner waits for a chat logout only when ChatService is initialized; otherwise
	 * it is hidden immediately.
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
			ChatService.getInstance().logout(new QBEntityCallbackImpl() {
				@Override
				public void onSuccess() {
					// Moves to the UI thread to hide the spinner and record chatonline=false in
					// user_info. commit writes synchronously.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i("new","successLogout");
							pDialog.hide();
							SharedPreferences preferences = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("chatonline", false);
							editor.commit();
						}
					});
				}

				@Override
				public void onError(List errors) {
					// On failure the spinner is hidden and an errorChat alert is shown; chatonline
					// is left unchanged.
					pDialog.hide();
					AlertDialog.Builder dialog = new AlertDialog.Builder(act);
					dialog.setTitle(getResources().getString(R.string.Error));
					dialog.setMessage(getResources().getString(R.string.errorChat));
					dialog.show();
				}
			});
		}
		else{
			pDialog.hide();
		}
	}

	/**
	 * Push registration data lives in a preferences file named after SplashActivity's simple name,
	 * separate from user_info.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return act.getSharedPreferences(
				SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" when no ID is stored or when the versionCode saved with it differs from the
	 * installed one. A missing version defaults to Integer.MIN_VALUE, so an ID saved without one
	 * is treated as stale.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(act);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			registrationId = "";
		} else {
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Reads the versionCode of this package; NameNotFoundException is rethrown unchecked.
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
	 * Reports emailSent for any non-empty response body and Error for an empty one; the body's
	 * content is not inspected.
	 */
	private class RememberPassword extends
			AsyncTask<String, Integer, String> {
		String email;

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the request URL, params[1] the email
			ArrayList<Pair> listParam = new ArrayList<Pair>();
			email = params[1];
			listParam.add(new Pair("email", params[1]));
			return Utils.doHttpRequest(1, listParam, params[0],
					"POST", false);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("")) {
				Dialog d = crearDialogoAlerta(getResources().getString(
						R.string.emailSent));
				d.setCanceledOnTouchOutside(true);
				d.show();
			} else {
				Dialog d = crearDialogoAlerta(getResources().getString(
						R.string.Error));
				d.setCanceledOnTouchOutside(true);
				d.show();
			}
			pDialog.cancel();

		}

		@Override
		protected void onPreExecute() {
			// Cancelling the spinner calls cancel(true), and AsyncTask then skips onPostExecute,
			// so no result dialog appears. The other tasks bind the same way.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			pDialog.setProgress(0);
			pDialog.show();
		}
	}

	/**
	 * Signs in with email and password. email is copied in doInBackground so that onPostExecute
	 * can pass it to User.setData.
	 */
	private class LogInUser extends AsyncTask<String, Integer, String> {
		String email;

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the request URL, params[1] the email, params[2] the password
			ArrayList<Pair> listParam = new ArrayList<Pair>();
			email = params[1];
			listParam.add(new Pair("email", params[1]));
			listParam.add(new Pair("password", params[2]));

			return Utils.doHttpRequest(2, listParam, params[0],
					"POST", false);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!result.equals("")) {
					JSONObject json = new JSONObject(result);
					// getString coerces a JSON boolean true to "true", so either a boolean or a
					// string success value passes this check.
					if (json.getString("success").equals("true")) {
						User.setData(json, act, email);
						String url = AppInfo.apiendpoint + "users/"
								+ User.getUser_id(act) + "/pushnotifications/android";
						String android_id = Settings.Secure.getString(act.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						// The spinner stays open on this path, and
						// RegisterNotifications.onPreExecute shows the same dialog and rebinds its
						// cancel to the new task. getRegistrationId may yield "", and that empty
						// token is still sent.
						String[] args = { url, getRegistrationId(act),
								android_id };
						new RegisterNotifications().execute(args);
					} else {
						// A rejected sign-in and an empty response both show CamposIncorrectos in
						// the confirmation dialog, which offers a password reset.
						Dialog d = crearDialogoConfirmacion(getResources()
								.getString(R.string.CamposIncorrectos));
						d.setCanceledOnTouchOutside(true);
						d.show();
						pDialog.cancel();
					}
				} else {
					Dialog d = crearDialogoConfirmacion(getResources()
							.getString(R.string.CamposIncorrectos));
					d.setCanceledOnTouchOutside(true);
					d.show();
					pDialog.cancel();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when the body is not valid JSON or has no success key.
				crearDialogoConfirmacion(getResources().getString(R.string.Error)).show();
				pDialog.cancel();
			}

		}

		@Override
		protected void onPreExecute() {

			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			pDialog.setProgress(0);
			pDialog.show();
		}
	}

	/**
	 * Posts the stored auth_token, the push token from params[1] and the device ANDROID_ID from
	 * params[2] to the per-user URL built in LogInUser. Its result decides whether the panel
	 * switches to the profile view.
	 */
	private class RegisterNotifications extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			ArrayList<Pair> listParam = new ArrayList<Pair>();

			listParam.add(new Pair("auth_token", User.getAuth_token(act)));

			listParam.add(new Pair("token", params[1]));

			listParam.add(new Pair("uuid", params[2]));

			return Utils.doHttpRequest(3, listParam, params[0], "POST", false);
		}

		@Override
		protected void onPostExecute(String result) {
			// Cancelled first, so the spinner kept open since LogInUser closes on either outcome.
			pDialog.cancel();
			// Any non-empty response counts as success, and the profile view is then filled the
			// same way onResume fills it.
			if (!result.equals("")) {
				LinearLayout loginForm = (LinearLayout) act.findViewById(R.id.loginForm);
				loginForm.setVisibility(View.GONE);
				LinearLayout logoutForm = (LinearLayout) act.findViewById(R.id.logoutForm);
				logoutForm.setVisibility(View.VISIBLE);
				TextView name = (TextView) act.findViewById(R.id.nombrePerfil);
				name.setText(User.getName(act) + " " + User.getSurname(act));
				String resourceText = User.getProfile_pic(act).replace("-", "_").replace(".png", "");
				int profileImage = act.getResources().getIdentifier(resourceText, "drawable", act.getPackageName());
				ImageView ivImageProfile = (ImageView) act.findViewById(R.id.fotoPerfil);
				ivImageProfile.setImageResource(profileImage);
				Utils.closeKeyboard(act, editMail.getWindowToken());
			} else {
				Dialog d = crearDialogoConfirmacion(getResources().getString(R.string.Error));
				d.setCanceledOnTouchOutside(true);
				d.show();
				pDialog.cancel();
			}
		}

		@Override
		protected void onPreExecute() {
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			pDialog.setProgress(0);
			pDialog.show();
		}
	}

	/**
	 * Sends a DELETE with the email. When the JSON response has success "true", it erases user
	 * data and shows the login form; an empty or rejected response shows an error dialog.
	 */
	private class LogOutUser extends AsyncTask<String, Integer, String> {
		String email;

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the request URL, params[1] the email
			ArrayList<Pair> listParam = new ArrayList<Pair>();
			email = params[1];
			listParam.add(new Pair("email", params[1]));

			return Utils.doHttpRequest(1, listParam, params[0],
					"DELETE", false);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!result.equals("")) {
					JSONObject json = new JSONObject(result);
					if (json.getString("success").equals("true")) {
						User.eraseData(act);
						pDialog.cancel();
						LinearLayout loginForm = (LinearLayout) act
								.findViewById(R.id.loginForm);
						loginForm.setVisibility(View.VISIBLE);
						LinearLayout logoutForm = (LinearLayout) act
								.findViewById(R.id.logoutForm);
						logoutForm.setVisibility(View.GONE);
					} else {
						Dialog d = crearDialogoConfirmacion(getResources()
								.getString(R.string.Error));
						d.setCanceledOnTouchOutside(true);
						d.show();
						pDialog.cancel();
					}
				} else {
					Dialog d = crearDialogoConfirmacion(getResources()
							.getString(R.string.Error));
					d.setCanceledOnTouchOutside(true);
					d.show();
					pDialog.cancel();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			pDialog.setProgress(0);
			pDialog.show();
		}
	}

	public boolean isWithTitleBar() {
		return withTitleBar;
	}

	/**
	 * Must be called before onActivityCreated; a later change takes effect only at the next
	 * buildLayout.
	 */
	public void setWithTitleBar(boolean withTitleBar) {
		this.withTitleBar = withTitleBar;
	}

}
