/*
 * Shows a list of events and keeps a calendar picker and an advanced search panel in the same
 * container, switching between them by attaching and detaching fragments. A fresh start takes the
 * identifier, show_all, section and event type from the intent. The list's filters, dates and
 * selected event are saved under State.EVENTS keys and restored onto the fragment found by its
 * tag. The shared state field decides what back does: in OK it starts hiding the list, and in
 * CALENDAR_PICK it closes the calendar.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nordavex.data.Event;
import com.nordavex.data.State;
import com.nordavex.fragments.CalendarFragment;
import com.nordavex.fragments.EventListFragment;
import com.nordavex.fragments.SearchEventFragment;

public class ListEventsActivity extends MainMobileActivity
{
	String event_type;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so that it already holds "events" while the base class's
		// onCreate runs.
		adModule = "events";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null)
		{
			Intent i = getIntent();
			eventListFragment = new EventListFragment();
			calendarFragment = new CalendarFragment();
			searchEventFragment = new SearchEventFragment();
			title = i.getStringExtra("title");
			int identifier = i.getIntExtra("identifier", 0);
			int show_all = i.getIntExtra("show_all", 0);
			int section = i.getIntExtra("section", 0);
			event_type = i.getStringExtra("event_type");
			eventListFragment.setIdentifier(identifier,show_all,section);
			eventListFragment.setContentListener(this);
			eventListFragment.setEventType(event_type);
			calendarFragment.setContentListener(this);
			ft.add(R.id.dropdownLayout,eventListFragment,"eventList");
			ft.add(R.id.dropdownLayout,calendarFragment,"calendarPick");
			// The calendar and search fragments are added and detached at once, so they are
			// registered under their tags but show no view until attached later.
			ft.detach(calendarFragment);
			ft.add(R.id.dropdownLayout,searchEventFragment,"searchEvent");
			ft.detach(searchEventFragment);
		}
		else
		{
			//Paso parametros
			title = savedInstanceState.getString("topBar_title");
			event_type = savedInstanceState.getString(State.EVENTS+"eventType");
			eventListFragment = (EventListFragment)getSupportFragmentManager().findFragmentByTag("eventList");
			calendarFragment = (CalendarFragment)getSupportFragmentManager().findFragmentByTag("calendarPick");
			// All three lookups by tag rely on the fresh start having added every fragment,
			// including the detached ones.
			searchEventFragment = (SearchEventFragment)getSupportFragmentManager().findFragmentByTag("searchEvent");
			eventListFragment.setIdentifier(savedInstanceState.getInt(State.EVENTS+"identifier"), savedInstanceState.getInt(State.EVENTS+"showAll"), savedInstanceState.getInt(State.EVENTS+"section"));
			eventListFragment.setThemeId(savedInstanceState.getString(State.EVENTS+"theme"));
			eventListFragment.setBeginDate(savedInstanceState.getString(State.EVENTS+"beginDate"));
			eventListFragment.setEndDate(savedInstanceState.getString(State.EVENTS+"endDate"));
			eventListFragment.setEvent((Event) savedInstanceState.getSerializable(State.EVENTS+"event"));
			eventListFragment.setContentListener(this);
			eventListFragment.setEventType(event_type);
			calendarFragment.setContentListener(this);
			ft.attach(eventListFragment);
			// Only the list is attached here; the calendar is kept detached and the search
			// fragment is left as the manager restored it.
			ft.detach(calendarFragment);
		}
		// Runs on both paths, so the search fragment gets this listener whether it was just
		// created or found by tag.
		searchEventFragment.setContentListener(this);
		((TextView)this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		if (state.equals("OK") && !blockBack)
		{
			//Destruir pantalla
			state = State.PROGRESS;
			eventListFragment.hide(true);
			// An open advanced search is hidden too, with false instead of the true the list gets.
			if(searchVisible){
				searchEventFragment.hide(false);
			}

		}
		else if(state.equals(State.CALENDAR_PICK))
		{
			View v = new View(this);
			closeCalendar(v);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  // Save the values needed to restore the fragment
	  savedInstanceState.putInt(State.EVENTS+"showAll", eventListFragment.getShow_all());
	  savedInstanceState.putInt(State.EVENTS+"section", eventListFragment.getSection());
	  savedInstanceState.putInt(State.EVENTS+"identifier", eventListFragment.getCategory_id());
	  savedInstanceState.putString(State.EVENTS+"theme", eventListFragment.getTheme());
	  savedInstanceState.putString(State.EVENTS+"beginDate", eventListFragment.getBeginDate());
	  savedInstanceState.putString(State.EVENTS+"endDate", eventListFragment.getEndDate());
	  savedInstanceState.putString(State.EVENTS+"eventType", event_type);
	  savedInstanceState.putSerializable(State.EVENTS+"event", eventListFragment.getEvent());
	}
	
	/**
	 * Opening the advanced search attaches its fragment and sets searchVisible, which
	 * onBackPressed checks; closeAvanzada clears the flag and asks the fragment to hide.
	 */
	public void desplegarAvanzada(View v){
		searchVisible=true;
		FragmentTransaction ft = fm.beginTransaction();
		ft.attach(searchEventFragment);
		ft.commit();
	}
	
	
	public void closeAvanzada(View v){
		searchVisible=false;
		searchEventFragment.hide(true);
	}

}
