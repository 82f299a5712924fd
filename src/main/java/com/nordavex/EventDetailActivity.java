/*
 * Shows one event in the inherited eventDetailFragment, tagged "eventDetail", with the event and
 * its type taken from the intent on a fresh start. The event and event_type are saved under
 * State.EVENTS keys. After recreation they are handed back to the fragment found by tag, along
 * with the listener. origin is cleared on every create.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.Event;
import com.nordavex.data.State;
import com.nordavex.fragments.EventDetailFragment;

public class EventDetailActivity extends MainMobileActivity {

	String event_type;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		origin = "";
		fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {
			Intent i = getIntent();	
			eventDetailFragment = new EventDetailFragment();
			title = i.getStringExtra("title");
			event_type = i.getStringExtra("event_type");
			Event e = (Event) i.getSerializableExtra("event");	
			eventDetailFragment.setEvent(e);
			eventDetailFragment.setContentListener(this);
			eventDetailFragment.setEventType(event_type);
			ft.add(R.id.dropdownLayout, eventDetailFragment, "eventDetail");

		} else {		
			title = savedInstanceState.getString("topBar_title");
			// Saved with putSerializable but read with getString. This works because the stored
			// value is a String and Bundle returns it by key.
			event_type = savedInstanceState.getString(State.EVENTS+"eventTypeDetail");
			eventDetailFragment = (EventDetailFragment)getSupportFragmentManager().findFragmentByTag("eventDetail");
			eventDetailFragment.setEvent((Event)savedInstanceState.getSerializable(State.EVENTS+"event"));
			eventDetailFragment.setContentListener(this);
			eventDetailFragment.setEventType(event_type);
			ft.attach(eventDetailFragment);	
		}		

		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTextView.setText(title);

		ft.commit();

	}
	
	@Override
	public void onBackPressed() {
		// Back hides the fragment only in state "OK" with blockBack false, after moving state to
		// PROGRESS.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			eventDetailFragment.hide(true);
		}

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);	
		savedInstanceState.putSerializable(State.EVENTS+"event",eventDetailFragment.getEvent());	
		savedInstanceState.putSerializable(State.EVENTS+"eventTypeDetail", event_type);
	}
}
