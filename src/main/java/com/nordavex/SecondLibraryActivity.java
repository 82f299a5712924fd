/*
 * Hosts a SecondaryLibraryFragment configured by six intent extras: identifier, section, banner,
 * type, module and navcontrols. Identifier and section also form the fragment tag.
 * onSaveInstanceState writes all six values under SECONDARY_LIBRARY-prefixed keys, and on
 * recreation they are read back. The fragment is then found by tag, given the data again and
 * reattached. A child activity that returns result code 9999 for request 1234 triggers an info
 * dialog.
 */
package com.nordavex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.SecondaryLibraryFragment;
import com.nordavex.fragments.UserFragment;

public class SecondLibraryActivity extends MainMobileActivity
{
	SecondaryLibraryFragment secondaryLibraryFragment;
	UserFragment userFragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {			
		super.onCreate(savedInstanceState);
		
		origin = "";
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if (savedInstanceState == null)
		{
			Intent i = getIntent();
			int identifier, section;
			String banner, type, module, navcontrols;
			
			secondaryLibraryFragment = new SecondaryLibraryFragment();
			title = i.getStringExtra("title");

			// Numeric extras default to 0; missing string extras come back null.
			identifier = i.getIntExtra("identifier", 0);
			section = i.getIntExtra("section", 0);
			banner = i.getStringExtra("banner");
			type = i.getStringExtra("type");
			module = i.getStringExtra("module");
			navcontrols = i.getStringExtra("navcontrols");
			
			secondaryLibraryFragment.setData(banner, identifier, section, type, module, navcontrols);
			secondaryLibraryFragment.setContentListener(this);
			// Identifier 5 and section 2 give the tag "secondaryLibrary52"; the restore branch
			// rebuilds it from the saved values.
			ft.add(R.id.dropdownLayout, secondaryLibraryFragment, "secondaryLibrary"+identifier+section);
		}
		else
		{
			int identifier;
			String banner, type, module, navcontrols;
			int section;
			
			identifier = savedInstanceState.getInt(State.SECONDARY_LIBRARY + "identifier");
			banner = savedInstanceState.getString(State.SECONDARY_LIBRARY + "banner");
			type = savedInstanceState.getString(State.SECONDARY_LIBRARY + "type");
			module = savedInstanceState.getString(State.SECONDARY_LIBRARY + "module");
			navcontrols = savedInstanceState.getString(State.SECONDARY_LIBRARY + "navcontrols");
			section = savedInstanceState.getInt(State.SECONDARY_LIBRARY + "section");
			title = savedInstanceState.getString("topBar_title");
			
			// The lookup depends on identifier and section having been saved, since they are the
			// only variable parts of the tag.
			secondaryLibraryFragment = (SecondaryLibraryFragment)fm.findFragmentByTag("secondaryLibrary"+identifier+section);
			secondaryLibraryFragment.setData(banner, identifier, section, type, module, navcontrols);
			secondaryLibraryFragment.setContentListener(this);
			ft.attach(secondaryLibraryFragment);
		}
		
		TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);	
		title_topbar.setText(title);	
		
		ft.commit();		
	}
	
	@Override
	public void onBackPressed() {
		// Back starts hiding the fragment only while state is "OK" and back is not blocked; once
		// state is PROGRESS, further presses are ignored.
		if (state.equals("OK") && !blockBack)
		{
			state = State.PROGRESS;
			secondaryLibraryFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// getParentID supplies the value that the restore branch reads back as "identifier".
		savedInstanceState.putInt(State.SECONDARY_LIBRARY + "identifier", secondaryLibraryFragment.getParentID());
		savedInstanceState.putInt(State.SECONDARY_LIBRARY + "section", secondaryLibraryFragment.getSection());
		savedInstanceState.putString(State.SECONDARY_LIBRARY + "banner", secondaryLibraryFragment.getBannerUrl());
		savedInstanceState.putString(State.SECONDARY_LIBRARY + "type", secondaryLibraryFragment.getType());
		savedInstanceState.putString(State.SECONDARY_LIBRARY + "module", secondaryLibraryFragment.getModule());
		savedInstanceState.putString(State.SECONDARY_LIBRARY + "navcontrols", secondaryLibraryFragment.getNavControls());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match; any other combination only reaches the superclass call above.
		if(resultCode==9999 && requestCode==1234){
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones));
			d.show();
		}
	}
}
