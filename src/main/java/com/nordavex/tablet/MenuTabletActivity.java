/*
 * Routes a tapped menu entry to the screen for its module and shows an empty-content message when
 * a child screen reports it has nothing to display. goModule runs only while the shared state is
 * "OK", switches it to PROGRESS and resets it to "OK" on each path that ends without starting a
 * screen. Most modules become an intent started for a result under a per-module request code. PDF
 * entries are opened from a cached copy or fetched first by DownloadPDF, while offline web entries
 * go through an asynchronous JSON request.
 */
package com.nordavex.tablet;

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

import com.nordavex.R;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.State;
import com.nordavex.data.User;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.StringTokenizer;

public class MenuTabletActivity extends MainTabletActivity {

    /**
     * Set from the cache check in the PDF branch of goModule and set to true by openPDF.
     */
    boolean fileExists = false;

    @Override
    public void goModule(String module, int section, String key, String title, String access, String navcontrols, String fileName){

        // Taps that arrive while another navigation is under way are ignored until state is back
        // to "OK".
        if(state.equals("OK")){
            Utils.closeKeyboard(this);

            if(module!=null){
                state=State.PROGRESS;
                Intent i = null;
                // Default request code, kept by modules that set no code of their own
                // ("contactform", "secondarymenu", "imc").
                int codeRequest = 1111;
                boolean hideHBanner=true;

                // Any access value other than "public" requires a stored user email, so an
                // anonymous user gets the login-required dialog instead of the module.
                if(!access.equals("public") && User.getEmail(this)==null){
                    state="OK";
                    Dialog d = crearDialogoInfo(getResources().getString(R.string.loginObligatorio));
                    d.show();
                }
                else{
                    if(module.equals("events")){
                        i = new Intent(this, EventsGridTabletActivity.class);
                        codeRequest= AppInfo.EventsCode;
                        i.putExtra("type",navcontrols);
                    }
                    else if(module.equals("links")){
                        i = new Intent(this, LinksGridTabletActivity.class);
                        codeRequest= AppInfo.LinksCode;
                        i.putExtra("navcontrols", navcontrols);
                    }
                    else if(module.equals("contactform")){
                        i = new Intent(this, FormTabletActivity.class);
                    }
                    else if(module.equals("mycommunity")){

                        // When the app's package name matches this fixed value, the community
                        // module only shows a coming-soon dialog and no intent is built, so the
                        // generic branch below resets state.
                        if(act.getPackageName().equals("com.secma")) {
                            crearDialogoInfo(getResources().getString(R.string.seccionProximamente)).show();
                        }else {
                            i = new Intent(this, ComunidadTabletActivity.class);
                            codeRequest = AppInfo.ComunidadCode;
                        }
                    }
                    else if(module.equals("news")){
                        // A non-empty key names one news channel and opens that channel's list; an
                        // empty key opens the general news grid.
                        if(!key.equals("")){
                            i = new Intent(this, NewsChannelTabletActivity.class);
                        }
                        else{
                            i = new Intent(this, NoticiasGridTabletActivity.class);
                        }
                        codeRequest= AppInfo.NewsCode;
                    }
                    else if(module.equals("library")){
                        i = new Intent(this, BibliotecaGridTabletActivity.class);
                        codeRequest= AppInfo.LibraryCode;
                    }
                    else if(module.equals("secondarymenu")){
                        i = new Intent(this, SecondaryMenuTabletActivity.class);
                        hideHBanner=false;
                    }
                    else if(module.equals("myorglocations")){
                        i = new Intent(this, DatosSociedadTabletActivity.class);
                        codeRequest=AppInfo.OrgLocationsCode;
                    }
                    else if(module.equals("notifications")){
                        i = new Intent(this, NotificacionesTabletActivity.class);
                        codeRequest=AppInfo.NotificationsCode;
                    }
                    else if(module.equals("webviewer")){
                        i = new Intent(this, WebViewerTabletActivity.class);
                        codeRequest=AppInfo.WebViewerCode;
                        i.putExtra("navcontrols", navcontrols);
                    }
                    else if(module.equals("gallery")){
                        i = new Intent(this, GalleryGridTabletActivity.class);
                        codeRequest=AppInfo.GalleryCode;
                    }
                    else if(module.equals("addressbook")){
                        i = new Intent(this, DirectorioGridTabletActivity.class);
                        codeRequest=AppInfo.DirectoryCode;
                    }
                    else if(module.equals("chat")){
                        i = new Intent(this, SplashChatActivity.class);
                        codeRequest= AppInfo.ChatCode;
                    }
                    else if(module.equals("imc")){
                        i = new Intent(this, IMCTabletActivity.class);
                    }

                    // Applies to every module except "secondarymenu", including modules that match
                    // no branch above: the banner timer is zeroed and the leave time is stamped
                    // with the current clock.
                    if(hideHBanner){
                        SharedPreferences preferences = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("hbanner_ms",0);
                        editor.putLong("hbanner_out", Calendar.getInstance().getTimeInMillis());
                        editor.commit();
                    }

                    // The PDF, offline web and channel branches below do their own launching;
                    // everything else falls through to the generic branch at the end.
                    if(module.equals("pdfviewer")) {
                        Database database = new Database(act, "DBlinks", null, AppInfo.database_version);
                        SQLiteDatabase db = database.getReadableDatabase();
                        if(db!=null){
                            String[] args = new String[]{key};
                            Cursor c = db.rawQuery("SELECT url FROM links WHERE key = ?",args);
                            try {
                                if (c.moveToFirst()) {
                                    String url = c.getString(0);
                                    String name = "";
                                    StringTokenizer st = new StringTokenizer(url,"/");
                                    while (st.hasMoreTokens()) {
                                        name = st.nextToken();
                                    }
                                    // The cached copy lives in the app's external files folder
                                    // under imobile_data with a leading dot, e.g. ".a.pdf", the
                                    // same path DownloadPDF writes and openPDF reads.
                                    File file = new File( getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/" + "." + name);
                                    fileExists = file.exists();
                                    if(!fileExists){
                                        pDialog = new ProgressDialog(act);
                                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        pDialog.setMessage(act.getString(R.string.procesando));
                                        pDialog.setCancelable(true);
                                        pDialog.show();
                                        String[] argsPDF = {url, name};
                                        // The download runs in the background; state stays
                                        // PROGRESS until DownloadPDF finishes, fails or is
                                        // cancelled.
                                        new DownloadPDF().execute(argsPDF);
                                    }else {
                                        openPDF(name);
                                    }
                                } else {
                                    // No link row for this key, so nothing opens and the menu is
                                    // released.
                                    state = "OK";
                                }
                            } finally {
                                c.close();
                            }
                            db.close();
                            database.close();
                        }
                    }
                    else if(module.equals("weboffline")) {
                        // The selection is kept in fields because the JSON response arrives after
                        // this method has returned.
                        keySelected = key;
                        navControlsSelected = navcontrols;
                        titleSelected = title;
                        fileSelected = fileName;

                        pDialog = new ProgressDialog(act);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pDialog.setMessage(act.getString(R.string.procesando));
                        pDialog.setCancelable(true);
                        pDialog.show();
                        // The endpoint is built from the key, e.g. key "abc" requests apiendpoint
                        // + "weboffline/abc.json".
                        String url = AppInfo.apiendpoint + "weboffline/"+key+".json";
                        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
                        JSONRequest.getSharedInstance().webOfflineRequest(getApplicationContext(), this, url);
                    }
                    else if(module.equals("news") && !key.equals("")) {
                        String[] args = new String[]{key};
                        Database database = new Database(act, "DBchannels", null, AppInfo.database_version);
                        SQLiteDatabase db = database.getReadableDatabase();
                        if (db != null) {
                            Cursor c = db.rawQuery("SELECT show_extended_post,show_original_url FROM channels WHERE id = ?", args);
                            if (c.moveToFirst()) {
                                // The key must be numeric here, since it is parsed as the channel
                                // id; the channel's two flags come from the stored row rather than
                                // from the caller.
                                i.putExtra("identifier", Integer.parseInt(key));
                                i.putExtra("extended", c.getInt(0));
                                i.putExtra("original", c.getInt(1));
                                i.putExtra("title", title);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                c.close();
                                db.close();
                                database.close();
                                startActivityForResult(i,codeRequest);
                                overridePendingTransition(0, 0);
                            } else {
                                state = "OK";
                            }
                            c.close();
                            db.close();
                        }
                        database.close();
                    }
                    else{
                        // i stays null for modules that match no branch and for the coming-soon
                        // case, which only release the menu.
                        if (i != null){

                            boolean onlineWeb = true;
                            // Only the web viewer needs a live connection; with no active
                            // connected network it shows a dialog and launches nothing.
                            if(module.equals("webviewer")) {
                                        ConnectivityManager connMgr = (ConnectivityManager)
                                        getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                if (networkInfo == null || !networkInfo.isConnected()) {
                                    Dialog d = crearDialogoInfo(getResources().getString(R.string.noNetwork));
                                    d.show();
                                    state = "OK";
                                    onlineWeb=false;
                                }
                            }

                            if(onlineWeb) {
                                        // Every generic screen receives the same five extras plus
                                        // the no-animation flag, and is started for a result so
                                        // onActivityResult can react to its return code.
                                        i.putExtra("key", key);
                                        i.putExtra("section", section);
                                        i.putExtra("module", module);
                                        i.putExtra("title", title);
                                        i.putExtra("origin", origin);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivityForResult(i, codeRequest);
                                        overridePendingTransition(0, 0);
                            }
                        }
                        else{
                            state = "OK";
                        }
                    }
                }
            }
        }
    }

    /**
     * Child activities return 9999 when they have nothing to show, and the request code selects
     * which empty message appears. A community request with result 4321 opens the community
     * screen again under the same code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The reopened community screen gets this activity's own title and origin, with empty key
        // and section.
        if(requestCode == AppInfo.ComunidadCode && resultCode==4321){
            Intent i = new Intent(this, ComunidadTabletActivity.class);
            i.putExtra("key", "");
            i.putExtra("section", "");
            i.putExtra("module", "mycommunity");
            i.putExtra("title", title);
            i.putExtra("origin", origin);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(i, AppInfo.ComunidadCode);
        }

        // Request codes with no branch here, such as the default 1111, get no message.
        if(resultCode == 9999){
            if(requestCode == AppInfo.ComunidadCode){
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayComunidades));
                d.show();
            } else if (requestCode == AppInfo.NewsCode) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayNoticias));
                d.show();
            } else if (requestCode == AppInfo.LibraryCode) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones));
                d.show();
            } else if (requestCode == AppInfo.EventsCode) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEventos));
                d.show();
            } else if (requestCode == AppInfo.OrgLocationsCode) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayInfo));
                d.show();
            } else if (requestCode == AppInfo.NotificationsCode) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayNotificaciones));
                d.show();
            } else if (requestCode == AppInfo.WebViewerCode || requestCode == AppInfo.WebOfflineCode) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEnlace));
                d.show();
            } else if (requestCode == AppInfo.LinksCode) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEnlaces));
                d.show();
            } else  if (requestCode == AppInfo.GalleryCode) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayAlbums));
                d.show();
            } else  if (requestCode == AppInfo.DirectoryCode) {
                Log.i("new", AppInfo.DirectoryCode + "!");
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayDirectorio));
                d.show();
            }


        }
    }


    /**
     * Downloads the URL into the hidden cache file, then opens it on the UI thread. params[0] is
     * the URL and params[1] is the file name. A failed download deletes the file, so a later tap
     * downloads it again.
     */
    private class DownloadPDF extends AsyncTask<String, Integer, String> {
        /**
         * Kept in a field so onPostExecute can open the same file that doInBackground wrote.
         */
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
                // mkdir only creates the folder when it is missing; an existing folder is left as
                // it is.
                folder.mkdir();
                file = new File(folder, "." + name);
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                f = new FileOutputStream(file);
                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");

                c.connect();

                InputStream in = c.getInputStream();

                // Copies the response body in 1024-byte chunks until read reports no more data.
                final byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = in.read(buffer)) > 0) {
                    f.write(buffer, 0, len1);
                }
                f.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (f != null) f.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (file != null) file.delete();
                return "error";
            } finally {
                // The connection is closed on both the success and the error path.
                if (c != null) c.disconnect();
            }

            // Only a whole file returns "done", so onPostExecute opens it.
            return "done";
        }

        @Override
        protected void onPreExecute() {
            // Cancelling the spinner cancels the task: onCancelled runs instead of onPostExecute,
            // so no viewer opens.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DownloadPDF.this.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled(String result) {
            // Releases the menu so the next tap is accepted again; the spinner has already been
            // dismissed by the user's cancel.
            state = "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the spinner shown in goModule before the viewer opens or the error shows.
            pDialog.cancel();
            if (result.equals("done")) {
                openPDF(name);
            } else {
                state = "OK";
                Dialog d = crearDialogoAlerta(getString(R.string.errorDescargandoEnlace));
                d.show();
            }
        }
    }


    /**
     * Builds a view intent for the cached file and hands it to whichever app handles its type.
     */
    private void openPDF(String name){
        // Reset first because the viewer is started without a result, so nothing else would return
        // the menu to idle.
        state="OK";
        File file = new File( getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/" + "." + name);

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

        // Falls back to PDF when no type can be derived from the file name's extension.
        if(mimeType==null){
            mimeType = "application/pdf";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, mimeType);
        fileExists = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF));
            d.show();
        }
    }


}
