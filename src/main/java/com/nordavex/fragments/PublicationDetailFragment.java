/*
 * Shows the detail page of one publication, which setPublication must supply before
 * onActivityCreated runs, and wires a download or view button plus an optional vote button.
 * onActivityCreated derives a local file name from the PDF url and checks whether that file
 * already exists. It asks the local database whether the publication has child rows and loads the
 * ids of already-voted publications from shared preferences. The download button opens the child
 * grid, downloads the PDF through DownloadPDF and then opens it, or opens the stored copy
 * directly. The vote button posts through SendVotes, which updates the vote list, the button label
 * and the stored preference; both tasks use the pDialog spinner that the click handler creates
 * just before execute.
 */
package com.nordavex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Publication;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Relies on inherited fields such as act, width, gridS, contentListener and the slide offsets,
 * which are read or set here but defined in ParentFragment.
 */
public class PublicationDetailFragment extends ParentFragment {

	/**
	 * Dereferenced at the start of onActivityCreated, so setPublication must be called first or
	 * that method throws.
	 */
	Publication publication;
	/**
	 * True when the local PDF copy is present; forced false for parent publications, and set to
	 * true after a successful download so the next tap opens the file instead.
	 */
	boolean fileExists;
	ImageLoader imageLoader;
	boolean hasChildren;
	/**
	 * Shared spinner, replaced on every click; the running task's onPreExecute and onPostExecute
	 * act on whichever dialog this field holds at that moment.
	 */
	ProgressDialog pDialog;
	/**
	 * Example: the url ".../docs/report.pdf?123" gives fileToken "report.pdf" and fileTokenNumber
	 * "123", so the local name is ".123_report.pdf"; with no '?' fileTokenNumber stays "" and the
	 * name is "._report.pdf".
	 */
	String fileToken = "";
	String fileTokenNumber = "";
	Button votar;
	SharedPreferences settings;
	/**
	 * Publication ids as strings, read from the "votedPublications" JSON array and written back
	 * after every vote request.
	 */
	ArrayList<String> votes;
	JSONArray jsonVoted;
	LinearLayout votarBorder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.publication_detail_fragment,
				container, false);
		return rootView;
	}
	
	/**
	 * Returns true when at least one row has this publication's category and a parent_id equal to
	 * its id; the ORDER BY does not change the answer because only existence is checked.
	 */
	protected boolean hasChilds(){
		boolean hasChildren = false;
		Database database =  new Database(act, "DBpublications", null, AppInfo.database_version);
		SQLiteDatabase db = database.getReadableDatabase();
		// Bind values follow the placeholder order in the query: category first, then parent_id.
		String[] parts = { Integer.toString(publication.getCategory()), Integer.toString(publication.getId())};
		if(db != null){
			Cursor cursor = db.rawQuery("SELECT * FROM publications WHERE " +
				"category = ? AND " + "parent_id" + " = ?" + " ORDER BY " + "Coalesce(pubdate, updated_at) DESC", parts);
			try{
				// moveToFirst returns false on an empty result, which becomes the return value.
				hasChildren = cursor.moveToFirst();
			}finally{
				Log.i("new","close");
				cursor.close();
			}
			db.close();
			database.close();
		}else{
			database.close();
		}
		return hasChildren;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Identifies this screen for the inherited code and for the onHiddenFragments call after
		// the slide.
		layoutId = R.id.publicationRoot;
		module = State.PUBLICATION_DETAIL;
		imageLoader=new ImageLoader(act.getApplicationContext());
		// The last path segment of the PDF url gives the local file name and its query part
		StringTokenizer tokens = new StringTokenizer(this.publication.getPdf(), "/");
		String token = "";
		while(tokens.hasMoreTokens()){
			 token = tokens.nextToken();
		}
        StringTokenizer stringTok = new StringTokenizer(token, "?");
        if(stringTok.hasMoreTokens()){
        	fileToken = stringTok.nextToken();
        }
        if(stringTok.hasMoreTokens()){
        	fileTokenNumber = stringTok.nextToken();
        }
        // DownloadPDF and its onPostExecute build this same hidden-file path, so all three must
        // change together or the existence check will miss downloaded files.
        File file = new File(this.act.getExternalFilesDir(null).getAbsolutePath() +  "/imobile_pdf/" + "." + fileTokenNumber + "_" + fileToken);
        if (publication.getParent_publication()==0) this.fileExists = file.exists(); else fileExists=false;
        
		this.hasChildren = hasChilds();
		
		this.settings = PreferenceManager.getDefaultSharedPreferences(this.act);
		// The "[]" default gives an empty list on first run; a parse error is only logged, leaving
		// votes empty if the string is not a JSON array.
		String jsonVotes = this.settings.getString("votedPublications","[]");
		votes = new ArrayList<String>();
		try {
			JSONArray jArray = new JSONArray(jsonVotes);
			for (int i=0; i<jArray.length(); i++) {
			    votes.add(jArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RelativeLayout root = (RelativeLayout) act.findViewById(R.id.publicationRoot);
		root.getLayoutParams().width = width;
		// The panel fills the inherited width and is 50dp shorter than gridS.
		root.getLayoutParams().height = (int) (this.gridS - Utils.convertDpToPixel(50, this.getActivity()));
		TextView title = (TextView) act.findViewById(R.id.publicationTitle);
		TextView description = (TextView) act.findViewById(R.id.publicationDescription);
		TextView authors = (TextView) act.findViewById(R.id.publicationAuthors);
		TextView pags = (TextView) act.findViewById(R.id.publicacionPaginas);
		TextView idioma = (TextView) act.findViewById(R.id.publicacionIdioma);
		TextView publicado = (TextView) act.findViewById(R.id.publicacionPublicado);
		TextView autores = (TextView) act.findViewById(R.id.publicacionAutors);

		LinearLayout descargarBorder = (LinearLayout) act.findViewById(R.id.descargarBorder);
		votarBorder = (LinearLayout) act.findViewById(R.id.votarBorder);
		descargarBorder.setBackgroundColor(AppInfo.navbar_bgcolor);
		votarBorder.setBackgroundColor(AppInfo.navbar_bgcolor);

		Button descargar = (Button) act.findViewById(R.id.descargar);
		votar = (Button) act.findViewById(R.id.votarPoster);
		descargar.setTextColor(AppInfo.navbar_bgcolor);
		votar.setTextColor(Color.WHITE);
		
		descargar.setBackgroundColor(Color.WHITE);
		votar.setBackgroundColor(AppInfo.navbar_bgcolor);

		votar.setText(getString(R.string.votarPoster));
		
		// Voting exists only when the app runs under this one package name; elsewhere the button
		// is removed from the layout.
		if (act.getPackageName().equals("com.camfic")) {
			votar.setVisibility(View.VISIBLE);
			if (votes.contains(Integer.toString(this.publication.getId())))
				votar.setText(act.getString(R.string.noVotarPoster));
			else
				votar.setText(act.getString(R.string.votarPoster));
			
			votar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String action;
					// The action toggles: a publication already in votes sends "/remove", any
					// other sends "/add".
					if (votes.contains(Integer.toString(publication.getId()))) action="/remove";
					else action="/add";
					// Unlike the download path, this spinner is only shown in
					// SendVotes.onPreExecute.
					pDialog = new ProgressDialog(act);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setMessage(act.getString(R.string.procesando));
					pDialog.setCancelable(true);
					String[] args = new String[1];
					// For publication 42 that is not yet voted, the url is apiendpoint +
					// "votes/publication/42/add".
					args[0] = AppInfo.apiendpoint + "votes/publication/" + Integer.toString(publication.getId()) + action;
					
					new SendVotes().execute(args);
				}
			});
		}
		else votar.setVisibility(View.GONE);
		
		
		// Label priority: parent publications first, then the voting build, then whether the file
		// is already stored.
		if (this.publication.getParent_publication() ==1) descargar.setText(this.act.getString(R.string.verContenido));
		else if (act.getPackageName().equals("com.camfic")) descargar.setText(act.getString(R.string.veurePoster));
		else if (this.fileExists) descargar.setText(this.act.getString(R.string.ver));
		else descargar.setText(this.act.getString(R.string.descargar));
		
		descargar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Uses hasChildren as computed in onActivityCreated; child rows added later are
				// not seen until the fragment is recreated.
				if (publication.getParent_publication() == 1) {
					if(hasChildren){
						contentListener.goPublicationGrid(act.title, publication.getId(), publication.getCategory());
						contentListener.removeSingleElementGrid();
					}else{
						Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.noHayPublicaciones));
						d.show();
					}
				} else {
					// Missing file: show the spinner first, then start the download, whose
					// onPreExecute attaches the cancel listener to this dialog.
					if(!fileExists){
						pDialog = new ProgressDialog(act);
						pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pDialog.setMessage(act.getString(R.string.procesando));
						pDialog.setCancelable(true);
						pDialog.show();
						String[] args = new String[0];
						new DownloadPDF().execute(args);
					}else{
						MimeTypeMap map = MimeTypeMap.getSingleton();
				        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
				        String type = map.getMimeTypeFromExtension(ext);

				        // Falls back to PDF when the file name has no known extension.
				        if (type == null) type = "application/pdf";
				        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				        Uri data = Uri.fromFile(file);

				        intent.setDataAndType(data, type);
						try {
	                        startActivity(intent);
	                    }catch (ActivityNotFoundException ex){
	                    	Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF));
	        				d.show();
	                    }
					}
				}
			}
		});
		
		title.setText(this.publication.getName());
		// An empty summary hides the label, the divider line and the text together so no blank
		// section remains.
		if(!this.publication.getSummary().equals("")){
			description.setText(this.publication.getSummary());	
		}else{
			this.act.findViewById(R.id.descriptionLabel).setVisibility(View.GONE);
			this.act.findViewById(R.id.lineDescription).setVisibility(View.GONE);
			description.setVisibility(View.GONE);
		}
		
		authors.setText(this.publication.getAuthors());

		pags.setText(Integer.toString(this.publication.getPages()));
		idioma.setText(this.publication.getLang());
		// A null publication date hides both the date and its label.
		if(this.publication.getPubdate() != null){
			publicado.setVisibility(View.VISIBLE);
			publicado.setText(CalendarUtils.getFormattedDate(this.publication.getPubdate(), this.act));
			((TextView)act.findViewById(R.id.publicadoLabel)).setVisibility(View.VISIBLE);
		}else{
			publicado.setVisibility(View.GONE);
			((TextView)act.findViewById(R.id.publicadoLabel)).setVisibility(View.GONE);
		}
		if(!this.publication.getPicture().equals("")){
			imageLoader.DisplayImage(this.publication.getPicture(), act, (ImageView)act.findViewById(R.id.publicationImage));
		}
		
		// Only screens under 600dp smallest width slide the panel in from the right, from width to
		// 0; wider screens show it in place.
		if(GridFragment.config.smallestScreenWidthDp < 600){
			this.fromX = width;
			this.toX = 0;
	        this.toY = 0;
	        this.fromY = 0;
			if(act.doAnimations){
				TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
		        slide.setDuration(AppInfo.animation_duration);
		        // Keeps the panel at its end position after the animation finishes.
		        slide.setFillAfter(true);
		        root.startAnimation(slide);
		
		        slide.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) { }
					
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Runs only when an animation actually ran, so onHiddenFragments is not
						// called when animations are off or the screen is wide.
						contentListener.onHiddenFragments(module, true);
					}
				});
			}
		}
		// In the voting build every metadata field and label is hidden; the creator is written
		// into the authors field even though it stays hidden.
		if (act.getPackageName().equals("com.camfic")) {
			votarBorder.setVisibility(View.VISIBLE);
			idioma.setVisibility(View.GONE);
			pags.setVisibility(View.GONE);
			publicado.setVisibility(View.GONE);
			autores.setVisibility(View.GONE);
			autores.setText(publication.getCreator());
			(act.findViewById(R.id.idiomaLabel)).setVisibility(View.GONE);
			(act.findViewById(R.id.paginasLabel)).setVisibility(View.GONE);
			(act.findViewById(R.id.publicadoLabel)).setVisibility(View.GONE);
			(act.findViewById(R.id.autoresLabel)).setVisibility(View.GONE);
		} else {
			votarBorder.setVisibility(View.GONE);
			// Parent publications with children hide language, pages and date, since those
			// describe a single document.
			if (this.hasChildren) {
				idioma.setVisibility(View.GONE);
				pags.setVisibility(View.GONE);
				publicado.setVisibility(View.GONE);
				(act.findViewById(R.id.idiomaLabel)).setVisibility(View.GONE);
				(act.findViewById(R.id.paginasLabel)).setVisibility(View.GONE);
				(act.findViewById(R.id.publicadoLabel)).setVisibility(View.GONE);
			}
		}
	}
	
	public void setPublication(Publication p){
		publication = p;
	}
	
	@Override
	protected Dialog crearDialogoAlerta(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(error)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   dialog.cancel();
                   }
               });
        return builder.create();
    }
	
	/**
	 * Downloads the PDF into the hidden local file on a background thread, then opens it with a
	 * viewer.
	 */
	private class DownloadPDF extends AsyncTask<String, Integer, String>{
		 
        @Override
        protected String doInBackground(String... params) {
        	String url = publication.getPdf();
        int count;
        File file = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
        	String extStorageDirectory = act.getExternalFilesDir(null).getAbsolutePath();
            File folder = new File(extStorageDirectory, "imobile_pdf");
            // mkdir returns false when the folder already exists, and that result is ignored.
            folder.mkdir();
            file = new File(folder, "." + fileTokenNumber + "_" + fileToken);
            try {
            	file.createNewFile();
            } catch (IOException e1) {
            	e1.printStackTrace();
            }
            // The file is opened for writing before the connection, so any later failure reaches
            // the catch, which deletes the partial file.
            output = new FileOutputStream(file);

        	URL address = new URL(url);
        	connection = (HttpURLConnection) address.openConnection();
        	connection.setRequestMethod("GET");
        	connection.connect();

            InputStream input = connection.getInputStream();
 
            // Copies in 1 KB chunks until read reports the end of the stream.
            byte data[] = new byte[1024];
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }
 
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
            	if (output != null) output.close();
            } catch (IOException e1) {
            	e1.printStackTrace();
            }
            // A failed download leaves no file, so the next tap downloads it again.
            if (file != null) file.delete();
            return "error";
        } finally {
        	// Runs on both the success and the error path, so the connection is always released.
        	if (connection != null) connection.disconnect();
        }
        return "done";
        }
 
        @Override
        protected void onPreExecute() {
        	// Cancelling the spinner cancels the task, so onPostExecute does not open the viewer.
        	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        		@Override
        		public void onCancel(DialogInterface arg0) {
        			DownloadPDF.this.cancel(true);
        		}
        	});
        }
 
        protected void onPostExecute(String result){
        	if(pDialog!=null)
        		pDialog.cancel();
        	// Any result other than "done" shows the download error and skips opening a viewer.
        	if (!result.equals("done")) {
        		Dialog d = crearDialogoAlerta(act.getString(R.string.errorDescargandoEnlace));
        		d.show();
        		return;
        	}
        	// Same path as built in onActivityCreated and doInBackground.
        	File f = new File(act.getExternalFilesDir(null).getAbsolutePath() +  "/imobile_pdf/" + "." + fileTokenNumber + "_" + fileToken);
        	MimeTypeMap map = MimeTypeMap.getSingleton();
	        String ext = MimeTypeMap.getFileExtensionFromUrl(f.getName());
	        String type = map.getMimeTypeFromExtension(ext);
	        if (type == null)
	            type = "application/pdf";
	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	        Uri data = Uri.fromFile(f);
	        intent.setDataAndType(data, type);
		    // Outside the voting build the label changes to the view text; there the button keeps
		    // its poster label.
		    fileExists = true;
		    if (!act.getPackageName().equals("com.camfic")) {
		        Button descargar = (Button) act.findViewById(R.id.descargar);
		        descargar.setText(act.getString(R.string.ver));
		    }
		    try {
	            startActivity(intent);
	        }catch (ActivityNotFoundException ex){
	        	Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF));
				d.show();
	        }
        }
	}


	/**
	 * Posts a vote add or remove to the url given as its only argument and applies the outcome to
	 * the button and the stored votes.
	 */
	private class SendVotes extends AsyncTask<String, Integer, String> {

		String url = "";
	    @Override
	    protected String doInBackground(String... params) {
	    	// Kept so onPostExecute can tell add from remove by the url suffix.
	    	url = params[0];
	    	ArrayList<com.nordavex.utils.Pair> listParam = new ArrayList<com.nordavex.utils.Pair>();
	    	
	    	String result = Utils.doHttpRequest(0, listParam, params[0], "POST", false);
	    	return result;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	pDialog.cancel();
	        
	        // An empty or "401" response means the request failed. Any other response is treated
	        // as success.
	        if (!result.equals("") && !result.equals("401")) {
	        	// Only the suffix decides which list change and message apply.
	        	if (url.endsWith("add")) {
	        	   votes.add(Integer.toString(publication.getId()));
	        	   votar.setText(act.getString(R.string.noVotarPoster));
	        	   Dialog d = crearDialogoInfo(act.getString(R.string.votoEnviado));
	        	   d.show();
	        	}
	        	else if (url.endsWith("remove")) {
	        		votes.remove(Integer.toString(publication.getId()));
		        	votar.setText(act.getString(R.string.votarPoster));
		        	Dialog d = crearDialogoInfo(act.getString(R.string.votoBorrado));
		        	d.show();
	        	}
	        } else {
	        	if (result.equals("401")) {
	        	   Dialog d = crearDialogoAlerta(act.getString(R.string.foraTermini));
	        	   d.show();
	        	}
	        	else {
	        		Dialog d = crearDialogoAlerta(act.getString(R.string.errorVoto));
		        	d.show();
	        	}
	        }	        
	        // Runs after every response; on failure votes is unchanged, so the same list is stored
	        // again.
	        SharedPreferences.Editor editor = settings.edit();
	        JSONArray jsonArray = new JSONArray(votes);
	        editor.putString("votedPublications", jsonArray.toString());
	        editor.commit();
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            
	        	@Override
	            public void onCancel(DialogInterface arg0) {
	            	SendVotes.this.cancel(true);
	            }
	        });
	        pDialog.setProgress(0);
	        // The dialog is shown here because the vote click handler only creates it.
	        pDialog.show();
		}
	}
	
	public Publication getPublication(){
		return this.publication;
	}
}
