/*
 * Shows one event's details in a scrolling panel that slides into view, and lets the user toggle a
 * vote on that event. onActivityCreated sets the slide offsets from the screen width, loads the
 * detail-button styling from the bundled configuration into AppInfo, then calls buildLayout to
 * size the panel, wire the vote button and start the animation. showDetail fills every view from
 * the Event and reloads the voted ids from the default SharedPreferences into votes. A vote click
 * posts to an add or remove URL through SendVotes, whose onPostExecute updates votes and the
 * button label and saves the list under "votedEvents". The fields e, votes, votar, settings and
 * pDialog are shared across these steps, so showDetail must run before a vote is sent.
 */
package com.nordavex.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Event;
import com.nordavex.data.EventDetailButton;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailFragment extends ParentFragment {
	/**
	 * The event on display, set by setEvent or showDetail; click handlers and SendVotes read it
	 * when they run, so they act on whichever event is current at that moment.
	 */
	Event e;
	ImageLoader imageLoader;
	/**
	 * When this equals AppInfo.eventTypeDays, showDetail shows only hours and hides the date,
	 * registration, format and location rows; null counts as a normal event.
	 */
	String event_type;
	JSONArray jsonVoted;
	Button votar;
	SharedPreferences settings;
	/**
	 * Ids of events voted from this device, as decimal strings, loaded from and saved to the
	 * "votedEvents" preference as a JSON array of strings.
	 */
	ArrayList<String> votes;
	/**
	 * Created anew on each vote click; SendVotes shows it and its cancel listener cancels the
	 * running task.
	 */
	ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_detail_fragment, container, false);
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = new ImageLoader(act.getApplicationContext());
		layoutId = R.id.eventdetail;
		// On screens at least 600 dp wide the panel starts shifted right by two thirds of the
		// width and slides to 0; for example, width 1200 gives fromX 800. Narrow screens start a
		// full width to the right.
		if (GridFragment.config.smallestScreenWidthDp >= 600){
			fromX = width - width/3;
			toX = 0;
			toY = 0;
			fromY = 0;
		}else
		{
			fromX = width;
			toX = 0;
			toY = 0;
			fromY = 0;
		}
		
		module = "";
		// parseConfig must run before buildLayout, because on narrow screens buildLayout calls
		// showDetail, which reads the AppInfo button styles.
		String config = Utils.loadJSONFromAsset(getActivity(),AppInfo.configuration); 
		parseConfig(config);

		buildLayout();
	}
	
	/**
	 * Expects an "eventdetail_buttons" object holding "email", "web" and "program" entries. On a
	 * missing key or malformed JSON the trace is printed, and buttons built before the failure
	 * stay replaced while the rest keep their earlier values.
	 */
	private void parseConfig(String config){	
		try {
			JSONObject json = new JSONObject(config);
			JSONObject buttons = json.getJSONObject("eventdetail_buttons");
			
			AppInfo.emailButton = new EventDetailButton(buttons.getJSONObject("email"), getActivity());
			AppInfo.webButton = new EventDetailButton(buttons.getJSONObject("web"), getActivity());
			AppInfo.programButton = new EventDetailButton(buttons.getJSONObject("program"), getActivity());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On wide screens the panel is two thirds of the width, gridS minus 50 dp tall, with a left
	 * margin of width/3 so it sits beside the grid; nothing is filled here. On narrow screens it
	 * fills the width and calls showDetail(e) at once, so setEvent must come first.
	 */
	private void buildLayout(){

		ScrollView ll = (ScrollView) act.findViewById(R.id.eventdetail);
		if (GridFragment.config.smallestScreenWidthDp >= 600){
			ll.getLayoutParams().width = width - width/3;
			ll.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, getActivity()));
			
			RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) ll.getLayoutParams();
			paramsL.setMargins(width/3, 0, 0, 0);
		}else{
			ll.getLayoutParams().width = width;
			showDetail(e);
		}
		
		LinearLayout votarBorder = (LinearLayout) act.findViewById(R.id.votarEventBorder);
		votarBorder.setBackgroundColor(AppInfo.navbar_bgcolor);
		// The vote border and button appear only when the running package name equals one fixed
		// value; otherwise both are hidden and no click listener is attached.
		if (act.getPackageName().equals("com.camfic")){
			votarBorder.setVisibility(View.VISIBLE);
			
			act.findViewById(R.id.onlyCamfic).setVisibility(View.GONE);
		}else{
			votarBorder.setVisibility(View.GONE);
			
			act.findViewById(R.id.onlyCamfic).setVisibility(View.GONE);
		}
		
		votar = (Button) act.findViewById(R.id.votarEvent);
		votar.setTextColor(Color.WHITE);
		votar.setBackgroundColor(AppInfo.navbar_bgcolor);
		
		if (act.getPackageName().equals("com.camfic")){
			votar.setVisibility(View.VISIBLE);
			
			votar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggle the vote depending on whether this event was already voted
					String action = "";
					// Ids are compared as strings: event 42 already in votes gives the URL
					// apiendpoint + "votes/event/42/remove", and otherwise ".../42/add".
					if (votes.contains(Integer.toString(e.getId()))){
						action = "/remove";
					}else{
						action = "/add";
					}
					
					// Must be assigned before execute, because SendVotes.onPreExecute attaches the
					// cancel listener to this dialog and shows it.
					pDialog = new ProgressDialog(act);
    				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    				pDialog.setMessage(act.getString(R.string.procesando));
    				pDialog.setCancelable(true);
    				
					String[] args = new String[1];
		            args[0] = AppInfo.apiendpoint+"votes/event/"+Integer.toString(e.getId())+action;

		            new SendVotes().execute(args);
					
				}
			});
		}else{
			votar.setVisibility(View.GONE);
		}
	
		if (act.doAnimations){
		      TranslateAnimation slide2 = new TranslateAnimation(fromX, toX, fromY, toY);
		      slide2.setDuration(AppInfo.animation_duration);
		      // Fill-after keeps the panel at its end position; without it the view would return
		      // to the fromX offset when the animation ends.
		      slide2.setFillAfter(true);
		      ll.startAnimation(slide2);
		      slide2.setAnimationListener(new Animation.AnimationListener() {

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
	 * Posts to the one URL it is given, with an empty parameter list. The url is kept so
	 * onPostExecute, on the UI thread, can tell add from remove by its suffix.
	 */
	private class SendVotes extends AsyncTask<String, Integer, String> {
		  String url = "";
		  @Override
		  protected String doInBackground(String... params) {
			  url = params[0];
			  ArrayList<Pair> listParam = new ArrayList<Pair>();
				String result = Utils.doHttpRequest(0, listParam, params[0],"POST",false);
				return result;
		  }

		  @Override
		  protected void onPostExecute(String result) {
			  pDialog.cancel();
			  Log.i("new",result);
			  // A non-empty response other than "401" counts as success; only then does the local vote
			  // list change.
			  if (!result.equals("") && !result.equals("401")){
				  
				  // On success the suffix picks the change: "add" stores the id and switches the
				  // label to its un-vote text, while "remove" drops it and restores the vote text,
				  // each with an info dialog.
				  if (url.endsWith("add")){
					  votes.add(Integer.toString(e.getId()));
					  votar.setText(act.getString(R.string.noVotarPoster));
					  Dialog d = crearDialogoInfo(act.getString(R.string.votoEnviado));
					  d.show();
				  }else if (url.endsWith("remove")){
					  votes.remove(Integer.toString(e.getId()));
					  votar.setText(act.getString(R.string.votarPoster));
					  Dialog d = crearDialogoInfo(act.getString(R.string.votoBorrado));
					  d.show();
				  }
				  
			  }else{
				  // "401" shows the out-of-term alert; an empty response shows the generic vote
				  // error. In both cases votes is left unchanged.
				  if (result.equals("401")){ 
						 Dialog d = crearDialogoAlerta(act.getString(R.string.foraTermini));
						 d.show();
			      }else{
			    	  Dialog d = crearDialogoAlerta(act.getString(R.string.errorVoto));
			    	  d.show();
			      }
			  }
			  // Persist the voted event ids
			  SharedPreferences.Editor editor = settings.edit();
			  
			  // A local array, separate from the jsonVoted field; it is built and saved after
			  // every response, so a failure just stores the same list again, for example
			  // ["42","7"].
			  JSONArray jsonVoted = new JSONArray(votes);
			  
			  String jsonString = jsonVoted.toString(); //get the JSON Array as String.
			  editor.putString("votedEvents", jsonString);
			  // commit writes synchronously on the UI thread before onPostExecute returns.
			  editor.commit(); 
		  }

		  @Override
		  protected void onPreExecute() {
			  
			// onPreExecute runs on the UI thread; cancelling the dialog cancels the task, so
			// AsyncTask skips onPostExecute, and neither the list nor the preference changes.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    		  	
	    		  @Override
	    		  public void onCancel(DialogInterface dialog) {
	    			  SendVotes.this.cancel(true);  
	    		  }
		    	});
	               
		    	pDialog.setProgress(0);
		    	pDialog.show(); 
		  }
	}

	
	/**
	 * Opens the URL with ACTION_VIEW; when no installed app can handle it, an alert is shown
	 * instead of the error propagating.
	 */
	private void showWebSite(String url){
		try{
			Intent webIntent = new Intent(Intent.ACTION_VIEW); 
			webIntent.setData(Uri.parse(url));
			startActivity(webIntent);
			
		}catch(ActivityNotFoundException e){
			Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
			d.show();
		}	
	}

	/**
	 * Replaces e and looks up every view again on each call. Each optional row is set visible or
	 * gone on every call, so nothing from a previously shown event lingers.
	 */
	public void showDetail(Event event) {
		e = event;
		LinearLayout detailEventLayout = (LinearLayout) act.findViewById(R.id.detailEventLayout);
		TextView detailTitle = (TextView) act.findViewById(R.id.detailTitle);
		TextView detailContent = (TextView) act.findViewById(R.id.detailContent);
		TextView detailDates = (TextView) act.findViewById(R.id.detailDates);
		TextView detailLocation = (TextView) act.findViewById(R.id.detailLocalization);
		TextView detailCancelled = (TextView) act.findViewById(R.id.detailCancelado);
		
		TextView eventPrecio = (TextView) act.findViewById(R.id.eventPrecio);
		TextView eventRegistro = (TextView) act.findViewById(R.id.eventRegistro);
		TextView eventFormato = (TextView) act.findViewById(R.id.eventFormato);
		TextView eventLocation = (TextView) act.findViewById(R.id.eventLocalizacion);
		TextView eventHoraInicio = (TextView) act.findViewById(R.id.eventHoraInicio);
		TextView eventFechaInicio = (TextView) act.findViewById(R.id.eventFechaInicio);
		TextView eventHoraFin = (TextView) act.findViewById(R.id.eventHoraFin);
		TextView eventFechaFin = (TextView) act.findViewById(R.id.eventFechaFin);
		
		TextView priceLabel = (TextView) act.findViewById(R.id.priceLabel);
		TextView locationLabel = (TextView) act.findViewById(R.id.localizationLabel);
		TextView fechaInicioLabel = (TextView) act.findViewById(R.id.fechaInicioLabel);
		TextView horaInicioLabel = (TextView) act.findViewById(R.id.horaInicioLabel);
		TextView fechaFinLabel = (TextView) act.findViewById(R.id.fechaFinLabel);
		TextView horaFinLabel = (TextView) act.findViewById(R.id.horaFinLabel);
		
		TextView detailHoraInicioCamfic = (TextView) act.findViewById(R.id.eventHoraInicioCamfic);
		TextView detailUbication = (TextView) act.findViewById(R.id.eventUbication);
		TextView detailCreator = (TextView) act.findViewById(R.id.eventCreator);

		TextView emailText = (TextView) act.findViewById(R.id.textEmail);
		TextView webText = (TextView) act.findViewById(R.id.textWeb);
		TextView programText = (TextView) act.findViewById(R.id.textProgram);
		
		LinearLayout emailButton = (LinearLayout) act.findViewById(R.id.buttonEmail);
		LinearLayout webButton = (LinearLayout) act.findViewById(R.id.buttonWeb);
		LinearLayout programButton = (LinearLayout) act.findViewById(R.id.buttonProgram);

		ImageView emailImage = (ImageView) act.findViewById(R.id.iconEmail);
		ImageView webImage = (ImageView) act.findViewById(R.id.iconWeb);
		ImageView programImage = (ImageView) act.findViewById(R.id.iconProgram);
			

		detailEventLayout.setVisibility(View.VISIBLE);

		detailTitle.setText(e.getName());
		Log.i("new",e.getName());
		// The description is rendered as HTML, and LinkMovementMethod makes its links tappable.
		detailContent.setText(Html.fromHtml(e.getDescription()));
		detailContent.setMovementMethod(LinkMovementMethod.getInstance());
		
		votar = (Button) act.findViewById(R.id.votarEvent);
		votar.setTextColor(Color.WHITE);
		votar.setBackgroundColor(AppInfo.navbar_bgcolor);
		votar.setText(getString(R.string.votarPoster));
		
		settings = PreferenceManager.getDefaultSharedPreferences(act);
		// votes is rebuilt from preferences on every call, starting from "[]" when nothing has
		// been saved; a parse error keeps whatever ids were read before it.
		String jsonVotes = settings.getString("votedEvents", "[]");
		votes = new ArrayList<String>();
		try {
			JSONArray jArray = new JSONArray(jsonVotes);
			for (int i=0;i<jArray.length();i++) {
				votes.add(jArray.getString(i));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		if (votes != null){
			if (votes.contains(Integer.toString(e.getId()))){
			    votar.setText(act.getString(R.string.noVotarPoster));
			}else{
				votar.setText(act.getString(R.string.votarPoster));
			}
		}

		// Start and end are compared with the literal text "null"; if either matches, the dates
		// line shows the no-confirmed-date message and the date and hour rows are hidden.
		if (!e.getStarts().equals("null") && !e.getEnds().equals("null")){
			boolean typeDays = false;
			
			if (event_type!=null && event_type.equals(AppInfo.eventTypeDays)){
			
				// Day-type events split each timestamp on 'T', drop the date token and pass only
				// the time part after it to CalendarUtils.publishHour.
				StringTokenizer st = new StringTokenizer(e.getStarts(),"T");
				StringTokenizer stEnds = new StringTokenizer(e.getEnds(),"T");
				st.nextToken();
				stEnds.nextToken();
				CalendarUtils.publishHour(detailDates,st.nextToken(),stEnds.nextToken(),act);
				typeDays = true;
			}
			
			if (!typeDays){
				// Only month and day are compared, not year. Same day gives one day-month; same
				// month but days 3 and 5 gives Del 3 HastaEl 5 de <month>; different months give a
				// range of two day-months.
				if(CalendarUtils.getMonth(e.getStarts(),act).equals(CalendarUtils.getMonth(e.getEnds(),act))){
					if(CalendarUtils.getDay(e.getStarts()).equals(CalendarUtils.getDay(e.getEnds()))){
						detailDates.setText(CalendarUtils.getDayMonth(e.getStarts(),act));
					}else{	
						detailDates.setText(getString(R.string.Del)+" "+CalendarUtils.getDay(e.getStarts())+" "+getString(R.string.HastaEl)+" "+CalendarUtils.getDay(e.getEnds())+" "+getString(R.string.de)+" "+CalendarUtils.getMonth(e.getStarts(),act));	
					} 
				}else{
					detailDates.setText(getString(R.string.Del)+" "+CalendarUtils.getDayMonth(e.getStarts(),act)+" "+getString(R.string.HastaEl)+" "+CalendarUtils.getDayMonth(e.getEnds(),act));	  
				}
				
				// The date rows keep only dd/MM/yyyy and the hour rows only HH:mm of the same
				// timestamps.
				eventFechaInicio.setText(CalendarUtils.changeFormat(e.getStarts(),"yyyy-MM-dd'T'hh:mm:ssZ","dd/MM/yyyy"));
				eventFechaFin.setText(CalendarUtils.changeFormat(e.getEnds(),"yyyy-MM-dd'T'hh:mm:ssZ","dd/MM/yyyy"));
				eventHoraInicio.setText(CalendarUtils.changeFormat(e.getStarts(),"yyyy-MM-dd'T'HH:mm:ssZ","HH:mm"));
				eventHoraFin.setText(CalendarUtils.changeFormat(e.getEnds(),"yyyy-MM-dd'T'HH:mm:ssZ","HH:mm"));
				
				// An earlier event without dates may have hidden them.
				fechaInicioLabel.setVisibility(View.VISIBLE);
				eventFechaInicio.setVisibility(View.VISIBLE);
				
				fechaFinLabel.setVisibility(View.VISIBLE);
				eventFechaFin.setVisibility(View.VISIBLE);
				
				horaInicioLabel.setVisibility(View.VISIBLE);
				eventHoraInicio.setVisibility(View.VISIBLE);
				
				horaFinLabel.setVisibility(View.VISIBLE);	
				eventHoraFin.setVisibility(View.VISIBLE);
			}
			
		}else{
			detailDates.setText(act.getResources().getString(R.string.noDataConfirmed));	
			
			fechaInicioLabel.setVisibility(View.GONE);
			eventFechaInicio.setVisibility(View.GONE);
			
			fechaFinLabel.setVisibility(View.GONE);
			eventFechaFin.setVisibility(View.GONE);
			
			horaInicioLabel.setVisibility(View.GONE);
			eventHoraInicio.setVisibility(View.GONE);
			
			horaFinLabel.setVisibility(View.GONE);	
			eventHoraFin.setVisibility(View.GONE);
		}
		
		// An empty price hides both the value and its label. An empty location likewise hides all
		// three location views.
		if (e.getPrice().equals("")){
			eventPrecio.setVisibility(View.GONE);
			priceLabel.setVisibility(View.GONE);
		}else{
			eventPrecio.setVisibility(View.VISIBLE);
			eventPrecio.setText(e.getPrice());
			priceLabel.setVisibility(View.VISIBLE);
		}
		
		if (e.getLocation().equals("")){
			detailLocation.setVisibility(View.GONE);
			eventLocation.setVisibility(View.GONE);
			locationLabel.setVisibility(View.GONE);
		}else{
			detailLocation.setVisibility(View.VISIBLE);
			eventLocation.setVisibility(View.VISIBLE);
			eventLocation.setText(e.getLocation());
			detailLocation.setText(e.getLocation());
			locationLabel.setVisibility(View.VISIBLE);
		}
		
		// Registration shows yes only for "1". Format 1 is online, 2 is mixed, and any other value
		// is in-person.
		if (e.getNeeds_registration().equals("1")){	
			eventRegistro.setText(getString(R.string.si));
		}else{	
			eventRegistro.setText(getString(R.string.no));
		}
		
		if (e.getFormat() == 1){	
			eventFormato.setText(getString(R.string.online));	
		}else if (e.getFormat() == 2){
			eventFormato.setText(getString(R.string.mixta));		
		}else{	
			eventFormato.setText(getString(R.string.presencial));
		}

		if (e.getCancelled().equals("1")){
			detailCancelled.setText(getString(R.string.cancelado));
			detailCancelled.setVisibility(View.VISIBLE);
		}else{
			detailCancelled.setVisibility(View.GONE);
		}
		
		// The email button is hidden when the address is null, empty or the text "null". Otherwise
		// ACTION_SEND with type message/rfc822 targets mail apps, and the colours and icon come
		// from AppInfo.emailButton as set by parseConfig.
		if (e.getEmail() == null){
			emailButton.setVisibility(View.GONE);
			
		}else if (e.getEmail().equals("") || e.getEmail().equals("null")){
			emailButton.setVisibility(View.GONE);
		}else{
			emailButton.setVisibility(View.VISIBLE);
			emailButton.setBackgroundColor(AppInfo.emailButton.getBgcolor());
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
				          
			           Intent email = new Intent(Intent.ACTION_SEND);
			           email.putExtra(Intent.EXTRA_EMAIL, new String[]{ e.getEmail()});
			           email.setType("message/rfc822");
			           startActivity(email);
						
					}catch(ActivityNotFoundException excepcion){
						Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
						d.show();
					}
				}
			});
			
			emailText.setText(AppInfo.emailButton.getTitle());
			emailText.setTextColor(AppInfo.emailButton.getTextcolor());
			emailImage.setImageDrawable(act.getResources().getDrawable(AppInfo.emailButton.getIcon()));
			emailImage.setColorFilter(AppInfo.emailButton.getTextcolor());
		}

		// The web and program buttons follow the same null, empty or "null" rule and open their
		// URLs through showWebSite; the listeners read e when clicked.
		if (e.getWeb() == null){
			webButton.setVisibility(View.GONE);
		}else if (e.getWeb().equals("") || e.getWeb().equals("null")){
			webButton.setVisibility(View.GONE);
		}else{
			webButton.setVisibility(View.VISIBLE);
			webButton.setBackgroundColor(AppInfo.webButton.getBgcolor());
			webButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWebSite(e.getWeb());
				}
			});
			
			webText.setText(AppInfo.webButton.getTitle());
			webText.setTextColor(AppInfo.webButton.getTextcolor());
			webImage.setImageDrawable(act.getResources().getDrawable(AppInfo.webButton.getIcon()));
			webImage.setColorFilter(AppInfo.webButton.getTextcolor());
		}
		
		if (e.getProgram() == null){
			programButton.setVisibility(View.GONE);
		}else if (e.getProgram().equals("") || e.getProgram().equals("null")){
			programButton.setVisibility(View.GONE);
		}else{
			programButton.setVisibility(View.VISIBLE);
			programButton.setBackgroundColor(AppInfo.programButton.getBgcolor());
			programButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWebSite(e.getProgram());
				}
			});
			
			programText.setText(AppInfo.programButton.getTitle());
			programText.setTextColor(AppInfo.programButton.getTextcolor());
			programImage.setImageDrawable(act.getResources().getDrawable(AppInfo.programButton.getIcon()));
			programImage.setColorFilter(AppInfo.programButton.getTextcolor());
		}
		
		imageLoader.DisplayImage(e.getHeader(), act, (ImageView) act.findViewById(R.id.detailImage));
		
		// This runs last on purpose: it hides rows that the code above may just have made visible,
		// such as location, then fills the alternate hour, location and creator views.
		if (event_type!=null && event_type.equals(AppInfo.eventTypeDays)){
		
			fechaInicioLabel.setVisibility(View.GONE);
			eventFechaInicio.setVisibility(View.GONE);
			
			fechaFinLabel.setVisibility(View.GONE);
			eventFechaFin.setVisibility(View.GONE);
			
			horaInicioLabel.setVisibility(View.GONE);
			eventHoraInicio.setVisibility(View.GONE);
			
			horaFinLabel.setVisibility(View.GONE);	
			eventHoraFin.setVisibility(View.GONE);
			
			eventRegistro.setVisibility(View.GONE);
			eventFormato.setVisibility(View.GONE);
			
			eventLocation.setVisibility(View.GONE);
			locationLabel.setVisibility(View.GONE);
			
			act.findViewById(R.id.needsRegistrationLabel).setVisibility(View.GONE);
			act.findViewById(R.id.formatLabel).setVisibility(View.GONE);
			
			detailUbication.setText(e.getLocation());
			detailHoraInicioCamfic.setText(CalendarUtils.changeFormat(e.getStarts(),"yyyy-MM-dd'T'HH:mm:ssZ","HH:mm"));
			detailCreator.setText(e.getCreator());
		}
		
		
	}

	/**
	 * INVISIBLE keeps the panel's space in the layout; the null checks let this be called before
	 * the activity or layout exists.
	 */
	public void clearDetail() {

		if (act!=null && act.findViewById(R.id.detailEventLayout)!=null){
			LinearLayout detailEventLayout = (LinearLayout) act.findViewById(R.id.detailEventLayout);
			detailEventLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public Event getEvent() {
		return e;
	}

	/**
	 * Only stores the event without refreshing any view; buildLayout reads it on narrow screens.
	 */
	public void setEvent(Event e) {
		this.e = e;
	}
	
	/**
	 * Needs to be called before showDetail, which reads event_type to choose the layout.
	 */
	public void setEventType(String eventType) {
		this.event_type = eventType;
	}
	
}
