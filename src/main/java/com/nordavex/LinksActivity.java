/*
 * Shows a links fragment for one category, taken from the launching intent or, after a restart,
 * from the saved bundle. The fragment's tag is State.LINK_GRID followed by the category, so
 * onSaveInstanceState must store the category for onCreate to find the same fragment again;
 * category 3, for example, gives the tag State.LINK_GRID followed by "3".
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.LinksFragment;

public class LinksActivity extends MainMobileActivity{
	
	LinksFragment linksFragment;
	
	/** Called when the activity is first created. */
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		origin = "";
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(savedInstanceState == null){
			Intent i = getIntent();
			linksFragment = new LinksFragment();
			//Parametros seccion
			title = i.getStringExtra("title");
			int category = i.getIntExtra("category", 0);
			String navcontrols = i.getStringExtra("navcontrols");
			linksFragment.setCategory(category);
			linksFragment.setNavcontrols(navcontrols);
			linksFragment.setContentListener(this);
			ft.add(R.id.dropdownLayout,linksFragment, State.LINK_GRID+""+category);
		}else{
			//Paso parametros
			int category = savedInstanceState.getInt(State.LINK_GRID+"category");
			String navcontrols = savedInstanceState.getString(State.LINK_GRID+"navcontrols");
			title=savedInstanceState.getString("topBar_title");
			linksFragment = (LinksFragment)getSupportFragmentManager().findFragmentByTag(State.LINK_GRID+""+category);
			//Obtener el fragment y asignarlo
			linksFragment.setCategory(category);
			linksFragment.setContentListener(this);
			linksFragment.setNavcontrols(navcontrols);
			ft.attach(linksFragment);
		}
		((TextView)this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}
	
	@Override
	public void onBackPressed(){
		// Unlike the other list screens here, this one also calls super after starting the
		// fragment's hide, so a back press in the OK state also runs the platform's own back
		// handling.
		if(state.equals("OK") && !blockBack){
			//Destruir pantalla
			state= State.PROGRESS;
			linksFragment.hide(true);
			super.onBackPressed();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// These two keys are exactly the ones the restore path of onCreate reads back.
		savedInstanceState.putInt(State.LINK_GRID+"category", linksFragment.getCategory());
		savedInstanceState.putString(State.LINK_GRID+"navcontrols", linksFragment.getNavcontrols());
	}
	
}
