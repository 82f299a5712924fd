package com.nordavex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.State;
import com.nordavex.data.User;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.CustomWebView;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Menu screen that turns a menu entry into the matching module screen. The state field stops a
 * second tap from launching twice: it is "OK" when idle and PROGRESS while a launch is under way.
 */
public class MenuActivity extends MainMobileActivity {

	CustomWebView wv;
	boolean fileExists = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 9999 from a child screen means it had no content. The request code picks
		// which "nothing to show" message appears.
		if (resultCode == 9999) {
			if (requestCode == AppInfo.ComunidadCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayComunidades));
				d.show();
			}
			else if (requestCode == AppInfo.NewsCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayNoticias));
				d.show();
			}
			else if (requestCode == AppInfo.LibraryCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones));
				d.show();
			}
			else if (requestCode == AppInfo.EventsCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEventos));
				d.show();
			}
			else if (requestCode == AppInfo.OrgLocationsCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayInfo));
				d.show();
			}
			else if (requestCode == AppInfo.NotificationsCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayNotificaciones));
				d.show();
			}
			else if (requestCode == AppInfo.WebViewerCode || requestCode == AppInfo.WebOfflineCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEnlace));
				d.show();
			}
			else if (requestCode == AppInfo.LinksCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEnlaces));
				d.show();
			}
			else if (requestCode == AppInfo.GalleryCode) {
				Log.i("new", "noHayAlbumsMenu");
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayAlbums));
				d.show();
			}
			else if (requestCode == AppInfo.DirectoryCode) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayDirectorio));
				d.show();
			}
		}
	}
	
	@Override
	public void goModule(String module, int section, String key, String title, String access, String navcontrols, String fileName){
		
		// Taps are ignored unless idle. Every branch below that does not start an activity must
		// set state back to "OK", or the menu stays locked.
		if (state.equals("OK")) {
			Utils.closeKeyboard(this);				
		
			if (module != null) {
				
				state = State.PROGRESS;
				Intent i = null;
				Boolean hideHBanner = true;
				
				// Public entries always open. All others need a logged-in user, meaning
				// User.getEmail is not null.
				if (access.equals("public") || User.getEmail(this) != null) {
					// Default request code for modules without their own code, such as contactform
					// and secondarymenu.
					int codeRequest = 1111;
					if (module.equals("events")) {
						i = new Intent(this, EventGridActivity.class);
						codeRequest = AppInfo.EventsCode;
						i.putExtra("type", navcontrols);
						
					}
					else if (module.equals("links")) {
						i = new Intent(this, LinksGridActivity.class);
						codeRequest = AppInfo.LinksCode;
						i.putExtra("navcontrols", navcontrols);
						
					}
					else if (module.equals("contactform")) {
						i = new Intent(this, FormActivity.class);
						
					}
					else if (module.equals("news")) {
						
						if (!key.equals("")) {
							i = new Intent(this, NewsActivity.class);
						}
						else i = new Intent(this, NoticiasGridActivity.class);
						codeRequest = AppInfo.NewsCode;
						
					}
					else if (module.equals("mycommunity")) {
						
						// For this one package the entry only shows a notice. The intent stays
						// null, so the final else resets state.
						if (act.getPackageName().equals("com.secma")) {
							crearDialogoInfo(getResources().getString(R.string.seccionProximamente)).show();
						}
						else {
							i = new Intent(this, ComunidadActivity.class);
							codeRequest = AppInfo.ComunidadCode;
						}
					}
					else if (module.equals("library")) {
						i = new Intent(this, BibliotecaGridActivity.class);
						codeRequest = AppInfo.LibraryCode;
						
					}
					else if (module.equals("secondarymenu")) {
						i = new Intent(this, SecondaryMenuActivity.class);
						hideHBanner = false;
					}
					else if (module.equals("myorglocations")) {
						i = new Intent(this, DatosSociedadActivity.class);
						codeRequest = AppInfo.OrgLocationsCode;
						
					}
					else if (module.equals("notifications")) {
						i = new Intent(this, NotificacionesActivity.class);
						codeRequest = AppInfo.NotificationsCode;
						
					}
					else if (module.equals("webviewer")) {
						i = new Intent(this, WebViewerActivity.class);
						codeRequest = AppInfo.WebViewerCode;
						i.putExtra("navcontrols", navcontrols);
					}
					else if (module.equals("gallery")) {
						Log.i("new", "GalleryGrid");
						i = new Intent(this, GalleryGridActivity.class);
						codeRequest = AppInfo.GalleryCode;
					}
					else if (module.equals("addressbook")) {
						i = new Intent(this, DirectorioGridActivity.class);
						codeRequest = AppInfo.DirectoryCode;
					}
					else if (module.equals("chat")) {
						i = new Intent(this, SplashChatActivity.class);
						codeRequest = AppInfo.ChatCode;
					}
					else if (module.equals("imc")) {
						i = new Intent(this, IMCActivity.class);
					}

					// Runs for every module except secondarymenu, including pdfviewer and
					// weboffline. It zeroes the banner time and records when the menu was left.
					if (hideHBanner) {
						SharedPreferences preferences = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();

						editor.putLong("hbanner_ms", 0);
						editor.putLong("hbanner_out", Calendar.getInstance().getTimeInMillis());
						editor.commit();
					}
					
					// pdfviewer and weboffline never build an intent, so they are handled before
					// the i != null branch.
					if (module.equals("pdfviewer")) {
						
						Database database = new Database(act, "DBlinks", null, AppInfo.database_version);
						SQLiteDatabase db = database.getReadableDatabase();

						if (db != null) {
							String[] args = new String[] {key};
							Cursor c = db.rawQuery("SELECT url FROM links WHERE key = ?", args);

							try {
								if (c.moveToFirst()) {
									
									String url = c.getString(0);

									String name = "";
									// Keeps the last '/'-separated token: a URL ending in
									// /docs/a.pdf gives "a.pdf". Empty tokens are skipped, so a
									// trailing slash gives "docs". An empty URL gives "".
									StringTokenizer st = new StringTokenizer(url, "/");
									while (st.hasMoreTokens()) {
										name = st.nextToken();
									}
									
									// The copy is stored as a dot-prefixed file under
									// imobile_data. If it is already there, no download is made.
									File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/" + "." + name);
									fileExists = file.exists();
									
									if (!fileExists) {												
										pDialog = new ProgressDialog(act);
										pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										pDialog.setMessage(act.getString(R.string.procesando));
										pDialog.setCancelable(true);
										pDialog.show();													
										String[] argsPDF = new String[] {url, name};
										new DownloadPDF().execute(argsPDF);
										
									}
									else {
										openPDF(name);
									}
								}
								else {
									// No link row for this key, so nothing opens and the menu is
									// released here.
									state = "OK";
								}
							}
							finally {
								c.close();
							}
							db.close();
						}
						database.close();
					}
					else if (module.equals("weboffline")) {
						// Kept on the activity, because webOfflineRequest is given only the URL.
						this.keySelected = key;
						this.navControlsSelected = navcontrols;
						this.titleSelected = title;
						this.fileSelected = fileName;
						
						pDialog = new ProgressDialog(act);
						pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pDialog.setMessage(act.getString(R.string.procesando));
						pDialog.setCancelable(true);
						pDialog.show();
						
						// A key of "12" requests apiendpoint + "weboffline/12.json".
						String url = AppInfo.apiendpoint + "weboffline/" + key + ".json";
						JSONRequest.getSharedInstance().setSpiceManager(this.getSpiceManager());
						JSONRequest.getSharedInstance().webOfflineRequest(getApplicationContext(), this, url);
					}
					else if (module.equals("news") && !key.equals("")) {
												
						String[] args = new String[] {key};
						
						Database database = new Database(act, "DBchannels", null, AppInfo.database_version);
						SQLiteDatabase db = database.getReadableDatabase();
						if (db != null) {
							Cursor c = db.rawQuery("SELECT show_extended_post,show_original_url FROM channels WHERE id = ?", args);
							if (c.moveToFirst()) {
											
								// The channel's two flags travel as ints. NewsActivity reads all
								// three extras with a default of 0.
								i.putExtra("identifier", Integer.parseInt(key));
								i.putExtra("extended", c.getInt(0));
								i.putExtra("original", c.getInt(1));
								i.putExtra("title", title);
								
								i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								// The cursor and databases are closed before the new screen is
								// started.
								c.close();
								db.close();
								database.close();
								
								startActivityForResult(i, codeRequest);
								overridePendingTransition(0,0);
							}
							else {
								state = "OK";
							}
							c.close();
							db.close();
						}
						database.close();
					}						
					else if (i != null) {
						
						boolean onlineWeb = true;
						
						// Only webviewer checks connectivity. Other modules start even when
						// offline.
						if (module.equals("webviewer")) {
							ConnectivityManager connMgr = (ConnectivityManager)
								    getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
							// A null active network counts as no connection.
							if (networkInfo == null || !networkInfo.isConnected()) onlineWeb = false;
						}
						
						if (onlineWeb) {
							i.putExtra("key", key);
							i.putExtra("section", section);
							i.putExtra("module", module);
							i.putExtra("title", title);
							
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivityForResult(i, codeRequest);
							overridePendingTransition(0,0);
						}
						else {
							Dialog d = crearDialogoInfo(getResources().getString(R.string.noNetwork));
							d.show();
							state = "OK";
						}
					}
					else {
						
						state = "OK";
						
					}
				}
				else {
					state = "OK";
					Dialog d = crearDialogoInfo(getResources().getString(R.string.loginObligatorio));
					d.show();
				}
			}
		}
	}
		
	private void openPDF(String name) {
		
		// Both the cached path and the end of the download arrive here, so the menu is released at
		// this point.
		state = "OK";
		File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/" + "." + name);
		MimeTypeMap map = MimeTypeMap.getSingleton();
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = map.getMimeTypeFromExtension(ext);

		// Falls back to PDF when no MIME type is found for the extension.
		if (type == null)
		    type = "application/pdf";

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.fromFile(file);

		intent.setDataAndType(data, type);
		fileExists = true;
		
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF));
			d.show();
		}
	}
	
	/**
	 * Expects params [url, name] and writes to imobile_data/.<name>. It returns "done" once the
	 * whole file is written; on an exception it deletes the file and returns "error", so a later
	 * tap downloads it again.
	 */
	private class DownloadPDF extends AsyncTask<String, Integer, String> {
		
		String name;
		
		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			name = params[1];
			File file = null;
			FileOutputStream f = null;
			HttpURLConnection c = null;
			
			try {

				String extStorageDirectory = getExternalFilesDir(null).getAbsolutePath();
				File folder = new File(extStorageDirectory, "imobile_data");

				// The result is ignored; the folder may already exist.
				folder.mkdir();

				file = new File(folder, "." + name);

				try {
					file.createNewFile();
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}

				f = new FileOutputStream(file);

				URL u = new URL(url);
				c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				InputStream in = c.getInputStream();

				// Copies in 1024-byte chunks until read returns -1. A read of 0 also ends the
				// loop.
				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = in.read(buffer)) > 0) {
					f.write(buffer, 0, len1);
				}
				f.close();
			}
			catch (Exception e) {
				e.printStackTrace();
				try {
					if (f != null) f.close();
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
				if (file != null) file.delete();
				return "error";
			}
			finally {
				if (c != null) c.disconnect();
			}
			return "done";
		}
		
		@Override
		protected void onPreExecute() {
			// Cancelling the spinner cancels the task, so onCancelled runs instead of onPostExecute
			// and no viewer opens.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DownloadPDF.this.cancel(true);
				}
			});
		}
		
		@Override
		protected void onCancelled(String result) {
			state = "OK";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread: the spinner is removed, then the viewer opens, or the error
			// shows and the menu is released.
			pDialog.cancel();
			if (result.equals("done")) {
				openPDF(name);
			}
			else {
				state = "OK";
				Dialog d = crearDialogoAlerta(getString(R.string.errorDescargandoEnlace));
				d.show();
			}
		}
	}
}
