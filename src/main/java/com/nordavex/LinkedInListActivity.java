/*
 * Shows a LinkedIn list fragment in list-only mode and hands the screen title on to a detail
 * activity. After a restart the fragment is found again by the tag "linkedinList", and its
 * listener and list-only flag are set again because they are given through setters rather than
 * taken from the saved state.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.LinkedInFragment;

public class LinkedInListActivity extends MainMobileActivity
{

	LinkedInFragment linkedinlistFragment;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(savedInstanceState == null){
			linkedinlistFragment=new LinkedInFragment();					  
			linkedinlistFragment.setContentListener(this);
			linkedinlistFragment.setOnlyList(true);
			title= getIntent().getStringExtra("title");
			ft.add(R.id.dropdownLayout,linkedinlistFragment,"linkedinList");
		}else{
			title=savedInstanceState.getString("topBar_title");
			linkedinlistFragment = (LinkedInFragment)getSupportFragmentManager().findFragmentByTag("linkedinList");
			linkedinlistFragment.setContentListener(this);
			linkedinlistFragment.setOnlyList(true);
			ft.attach(linkedinlistFragment);
		}
		((TextView)this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}
	
	@Override
	public void onBackPressed(){
		// A back press starts the fragment's hide only in the OK state with back unblocked; super
		// is never called, so the activity does not close here.
		if(state.equals("OK") && !blockBack){
			state=State.PROGRESS;
			linkedinlistFragment.hide(true);
		}
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
	}
	
	public void goLinkedInActivity(){
		Intent i = new Intent(LinkedInListActivity.this, LinkedInActivity.class);
		i.putExtra("title", title);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i, 1234);
		overridePendingTransition(0, 0);
		// Finishing right after the launch takes this list screen off the back stack.
		finish();
	}
}
