/*
 * Shows an event grid fragment tagged "eventsGrid", set up from the intent's "title", "section",
 * "module" and "type" extras, with the event type also passed to the fragment. Section, banner
 * name and event type are saved under State.CALENDAR-prefixed keys. After recreation they are
 * restored into the fragment found by tag, along with the listener. Back presses hide the
 * fragment, and one child result code pair shows a no-events dialog.
 */
package com.nordavex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.EventGridFragment;
import com.nordavex.listeners.ActivityMethods;

public class EventGridActivity extends MainMobileActivity implements ActivityMethods{

	EventGridFragment eventsGridFragment;	
	String event_type;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {

			Intent i = getIntent();	

			title = i.getStringExtra("title");				
			int section = i.getIntExtra("section", 0);
			String module = i.getStringExtra("module");
			event_type = i.getStringExtra("type");


			eventsGridFragment = new EventGridFragment();
			eventsGridFragment.setContentListener(this);

			// With section 1 and module "agenda" the banner name is "banner_agenda_1"; a missing
			// section gives 0.
			eventsGridFragment.setBanner("banner_"+module+"_"+section);
			eventsGridFragment.setSection(section);
			eventsGridFragment.setEventType(event_type);
			ft.add(R.id.dropdownLayout, eventsGridFragment, "eventsGrid");
		} else {

			title = savedInstanceState.getString("topBar_title");
			// Stored by putSerializable in onSaveInstanceState; getString still returns it because
			// the value is a String.
			event_type = savedInstanceState.getString(State.CALENDAR+"eventType");

			eventsGridFragment = (EventGridFragment)getSupportFragmentManager().findFragmentByTag("eventsGrid");			
			eventsGridFragment.setContentListener(this);
			eventsGridFragment.setSection(savedInstanceState.getInt(State.CALENDAR+"section"));
			eventsGridFragment.setBanner(savedInstanceState.getString(State.CALENDAR+"banner"));
			eventsGridFragment.setEventType(event_type);
			ft.attach(eventsGridFragment);
		}

		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTextView.setText(title);

		ft.commit();

	}
	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			// Reached only in state "OK" with blockBack false; other presses are consumed.
			eventsGridFragment.hide(true);
		}

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt(State.CALENDAR+"section", eventsGridFragment.getSection());
		savedInstanceState.putString(State.CALENDAR+"banner",eventsGridFragment.getBannerDrawable());
		savedInstanceState.putSerializable(State.CALENDAR+"eventType", event_type);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode 1234 with resultCode 9999 shows the dialog.
		if(resultCode==9999 && requestCode==1234){
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEventos));
			d.show();
		}
	}
}
