/*
 * Acts as the tablet hub screen that other screens call back into: most go methods pack their
 * arguments into intent extras and open another tablet activity with no transition animation,
 * while the remaining methods forward work to the fragment fields. The inherited state string is
 * the gate: several go methods only run when it is "OK" and switch it to State.PROGRESS, and
 * onResume and closeCalendar set it back. onResume also reloads the asset configuration into the
 * static AppInfo fields that onCreate reads for the title bar colors.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Comment;
import com.nordavex.data.Entity;
import com.nordavex.data.Event;
import com.nordavex.data.Link;
import com.nordavex.data.Post;
import com.nordavex.data.Publication;
import com.nordavex.data.State;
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
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabletActivity extends GlobalActivity implements ActivityMethods 
{
	/**
	 * Fragment references the delegate methods call directly; methods such as seeDetail,
	 * updateEvents and goCalendar use them without a null check.
	 */
	UserFragment userFragment;
	CalendarFragment calendarFragment;
	EventListFragment eventListFragment;
	EventDetailFragment eventDetailFragment;
	DirectorioDetailFragment directorioDetailFragment;
	DirectorioListFragment directorioListFragment;
	CommentsFragment commentsFragment;
	NewsDetailFragment newsDetailFragment;
	SearchEventFragment searchEventFragment;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		// Android requires window features to be requested before the content is set, so this must
		// come before super.onCreate, while setFeatureInt must come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topbar_fragment);	
		// Colors come from the static AppInfo fields, which onResume reloads; on a first launch
		// onResume runs after this, so these are the values AppInfo already held.
		getWindow().findViewById(R.id.topbar).setBackgroundColor(AppInfo.navbar_bgcolor);	
		((TextView)getWindow().findViewById(R.id.title_topbar)).setTextColor(AppInfo.navbar_textcolor);	
		ImageButton backArrowButton = (ImageButton)getWindow().findViewById(R.id.backarrow);
		backArrowButton.setImageResource(getResources().getIdentifier("ico_backarrow", "drawable", getPackageName()));
		backArrowButton.setPadding(15, 15, 15, 15);
		
		// A shared static, so every screen reading AppInfo.animation_duration uses 400 ms from
		// here on.
		AppInfo.animation_duration = 400;
				
		Intent i = getIntent(); 
		// Guarded calls are ignored until onResume sets state to "OK".
		state = State.PROGRESS;
		
		origin = i.getStringExtra("origin");
		// The title bar slides in only when the screen was opened with origin "home" and back is
		// not blocked.
		if(!blockBack && origin!=null && origin.equals("home"))
			animateTitle(true);
		
		mobile = false;
		
	}
	
	/**
	 * Does not call super, so the back key only slides the title bar away here and does not close
	 * the activity.
	 */
	@Override
	public void onBackPressed() 
	{
		if(!blockBack && origin!=null && origin.equals("home"))
			animateTitle(false);
	}

    /**
     * Moves the bar by a tenth of gridS using integer division; with gridS 600, down runs from -60
     * to 0 pixels and up from 0 to -60. setFillAfter keeps the bar at its end offset, so after
     * sliding up it stays out of view.
     */
    public void animateTitle(boolean down)
    {
    	LinearLayout ll = (LinearLayout) getWindow().findViewById(R.id.topbar);

    	TranslateAnimation slide;
		
		if(down)
			slide = new TranslateAnimation(0, 0, -gridS/10, 0);
		else
			slide = new TranslateAnimation(0, 0, 0, -gridS/10);
		
		slide.setDuration(AppInfo.animation_duration);
		slide.setFillAfter(true);
		ll.startAnimation(slide);
    }
    
	@Override
	public void onHiddenFragments(String param, boolean show) 
	{
		
		// Reopens the gate for guarded calls whether or not the fragments are being hidden.
		state = "OK";
		
		if(!show)
		{
			// The keyboard is closed before finishing, and the zero-argument transition removes
			// the exit animation.
			Utils.closeKeyboard(this);
			
			finish();
			overridePendingTransition(0, 0);	
		}
	
	}

	/**
	 * Opens a news channel; request code 1234 is the code shared by every screen started for a
	 * result here.
	 */
	public void goChannel(String module, int identifier, int extended, int original) 
	{
		if(state.equals("OK"))
		{
			Log.i("imobile", "newsChannel");
			state = State.PROGRESS;
			Intent i = new Intent(this,NewsChannelTabletActivity.class); 
			i.putExtra("identifier", identifier);
			i.putExtra("extended", extended);
			i.putExtra("original", original);
			i.putExtra("title", module);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i, 1234);
			overridePendingTransition(0, 0);
		}
	}

	public void goEvents(String module, int identifier, int show_all, int section, String event_type) 
	{
		if (state.equals("OK")) 
		{
			state = State.PROGRESS;
			Intent i = new Intent(this, EventsTabletActivity.class);
			i.putExtra("identifier", identifier);
			i.putExtra("show_all", show_all);
			i.putExtra("section", section);
			i.putExtra("title", module);
			i.putExtra("event_type", event_type);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			startActivityForResult(i, 1234);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Not gated by state, and sends the inherited title field rather than any argument.
	 */
	public void goAlbums(String result, int category) 
	{
		Intent i = new Intent(this,AlbumGridTabletActivity.class);
		i.putExtra("category", category);
		i.putExtra("title", title);
		i.putExtra("result", result);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		startActivityForResult(i,1234);		
		overridePendingTransition(0, 0);
	}

	public void goPhotos(String result, int category_id, String album_id) 
	{
		Intent i = new Intent(this,GalleryTabletActivity.class);
		i.putExtra("category", category_id);
		i.putExtra("title", title);
		i.putExtra("result", result);
		i.putExtra("album", album_id);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i,1234);
		overridePendingTransition(0, 0);
	}

	public void showComments(int category_id, String album_id, String photo, ArrayList<Comment> comments) 
	{
		// Data is set before the attach so the fragment shows the new comments once it is
		// attached.
		commentsFragment.setData(category_id, album_id, photo, comments);
		
		FragmentTransaction ft = fm.beginTransaction();
	    ft.attach(commentsFragment);
	    ft.commit();
	}

	public void goDirectorio(String result, int category) 
	{
		Intent i = new Intent(this,DirectorioTabletActivity.class);
		i.putExtra("category", category);
		i.putExtra("title", title);
		i.putExtra("result", result);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i,1234);
		overridePendingTransition(0, 0);
	}

	public void openExtended(Post p, boolean show_original, int number, int limit) 
	{
		if(state.equals("OK"))
		{
			state = State.PROGRESS;
			Intent i = new Intent(this, NewDetailTabletActivity.class);
			i.putExtra("post", p);
			i.putExtra("show_original", show_original);
			i.putExtra("number", number);
			i.putExtra("limit",limit);
			i.putExtra("title", title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Changes only the visible text; the title field that is saved and passed to child screens is
	 * left unchanged.
	 */
	public void changeTitle(String title) 
	{
		((TextView)getWindow().findViewById(R.id.title_topbar)).setText(title);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	    super.onSaveInstanceState(savedInstanceState);
	    savedInstanceState.putString("topBar_title", title);
	}
		
	/**
	 * The title parameter is shadowed and unused; the extra comes from this.title. Because state
	 * is set first, the "state" extra always carries State.PROGRESS.
	 */
	public void goSecondaryLibrary(String title, String banner, int section, int identifier, String type, String module, String navcontrols) 
	{
		if(state.equals("OK"))
		{
			state = State.PROGRESS;
			Intent i = new Intent(this,SecondLibraryTabletActivity.class);
			i.putExtra("banner", banner);
			i.putExtra("section", section);
			i.putExtra("identifier", identifier);
			i.putExtra("title", this.title);
			i.putExtra("type", type);
			i.putExtra("state", state);
			i.putExtra("module", module);
			i.putExtra("navcontrols", navcontrols);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			startActivityForResult(i, 1234);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Unlike the other launchers, this one passes its own title argument.
	 */
	public void goPublicationGrid(String title, int parent_id, int category) 
	{
		if(state.equals("OK"))
		{
			state = State.PROGRESS;
			Intent i = new Intent(this, PublicationGridTabletActivity.class);
			i.putExtra("parent_id", parent_id);
			i.putExtra("category", category);
			i.putExtra("title", title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			startActivityForResult(i, 1234);
			overridePendingTransition(0, 0);
		}
	}

	public void Login(View v) 
	{
		userFragment.Login(v);
	}

	public void Logout(View v) 
	{
		userFragment.Logout(v);
	}

	public void seeDetail(Event e, String event_type) 
	{
		eventDetailFragment.showDetail(e);
	}
	
	public void seeEntityDetail(Entity e, JSONArray schema) 
	{
		directorioDetailFragment.showDetail(e);
	}
	
	/**
	 * A theme update reaches only the list fragment, and any other type value is ignored.
	 */
	public void updateEvents(String data, int type) 
	{
		// type: 0 = begin date, 1 = end date, 2 = theme
		switch (type) 
		{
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
			default:
				break;
		}
		
	}

	/**
	 * State moves to PROGRESS and then to CALENDAR_PICK, so guarded launches stay blocked until
	 * closeCalendar resets it. If v is neither date field, the calendar keeps its previous type.
	 */
	public void goCalendar(View v, String date) 
	{
		if(state.equals("OK"))
		{
			state = State.PROGRESS;			
			Utils.closeKeyboard(this);
			
			if(v.getId()==R.id.editBeginDay)
				calendarFragment.setCalendarType(true, date);
			else if(v.getId()==R.id.editEndDay)
				calendarFragment.setCalendarType(false, date);
			
			FragmentTransaction ft = fm.beginTransaction();
			ft.attach(calendarFragment);
			ft.commit();
	
			state = State.CALENDAR_PICK;	
		}
	}

	public void closeCalendar(View v) 
	{
		FragmentTransaction ft = fm.beginTransaction();
		ft.detach(calendarFragment);		
		ft.commit();

		// Reset unconditionally, even if the calendar was opened while a launch was already in
		// progress.
		state = "OK";
	}

	public void closePublication(View v) 
	{
		new Intent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Clears only the list fragment's date; the search fragment keeps what updateEvents last gave
	 * it.
	 */
	public void removeBeginDay() 
	{
		eventListFragment.setBeginDate("");
	}
	
	public void removeEndDay() 
	{
		eventListFragment.setEndDate("");
	}
	
	public void updateList(View v) 
	{
		eventListFragment.update();
	}
	
	public void clearDetail() 
	{
		eventDetailFragment.clearDetail();
	}

	/**
	 * Always shows the web viewer's navigation controls and is not gated by state.
	 */
	public void goSocialWeb(String key) 
	{
		Intent i = new Intent(this,WebViewerTabletActivity.class);
		i.putExtra("navcontrols", "show");
		i.putExtra("key", key);
		i.putExtra("title", title);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	public void removeSingleElementGrid() 
	{
		finish();
	}	

	/**
	 * Checks the gate but leaves state at "OK", so it does not block later launches.
	 */
	public void goPublicationDetail(Publication p) 
	{
		if(state.equals("OK"))
		{
			Intent i = new Intent(this, PublicationDetailTabletActivity.class);
			i.putExtra("publication", p);
			i.putExtra("title", title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			overridePendingTransition(0, 0);
		}
	}

	public void goLinkDetail(Link l, String navcontrols) 
	{
		Intent i = new Intent(this,WebViewerTabletActivity.class);
		i.putExtra("navcontrols", navcontrols);
		i.putExtra("key", l.getKey());
		i.putExtra("title", title);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		overridePendingTransition(0, 0);		
	}

	public void goLinkGrid(int identifier, String navcontrols) 
	{
		if(state.equals("OK"))
		{
			state = State.PROGRESS;
			Intent i = new Intent(this, LinksTabletActivity.class);
			i.putExtra("category", identifier);
			i.putExtra("navcontrols", navcontrols);
			i.putExtra("title", title);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i,1234);		
			overridePendingTransition(0, 0);	
		}
	}

	public void goTwitter() 
	{
	}

	public void goLinkedin() 
	{
	}

	/**
	 * Hands result code 9999 back to whichever screen started this one for a result.
	 */
	public void emptyFragment() 
	{
		Intent result = new Intent();
		setResult(9999,result);
		finish();		
	}

	public void emptyFragmentPublications() 
	{
    	// Back presses and outside touches cannot dismiss this dialog, so it can only be closed
    	// through the dialog's own controls.
    	Dialog d = crearDialogoClose(getResources().getString(R.string.noHayPublicaciones));
		d.show();
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
	}

	public void emptyFragmentLinks() 
	{
    	Dialog d = crearDialogoClose(getResources().getString(R.string.noHayEnlaces));
		d.show();
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
	}

	public void showDialogEvents() 
	{
    	Dialog d = crearDialogoInfo(getResources().getString(R.string.criteriosBusquedaEventos));
		d.show();
	}
	
	public void onResume()
	{
		super.onResume();
		// Reopens the gate each time the screen returns to the foreground, including after a child
		// activity closes.
		state = "OK";
		
		try 
		{
			String config = Utils.loadJSONFromAsset(this,AppInfo.configuration);
			JSONObject json = new JSONObject(config);
			
			// The api path is appended to the configured base, so "base" becomes "base/api/v1/".
			AppInfo.apiendpoint = json.getString("apiendpoint") + "/api/v1/";									
			
			// Only the exact value "hide" sets the flag; a missing key falls back to "show" and
			// leaves it false.
			if(json.optString("user_login", "show").equals("hide"))
				AppInfo.hide = true;
			else
				AppInfo.hide = false;
				
			// Converting the "0x" prefix to "#" lets parseColor read values such as "0xFF336699"
			// as "#FF336699". A missing key throws a JSONException that the empty catch swallows,
			// so fields set before it keep their new values and later ones keep their old values.
			// A value parseColor cannot read throws an IllegalArgumentException, which this catch
			// does not handle.
			AppInfo.navbar_bgcolor = Color.parseColor(json.getString("navbar_bgcolor").replace("0x", "#"));
			AppInfo.default_tilecolor = Color.parseColor(json.getString("default_tilecolor").replace("0x", "#"));
			AppInfo.navbar_textcolor = Color.parseColor(json.getString("navbar_textcolor").replace("0x", "#"));
			AppInfo.text_tilecolor = Color.parseColor(json.getString("text_tilecolor").replace("0x", "#"));
			AppInfo.text_tileshow = json.optString("text_tileshow");
			// Stored as a string rather than a parsed color; optString gives "" when the key is
			// missing.
			AppInfo.shadow_tilecolor = json.optString("shadow_tilecolor").replace("0x", "#");
			AppInfo.userbar_bgcolor = Color.parseColor(json.getString("userbar_bgcolor").replace("0x", "#"));
			AppInfo.userbar_textcolor = Color.parseColor(json.getString("userbar_textcolor").replace("0x", "#"));
		} 
		catch (JSONException ex) 
		{
			
		}

	}
		
}
