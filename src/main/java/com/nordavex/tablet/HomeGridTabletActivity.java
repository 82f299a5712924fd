/*
 * Shows the tablet home screen: a grid fragment and a user fragment are added to one container
 * under the tags "grid" and "user", or, after recreation, found again by those tags, set up again
 * as content listeners and reattached.
 */
package com.nordavex.tablet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.nordavex.R;
import com.nordavex.fragments.HomeFragment;
import com.nordavex.fragments.UserFragment;

public class HomeGridTabletActivity extends MenuTabletActivity {
	
	HomeFragment gridFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate, so adModule already holds "HOME" when the superclass
		// setup runs.
		adModule = "HOME";
		
        super.onCreate(savedInstanceState);
        origin = "home";
        fm = getSupportFragmentManager();
        ((RelativeLayout) findViewById(R.id.mainLayout)).setBackgroundColor(Color.WHITE);

        FragmentTransaction ft = fm.beginTransaction();
        
        if(savedInstanceState==null){ 
        	// si no tenemos estado guardado creamos los fragments desde el Intent
        	gridFragment = new HomeFragment();
        	userFragment = new UserFragment();
            gridFragment.setContentListener(this);
            userFragment.setContentListener(this);
        	ft.add(R.id.dropdownLayout, gridFragment, "grid");
        	ft.add(R.id.dropdownLayout, userFragment, "user");
        } else { 
        	// recuperamos los fragments y el estado guardado
        	gridFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("grid");
        	userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
            gridFragment.setContentListener(this);
            userFragment.setContentListener(this);
        	ft.attach(gridFragment);
        	ft.attach(userFragment);
        }
        ft.commit();
    }
	
	@Override
	public void onBackPressed() {
		// Unlike the other tablet screens here, back does not check the state flag; it only closes
		// the activity when blockBack is off.
		if(!blockBack)
			this.finish();
	}

}
