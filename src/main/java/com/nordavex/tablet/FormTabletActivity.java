/*
 * Shows a form fragment together with a UserScrollFragment, using its own
 * activity_main_without_scroll content view set after the superclass onCreate. On a fresh launch
 * the form type is built from the module and key extras, and the top bar's layout height is stored
 * in a static field. On restore the form type comes from saved state. Both branches load the
 * configuration JSON from assets before the transaction is committed.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.fragments.FormFragment;
import com.nordavex.fragments.UserScrollFragment;
import com.nordavex.utils.Utils;

public class FormTabletActivity extends MainTabletActivity{


	FormFragment formFragment;
    /**
     * Static, so the value is shared by all instances; it is written only on a fresh launch, and a
     * restore keeps the last stored value.
     */
    public static int titleBarHeight = 0;
    boolean mustShowLateral;

	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {

	        super.onCreate(savedInstanceState);

	        // The content view is set before any window findViewById, so the topbar and title
	        // lookups resolve against this layout.
	        setContentView(R.layout.activity_main_without_scroll);

	        fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        
	        if(savedInstanceState == null) {
	        	formFragment = new FormFragment();
	        	Intent i = getIntent();
	        	title = i.getStringExtra("title");
	        	String key = i.getStringExtra("key");
	        	String module = i.getStringExtra("module");
				// This is the layout-params height, not a measured size, so it can be a fixed
				// pixel value or a special value such as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
				titleBarHeight = getWindow().findViewById(R.id.topbar).getLayoutParams().height;

                formFragment.setContentListener(this);
	            // The type joins module and key: module "contact" with key "main" gives
	            // "contact_main", which is saved and restored as one string.
	            formFragment.setType(module+"_"+key);	            
	            Utils.loadJSONFromAsset(this, AppInfo.configuration);
				mustShowLateral = false;
				userFragment = new UserScrollFragment();
				userFragment.setWithTitleBar(true);
				// The user fragment is added before the form, and both tags must match the restore
				// lookups.
				ft.add(R.id.dropdownLayout, userFragment,"user");
				ft.add(R.id.dropdownLayout, formFragment, "form");
	        } else {
	        	title = savedInstanceState.getString("topBar_title");
	        	formFragment = (FormFragment) getSupportFragmentManager().findFragmentByTag("form");  
					formFragment.setContentListener(this);
	        	 formFragment.setType(savedInstanceState.getString(State.FORMULARIO+"type"));	            
	        	 Utils.loadJSONFromAsset(this, AppInfo.configuration);
				mustShowLateral = false;
				userFragment = (UserScrollFragment) getSupportFragmentManager().findFragmentByTag("user");
				userFragment.setWithTitleBar(true);
				ft.attach(userFragment);
				ft.attach(formFragment);
	        	 
	        }
	        
	        TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
	        tv.setText(title);
	        
	        ft.commit();
	    }
	 
	 @Override
	public void onBackPressed() {
	// Only in state "OK" with blockBack false is the state moved to State.PROGRESS, the form
	// hidden and the default back handling called.
	if(state.equals("OK") && !blockBack) {
		state = State.PROGRESS;
		formFragment.hide(true);
		super.onBackPressed();
	}

	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	        // The type is the only value saved here, and the restore branch passes it back to
	        // setType.
	        savedInstanceState.putString(State.FORMULARIO+"type", formFragment.getType());
	        
	        }

}
