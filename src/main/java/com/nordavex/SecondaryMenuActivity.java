/*
 * Hosts a SecondaryMenuFragment whose content is named by the module and key from the intent. The
 * fragment's JSON name and title survive recreation through onSaveInstanceState. On restore the
 * fragment is fetched by the fixed tag "secondaryMenu", reconfigured and reattached. Back presses
 * go to the fragment's hide.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.SecondaryMenuFragment;

public class SecondaryMenuActivity extends MenuActivity
{
	SecondaryMenuFragment secondaryMenuFragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if (savedInstanceState == null)
		{
			String module;
			String key;
			
			Intent i = getIntent();
			title = i.getStringExtra("title");
			module = i.getStringExtra("module");
			key = i.getStringExtra("key");
			
			TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);	
			title_topbar.setText(title);	
			
			secondaryMenuFragment = new SecondaryMenuFragment();
			secondaryMenuFragment.setContentListener(this);
			// Module "news" and key "main" give the JSON name "news_main".
			secondaryMenuFragment.setJSONName(module + "_" + key);
			secondaryMenuFragment.setTitle(title);
			ft.add(R.id.dropdownLayout, secondaryMenuFragment, "secondaryMenu");
		}
		else
		{
			title = savedInstanceState.getString("topBar_title");
			
			secondaryMenuFragment = (SecondaryMenuFragment)fm.findFragmentByTag("secondaryMenu");
			secondaryMenuFragment.setContentListener(this);
			// The saved fragment title set here is replaced by the top-bar title two lines below,
			// so the top-bar value is the one the fragment keeps.
			secondaryMenuFragment.setTitle(savedInstanceState.getString(State.SECONDARY_MENU + "title"));
			secondaryMenuFragment.setJSONName(savedInstanceState.getString(State.SECONDARY_MENU + "jsonName"));
			secondaryMenuFragment.setTitle(title);		
			
			ft.attach(secondaryMenuFragment);
		}
		
		TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);	
		title_topbar.setText(title);	
		
		ft.commit();		
	}
	
	@Override
	public void onBackPressed() {
		// Ignored unless state is "OK" and back is not blocked; state moves to PROGRESS while the
		// fragment hides.
		if (state.equals("OK") && !blockBack)
		{
			state = State.PROGRESS;
			secondaryMenuFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(State.SECONDARY_MENU + "title", secondaryMenuFragment.getTitle());
		// Only the joined JSON name and the title are saved; module and key are not needed
		// separately again.
		savedInstanceState.putString(State.SECONDARY_MENU + "jsonName", secondaryMenuFragment.getJSONName());
	}
}
