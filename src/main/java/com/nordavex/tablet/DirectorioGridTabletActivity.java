/*
 * Hosts a directory grid fragment and a user fragment in the dropdown layout. On a fresh launch
 * the grid is configured from the launch extras; after recreation it is configured from
 * saved-state keys. onCreate queues add or attach operations on one transaction, sets the top-bar
 * title, then commits. onSaveInstanceState writes the section and banner that the restore branch
 * reads back. Back is honoured only in state "OK" while not blocked, and a 9999 result for request
 * 1234 opens an info dialog.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.DirectorioGridFragment;
import com.nordavex.fragments.UserFragment;
import com.nordavex.listeners.ActivityMethods;

public class DirectorioGridTabletActivity extends MainTabletActivity implements ActivityMethods{

	
	/**
	 * Found again by the "directorioGrid" tag after recreation; onBackPressed and
	 * onSaveInstanceState both dereference it.
	 */
	DirectorioGridFragment directorioGridFragment;
	/**
	 * Taken from the "type" extra on a fresh launch or from the saved key on restore; it is not
	 * passed to the grid fragment here.
	 */
	String event_type;
	


	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
		 
	        super.onCreate(savedInstanceState);

	        fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        
	        // A null bundle means a fresh launch, so the fragments are created and added;
	        // otherwise the fragment manager has recreated them and they are looked up by the tags
	        // used in the add calls.
	        if(savedInstanceState == null) {
	        	Intent i = getIntent();
	        	title = i.getStringExtra("title");
	            int	section= i.getIntExtra("section", 0);
	            String module = i.getStringExtra("module");
	            event_type = i.getStringExtra("type");
	            directorioGridFragment = new DirectorioGridFragment();
	            userFragment = new UserFragment();
        		directorioGridFragment.setContentListener(this);
                userFragment.setWithTitleBar(true);
	            // The banner name is built from the extras: module "news" with section 3 gives
	            // "banner_news_3", and a missing module extra concatenates as "null".
	            directorioGridFragment.setBanner(("banner_"+module+"_"+section));
	            directorioGridFragment.setSection(section);
	         	 // Both fragments share one container, and these tags must match the
	         	 // findFragmentByTag lookups in the restore branch.
	         	 ft.add(R.id.dropdownLayout, directorioGridFragment, "directorioGrid");
				 ft.add(R.id.dropdownLayout, userFragment,"user");
	        } else {
	        	title = savedInstanceState.getString("topBar_title");
	        	event_type = savedInstanceState.getString(State.CALENDAR+"eventType");
	        	directorioGridFragment = (DirectorioGridFragment) getSupportFragmentManager().findFragmentByTag("directorioGrid");  
	        	 userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
	        	 // The listener points at this activity instance, so it is set again on restore as
	        	 // well as on a fresh launch.
	        	 directorioGridFragment.setContentListener(this);
	        	 userFragment.setWithTitleBar(true);
                 // Keys use the State.CALENDAR prefix, matching what onSaveInstanceState writes.
                 directorioGridFragment.setSection(savedInstanceState.getInt(State.CALENDAR+"section"));
                 directorioGridFragment.setBanner(savedInstanceState.getString(State.CALENDAR+"banner"));
                 ft.attach(directorioGridFragment);
				 ft.attach(userFragment);
	        	 
	        }
	        
	        // This runs after either branch has set title, and it needs R.id.title_topbar in the
	        // current window or tv is null.
	        TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
	        tv.setText(title);
	        
	        // One commit applies every add or attach queued above.
	        ft.commit();

	    }
	 
	
	@Override
	public void onBackPressed() {
		// Nothing happens unless the state is "OK" and blockBack is false; the state then moves to
		// State.PROGRESS and the grid is hidden before the default back handling runs.
		if(state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			directorioGridFragment.hide(true);
			super.onBackPressed();
		} 
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	        savedInstanceState.putInt(State.CALENDAR+"section", directorioGridFragment.getSection());
            savedInstanceState.putString(State.CALENDAR+"banner", directorioGridFragment.getBannerDrawable());
	        
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("new", resultCode+"!!");
        // Only result code 9999 on request 1234 shows the dialog; every result is logged above.
        if (resultCode == 9999 && requestCode == 1234) {
            
        	Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayDirectorio));
        	d.show();
        } 
    }
	 

}
