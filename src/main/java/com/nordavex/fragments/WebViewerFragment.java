/*
 * Shows a web page in a WebView, either online from a URL looked up by key in the local links
 * table, or offline from HTML files under the app's external files directory. setKey, setOnline,
 * setFile and setNavControls must be called before onActivityCreated, which reads them. firstLoad
 * and online decide how loading is shown: an offline first load shows a progress dialog and builds
 * the layout when the page finishes, while an online load builds it right after the lookup. The
 * custom WebViewClient swaps the loading view in and out, passes PDF links to an external app and
 * asks for HTTP login. When navcontrols is "show", the back and forward buttons follow the WebView
 * history.
 */
package com.nordavex.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Link;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

import java.net.URL;

public class WebViewerFragment extends ParentFragment {

	WebView wv;
	ImageButton backB;
	ImageButton forwardB;
	String fileName;
	String key;
	String navcontrols;
	/**
	 * Picks the source: true reads the URL from the links table, false loads local files under
	 * imobile_data/key.
	 */
	boolean online;

	// Diálogo de cargando
	protected ProgressDialog pDialog;
	
	/**
	 * Set to true in onActivityCreated and cleared after the first offline page finishes, so the
	 * progress dialog and buildLayout happen only once.
	 */
	boolean firstLoad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.webviewer_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		firstLoad = true;

		module = State.WEB_VIEWER;
		layoutId = R.id.webview_layout;

		// Coordenadas iniciales
		fromX = 0;
		toX = 0;
		toY = 0;
		// The view slides up from gridS pixels below its place to its final position.
		fromY = gridS;

		// Obtenemos una referencia al webview
		wv = (WebView) act.findViewById(R.id.webViewer);

		final RelativeLayout rl = (RelativeLayout) act
				.findViewById(R.id.webViewLoad);

		final LinearLayout navcontrolsLayout = (LinearLayout) act
				.findViewById(R.id.navcontrols);

		backB = (ImageButton) act.findViewById(R.id.WebBackButton);
		forwardB = (ImageButton) act.findViewById(R.id.WebForwardButton);
		ImageButton refreshB = (ImageButton) act
				.findViewById(R.id.WebRefreshButton);

		backB.setBackgroundColor(AppInfo.navbar_bgcolor);
		refreshB.setBackgroundColor(AppInfo.navbar_bgcolor);
		forwardB.setBackgroundColor(AppInfo.navbar_bgcolor);

		backB.setImageResource(getResources().getIdentifier("ic_menu_back",
				"drawable", act.getPackageName()));
		forwardB.setImageResource(getResources().getIdentifier(
				"ic_menu_forward", "drawable", act.getPackageName()));
		refreshB.setImageResource(getResources().getIdentifier(
				"ic_menu_refresh", "drawable", act.getPackageName()));

		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.setFocusable(true);
		wv.setFocusableInTouchMode(true);
		wv.requestFocus(View.FOCUS_DOWN);

		// Activar zoom responsivo
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);

		// Activar controles zoom de Android
		wv.getSettings().setBuiltInZoomControls(true);

		// Activar lectura de JavaScript
		wv.getSettings().setJavaScriptEnabled(true);

		// Para que se abran por defecto en una ventana nueva
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				
				// pDialog exists here only because onPageStarted created it for this same offline
				// first load.
				if(firstLoad && !online){
					//Desactivar diálogo
					pDialog.dismiss();
					firstLoad = false;										
					buildLayout();
				}
				view.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				
				// navcontrols must be set before the first page finishes, since it is compared
				// here without a null check.
				if (navcontrols.equals("show")) {
					navcontrolsLayout.setVisibility(View.VISIBLE);
					enableDisableNavigationButtons(view);
				} else
					navcontrolsLayout.setVisibility(View.GONE);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// Later loads, and an online first load, hide the page behind the loading view
				// until onPageFinished shows it again.
				if(!firstLoad){
					rl.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
				}else if(!online){
					pDialog = new ProgressDialog(act);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setMessage(act.getString(R.string.procesando));
					pDialog.setCancelable(true);
					pDialog.show();	
				}else{
					rl.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
				}			
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Los documentos PDF se abren con una aplicación externa

				boolean result = false;

				try {
					// Only the path is tested, so a URL whose path is /docs/guide.pdf goes to an
					// external viewer even if it has a query; returning true stops the WebView
					// from loading it, and a parse failure lets it load normally.
					URL urlS = new URL(url);
					String path = urlS.getPath();
					if (path.endsWith(".pdf")) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);

						result = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}
			
			
			@Override
			public void onReceivedHttpAuthRequest (WebView view,
			    final HttpAuthHandler handler,
			    String host,
			    String realm)  {
				    final Dialog dialog = new Dialog(act);
				    dialog.setContentView(R.layout.login_dialog);
				    dialog.setTitle("Login");
				    
				   
				    // The dialog cannot be dismissed by back or outside taps, so the handler is
				    // always answered through one of its two buttons.
				    dialog.setCancelable(false);

				    final EditText editTextUserName = (EditText) dialog.findViewById(R.id.editTextUserNameToLogin);
				    final EditText editTextPassword = (EditText) dialog.findViewById(R.id.editTextPasswordToLogin);
				    Button btnSignIn = (Button) dialog.findViewById(R.id.buttonSignIn);
				    btnSignIn.setOnClickListener(new View.OnClickListener() {

				        @Override
				        public void onClick(View v) {
				            String userName = editTextUserName.getText().toString();
				            String password = editTextPassword.getText().toString();
				           
				            // Hide the keyboard
				            InputMethodManager imm = (InputMethodManager)act.getSystemService(
				                      Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(editTextUserName.getWindowToken(), 0);


				            dialog.cancel();
				            // The dialog is closed first, then the typed name and password are
				            // sent back to the page's login request.
				            handler.proceed(userName, password);
				        }
				    });
				    Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancelAuth);
				    btnCancel.setOnClickListener(new View.OnClickListener() {

				        @Override
				        public void onClick(View v) {
				            // Hide the keyboard
				            InputMethodManager imm = (InputMethodManager)act.getSystemService(
				                      Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(editTextUserName.getWindowToken(), 0);

				            dialog.cancel();
				            // The page stops waiting for credentials.
				            handler.cancel();
				        }
				    });

				    dialog.show();
				
			}
		});

		if (online) {
			// Buscamos el link

			Database db = new Database(act, "DBlinks", null,
					AppInfo.database_version);

			SQLiteDatabase bd = db.getReadableDatabase();

			if (bd != null) {

				// The key is passed as a bound argument instead of being joined into the SQL text.
				String selectQuery = "SELECT * FROM links WHERE key = ?";

				String[] args = new String[] { key };

				Cursor c = bd.rawQuery(selectQuery, args);

				Log.i("new", "KEY:" + key);
				try {
					if (c.moveToFirst()) {

						// Only the first matching row is used: its URL is loaded and its name
						// becomes the screen title.
						Link link = new Link(c);
						wv.loadUrl(link.getUrl());
						contentListener.changeTitle(link.getName());
											
					} else {
						// No row for the key means there is nothing to show, so the content
						// listener is asked to empty the fragment.
						contentListener.emptyFragment();
					}
				} finally {
					c.close();
				}

				bd.close();
			}

			db.close();

			// An unknown key has already closed the screen, whose finish empties the window.
			if (!act.isFinishing()) buildLayout();

		} else {

			// Cargamos el html desde el almacenamiento externo
			String SDCardRoot = act.getExternalFilesDir(null).getAbsolutePath();

			// An empty or null fileName opens index.html; otherwise fileName gets ".html", so key
			// "k1" with file "intro" opens imobile_data/k1/intro.html.
			if (fileName == null || fileName.equals(""))
				wv.loadUrl("file:///" + SDCardRoot + "/imobile_data/"
						+ key + "/index.html");
			else
				wv.loadUrl("file:///"
						+ SDCardRoot + "/imobile_data/" + key + "/"
						+ fileName + ".html");
		}
	}
	
	/**
	 * Sizes the layout to the full width and gridS minus 50dp, slides it using the start and end
	 * coordinates set in onActivityCreated, and calls act.onHiddenFragments for this module both
	 * right away and again when the slide ends.
	 */
	private void buildLayout() {

		final View rl = act.findViewById(layoutId);
		final RelativeLayout loadLayout = (RelativeLayout) act
				.findViewById(R.id.webViewLoad);
		final LinearLayout navLayout = (LinearLayout) act
				.findViewById(R.id.navcontrols);

		rl.getLayoutParams().width = width;
		rl.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50,
				act));

		TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY,
				toY);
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
				act.onHiddenFragments(module, true);
			}
		});

		act.onHiddenFragments(module, true);
	}

	/**
	 * Each button is enabled at full opacity when the WebView history allows that step, and
	 * disabled at half opacity when it does not.
	 */
	public void enableDisableNavigationButtons(WebView mWebView) {
		// Boton back
		if (mWebView.canGoBack()) {
			backB.setEnabled(true);
			backB.setAlpha(1.0f);
		} else {
			backB.setEnabled(false);
			backB.setAlpha(0.5f);
		}

		// Boton forward
		if (mWebView.canGoForward()) {
			forwardB.setEnabled(true);
			forwardB.setAlpha(1.0f);
		} else {
			forwardB.setEnabled(false);
			forwardB.setAlpha(0.5f);
		}
	}

	public void WebViewBack() {
		wv.goBack();
	}

	public void WebViewForward() {
		wv.goForward();
	}

	public void WebViewRefresh() {
		// Reloads through JavaScript in the current page, so the page now shown is refreshed
		// rather than the first URL.
		wv.loadUrl("javascript:window.location.reload( true )");
	}

	public String getKey() {
		return key;
	}

	/**
	 * Read in onActivityCreated both as the links table lookup value and as the offline folder
	 * name.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public void setNavControls(String controls) {
		navcontrols = controls;
	}

	public String getNavControls() {
		return navcontrols;
	}

	public void setFile(String file) {
		fileName = file;
	}

	public String getFile() {
		return fileName;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}
}
