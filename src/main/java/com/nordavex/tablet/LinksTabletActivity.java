/*
 * Hosts a single links fragment on tablets for one category. Its tag is State.LINK_GRID followed
 * by the category number, so the restore branch must first read the saved category to rebuild the
 * tag and find the fragment. Category and navcontrols are saved in onSaveInstanceState under
 * State.LINK_GRID keys and reapplied after recreation.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.LinksFragment;

public class LinksTabletActivity extends MainTabletActivity {
	
	LinksFragment linksFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        origin = "";
        fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	
        if(savedInstanceState==null){ 
        	// si no tenemos estado guardado creamos el fragment desde el Intent
            Intent i = getIntent();
        	linksFragment = new LinksFragment();
            title = i.getStringExtra("title");
            String navcontrols = i.getStringExtra("navcontrols");
            int category = i.getIntExtra("category", 0);
            linksFragment.setCategory(category);
            linksFragment.setContentListener(this);
            linksFragment.setNavcontrols(navcontrols);
        	// With category 5, the tag is State.LINK_GRID followed by "5"; a missing category
        	// extra gives 0.
        	ft.add(R.id.dropdownLayout, linksFragment, State.LINK_GRID+""+category);
        } 
        else { 
        	// recuperamos el fragment y el estado guardado
            int category = savedInstanceState.getInt(State.LINK_GRID+"category");
            String navcontrols = savedInstanceState.getString(State.LINK_GRID+"navcontrols");
        	title = savedInstanceState.getString("topBar_title");
        	linksFragment = (LinksFragment) getSupportFragmentManager().
        			findFragmentByTag(State.LINK_GRID+""+category);
            linksFragment.setCategory(category);
            linksFragment.setContentListener(this);
        	linksFragment.setNavcontrols(navcontrols);
        	ft.attach(linksFragment);
        }
        
        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
        
        ft.commit();
    }
	
	@Override
	public void onBackPressed() {
		if(state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			linksFragment.hide(true);
			// state is left at PROGRESS while the fragment hides and the superclass back handling
			// runs.
			super.onBackPressed();
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
		// guardamos el estado importante a recuperar en caso de cambio de vista (p.ej horizontal)
    	savedInstanceState.putInt(State.LINK_GRID+"category", linksFragment.getCategory());
    	savedInstanceState.putString(State.LINK_GRID+"navcontrols", linksFragment.getNavcontrols());
    }

}
