/*
 * Hosts LinkedInFragment under the "linkedin" tag, adding it fresh or re-binding and re-attaching
 * it after recreation. The title comes from the intent or from the saved "topBar_title". Back
 * closes the keyboard and hides the fragment once state is "OK". goLinkedInList hands the title to
 * the list screen and closes this one.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.LinkedInFragment;
import com.nordavex.utils.Utils;

public class LinkedInActivity extends MainMobileActivity {

	LinkedInFragment linkedinFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		  
		FragmentTransaction ft = fm.beginTransaction();
	    
		// A fresh start builds the fragment; a restore finds it by tag and re-binds the listener,
		// since the listener is not restored with the fragment.
		if (savedInstanceState == null) {
						
			linkedinFragment = new LinkedInFragment();
			linkedinFragment.setContentListener(this);
			
			title = getIntent().getStringExtra("title");			
			
			ft.add(R.id.dropdownLayout, linkedinFragment,"linkedin");
		} else {
			// Retrieve data from savedInstanceState
			title = savedInstanceState.getString("topBar_title");
            
			linkedinFragment = (LinkedInFragment) getSupportFragmentManager().findFragmentByTag("linkedin");							
			linkedinFragment.setContentListener(this);
			ft.attach(linkedinFragment);
		}
	    
	    TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
	    titleTextView.setText(title);	    	    	
	    
	    ft.commit();
    }	
	
	@Override
	public void onBackPressed() {
		// Ignored while an interstitial blocks back or while state is already PROGRESS, so
		// repeated presses hide the fragment only once.
		if (state.equals("OK")) {
			if(!blockBack){
				state = State.PROGRESS;				
				// The keyboard is closed using the web view's window token, which means the
				// fragment's web view must exist at this point.
				Utils.closeKeyboard(this, linkedinFragment.getWebView().getWindowToken());
				linkedinFragment.hide(true);
			}
        }
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	
		          super.onSaveInstanceState(savedInstanceState);	
	}
	
	 /**
	  * Starts the list with request code 1234 and no animation, then finishes this screen, so back
	  * from the list does not return here.
	  */
	 public void goLinkedInList(){
	 		Intent i = new Intent(this, LinkedInListActivity.class);				    
	 		i.putExtra("title", title);			    
	 		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	 		
	 		startActivityForResult(i, 1234);
	 		overridePendingTransition(0, 0);
	 		finish();		 		
	 }
	 
}
