/*
 * Shows the home grid screen, using the home ad path from the base class. The activity places a
 * HomeFragment tagged "grid" into dropdownLayout, or re-attaches it after recreation. It sets the
 * top bar title to the app name with no back arrow, and back leaves the app screen unless an
 * interstitial is blocking it.
 */
package com.nordavex;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.fragments.HomeFragment;

public class HomeGridActivity extends MenuActivity {
	
	HomeFragment gridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must come before super.onCreate, because the base reads it there to choose the
		// preference-based ad lookup.
		adModule = "HOME";
		
	 	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);							
		state = "OK";
		// The base SetupAds, posted one second after onCreate, needs fm to be set.
		fm = getSupportFragmentManager();
		
		super.doAnimations = false;
		
		
		FragmentTransaction ft = fm.beginTransaction();		
		if (savedInstanceState == null) {			
			
    		gridFragment = new HomeFragment();
    		gridFragment.setContentListener(this);
    		
    		ft.add(R.id.dropdownLayout, gridFragment,"grid");	
		}else{
			// After recreation the fragment manager still holds the fragment, so only the listener
			// is re-bound and the fragment re-attached.
			gridFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("grid");		
			gridFragment.setContentListener(this);
		
			ft.attach(gridFragment);
		}
				
		TextView title = (TextView) getWindow().findViewById(R.id.title_topbar);		
    	title.setText(getString(getResources().getIdentifier("app_name", "string", act.getPackageName())));
    	
    	ImageView backarrow = (ImageView) getWindow().findViewById(R.id.backarrow);
    	backarrow.setVisibility(View.GONE);
    			    	
    	ft.commit();		
    }	
	
	@Override
	public void onBackPressed() {
		
		// While an interstitial is showing, back does nothing.
		if(!blockBack){
			finish();	        	
		}
	}
}
