/*
 * Hosts an event grid fragment and a user fragment in the dropdown layout. The grid's banner,
 * section and event type come from the launch extras on a fresh launch, or from saved-state keys
 * after recreation. onCreate queues add or attach operations on one transaction, sets the title,
 * then commits. onSaveInstanceState writes the section, banner and event type under
 * State.CALENDAR-prefixed keys that the restore branch reads. Back is honoured only in state "OK"
 * while not blocked, and a 9999 result for request 1234 opens an info dialog.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.EventGridFragment;
import com.nordavex.fragments.UserFragment;
import com.nordavex.listeners.ActivityMethods;

public class EventsGridTabletActivity extends MainTabletActivity implements ActivityMethods{

	
	/**
	 * Looked up by the "eventsGrid" tag on restore; back handling and state saving both use it.
	 */
	EventGridFragment eventsGridFragment;
	/**
	 * Saved on every onSaveInstanceState, so it survives repeated recreation.
	 */
	String event_type;
	


	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);

	        fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        
	        if(savedInstanceState == null) {
	        	Intent i = getIntent();
	        	title = i.getStringExtra("title");
	            int	section= i.getIntExtra("section", 0);
	            String module = i.getStringExtra("module");
	            event_type = i.getStringExtra("type");
	            eventsGridFragment = new EventGridFragment();
	            userFragment = new UserFragment();
        		eventsGridFragment.setContentListener(this);
                userFragment.setWithTitleBar(true);
	            // The banner combines module and section, e.g. module "agenda" with section 2
	            // gives "banner_agenda_2".
	            eventsGridFragment.setBanner(("banner_"+module+"_"+section));
	            eventsGridFragment.setSection(section);
	            // A new grid receives the type through setEventType, while the restore branch
	            // passes it through setType.
	            eventsGridFragment.setEventType(event_type);
	         	 ft.add(R.id.dropdownLayout, eventsGridFragment, "eventsGrid");
				 ft.add(R.id.dropdownLayout, userFragment,"user");	 
				 
	        } else {
	        	title = savedInstanceState.getString("topBar_title");
	        	// The event type is restored before the fragment lookups because setType below
	        	// needs it.
	        	event_type = savedInstanceState.getString(State.CALENDAR+"eventType");
	        	eventsGridFragment = (EventGridFragment) getSupportFragmentManager().findFragmentByTag("eventsGrid");  
	        	 userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
	        	 eventsGridFragment.setContentListener(this);
	        	 userFragment.setWithTitleBar(true);
                 // Section and banner come back under the same prefixed keys written in
                 // onSaveInstanceState.
                 eventsGridFragment.setSection(savedInstanceState.getInt(State.CALENDAR+"section"));
                 eventsGridFragment.setBanner(savedInstanceState.getString(State.CALENDAR+"banner"));
                 eventsGridFragment.setType(event_type);
                 ft.attach(eventsGridFragment);
				 ft.attach(userFragment);
	        	 
	        }
	        
	        // This needs R.id.title_topbar in the current window, and it runs after either branch
	        // has set title.
	        TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
	        tv.setText(title);
	        
	        ft.commit();

	    }
	 
	 
	
	@Override
	public void onBackPressed() {
		// Only in state "OK" with blockBack false is the state moved to State.PROGRESS, the grid
		// hidden and the default back handling called.
		if(state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			eventsGridFragment.hide(true);
			super.onBackPressed();
		} 
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	        savedInstanceState.putInt(State.CALENDAR+"section", eventsGridFragment.getSection());
            savedInstanceState.putString(State.CALENDAR+"banner", eventsGridFragment.getBannerDrawable());

            // putSerializable stores the String, and the restore branch reads it back with
            // getString under the same key.
            savedInstanceState.putSerializable(State.CALENDAR+"eventType", event_type);
	        
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 9999 on request 1234 shows the no-events dialog.
        if (resultCode == 9999 && requestCode == 1234) {
            
        	Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEventos));
        	d.show();
        } 
    }
	 

}
