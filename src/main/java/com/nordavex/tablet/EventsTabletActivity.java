/*
 * Hosts the event list, event detail, search and calendar picker fragments in the dropdown layout.
 * On a fresh launch the list is configured from the identifier, show_all, section and event_type
 * extras, and the calendar is added then detached. On restore all four fragments are found by tag,
 * and the list gets back its identifier, theme and date range from saved keys. Both branches queue
 * onto one transaction, which is committed after the search listener and title are set. Back
 * resets the list and detail in state "OK", or closes the calendar in calendar-pick state, before
 * the default handling runs.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.CalendarFragment;
import com.nordavex.fragments.EventDetailFragment;
import com.nordavex.fragments.EventListFragment;
import com.nordavex.fragments.SearchEventFragment;

public class EventsTabletActivity extends MainTabletActivity {

	/**
	 * Restored before the fragments are configured, because the list and detail both receive it.
	 */
	String event_type;

    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        // Assigned before super.onCreate, so the value is already in place if the superclass
	        // reads it during its own onCreate.
	        adModule = "events";
	        super.onCreate(savedInstanceState);
	        
	        origin = "";
	        
	        fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        if(savedInstanceState == null) {
	        	Intent i = getIntent();
	            eventListFragment = new EventListFragment();
	            eventDetailFragment = new EventDetailFragment();
	            calendarFragment = new CalendarFragment();
	            title = i.getStringExtra("title");
	            int identifier = i.getIntExtra("identifier", 0);
	            int show_all = i.getIntExtra("show_all", 0);
	            int section = i.getIntExtra("section", 0);
	            event_type = i.getStringExtra("event_type");
	            // A missing identifier, show_all or section extra defaults to 0.
	            eventListFragment.setIdentifier(identifier,show_all, section);
	            eventListFragment.setContentListener(this);
	            eventListFragment.setEventType(event_type);

	            eventDetailFragment.setContentListener(this);
                eventDetailFragment.setEventType(event_type);
                calendarFragment.setContentListener(this);
	            
	            
	        	 ft.add(R.id.dropdownLayout, eventListFragment, "eventList");  
	        	 ft.add(R.id.dropdownLayout, eventDetailFragment, "eventDetail");
	        	 // The search fragment is created inline and assigned to the inherited field that
	        	 // the listener call after the if/else relies on.
	        	 ft.add(R.id.dropdownLayout, searchEventFragment = new SearchEventFragment(), "searchEvent");
	        	 // Adding and then detaching in one transaction registers the calendar under
	        	 // "calendarPick" for later lookup without attaching its view.
	        	 ft.add(R.id.dropdownLayout, calendarFragment, "calendarPick");
	        	 ft.detach(calendarFragment);
	        } else {
	        	title = savedInstanceState.getString("topBar_title");
                event_type = savedInstanceState.getString(State.EVENTS+"eventType");
	        	eventListFragment = (EventListFragment) getSupportFragmentManager().findFragmentByTag("eventList");  
                eventDetailFragment = (EventDetailFragment) getSupportFragmentManager().findFragmentByTag("eventDetail");
                calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentByTag("calendarPick");
                searchEventFragment = (SearchEventFragment) getSupportFragmentManager().findFragmentByTag("searchEvent");
		 		// The three int keys mirror those written in onSaveInstanceState, in the same
		 		// identifier, showAll, section order that setIdentifier takes.
		 		eventListFragment.setIdentifier(
                        savedInstanceState.getInt(State.EVENTS+"identifier"),
			 			savedInstanceState.getInt(State.EVENTS+"showAll"),
                        savedInstanceState.getInt(State.EVENTS+"section")
	        			);
				// Theme and date strings are restored under the State.EVENTS prefix, as they were
				// saved.
				eventListFragment.setThemeId(savedInstanceState.getString(State.EVENTS+"theme"));
				eventListFragment.setBeginDate(savedInstanceState.getString(State.EVENTS+"beginDate"));
				eventListFragment.setEndDate(savedInstanceState.getString(State.EVENTS+"endDate"));
                eventListFragment.setEventType(event_type);
                eventDetailFragment.setEventType(event_type);
				eventListFragment.setContentListener(this);
				
				eventDetailFragment.setContentListener(this);
				
				calendarFragment.setContentListener(this);
				
                ft.attach(eventListFragment);
	        	 ft.attach(eventDetailFragment);
                // Detaching again on restore keeps the calendar detached, as it is on a fresh
                // launch.
                ft.detach(calendarFragment);
	        	 
	        }
	        

	        // This runs for both branches because searchEventFragment is set either by the inline
	        // add or by the tag lookup.
	        searchEventFragment.setContentListener(this);
	        TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
	        tv.setText(title);
	        
	        ft.commit();

	    }
	 
	@Override
	public void onBackPressed() {
		// A blocked back press skips everything, including the super call.
		if(!blockBack) {
			if(state.equals("OK")) {
			    // In state "OK" the list is hidden with true and the detail with false before the
			    // default back handling.
			    state = State.PROGRESS;
            	eventListFragment.hide(true);
                eventDetailFragment.hide(false);
			}
			else if(state.equals(State.CALENDAR_PICK)) {
				// A throwaway View only supplies closeCalendar's argument.
				View v = new View(this);
				closeCalendar(v);
			}
			super.onBackPressed();
		}
		

	}



	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	        // Each list value is written under the same key the restore branch reads.
	        savedInstanceState.putInt(State.EVENTS+"showAll", eventListFragment.getShow_all());
	        savedInstanceState.putInt(State.EVENTS+"section", eventListFragment.getSection());
	        savedInstanceState.putInt(State.EVENTS+"identifier", eventListFragment.getCategory_id());
	        savedInstanceState.putString(State.EVENTS+"theme", eventListFragment.getTheme());
	        savedInstanceState.putString(State.EVENTS+"beginDate", eventListFragment.getBeginDate());
            savedInstanceState.putString(State.EVENTS+"endDate", eventListFragment.getEndDate());
            savedInstanceState.putSerializable(State.EVENTS+"event", eventDetailFragment.getEvent());
            savedInstanceState.putSerializable(State.EVENTS+"eventType", event_type);

    }

}
