/*
 * Hosts a PublicationDetailFragment that shows one publication, titled from the launching intent.
 * On first creation the fragment is built from the "publication" and "title" extras. After
 * recreation it is found again by its tag, given back the publication saved in onSaveInstanceState
 * and reattached. Back presses ask the fragment to hide instead of closing directly.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.Publication;
import com.nordavex.data.State;
import com.nordavex.fragments.PublicationDetailFragment;

public class PublicationDetailActivity extends MainMobileActivity
{
	PublicationDetailFragment publicationDetailFragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_without_scroll);
		state = "OK";
	
		origin = "";

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// A null bundle means a fresh start; otherwise the fragment manager still holds the
		// fragment under "publicationDetail".
		if (savedInstanceState == null)
		{
			Intent i = getIntent();

			publicationDetailFragment = new PublicationDetailFragment();
			publicationDetailFragment.setContentListener(this);
			publicationDetailFragment.setPublication((Publication)i.getSerializableExtra("publication"));
			
			title = i.getStringExtra("title");
			
			ft.add(R.id.dropdownLayout, publicationDetailFragment, "publicationDetail");
		}
		else
		{
			title = savedInstanceState.getString("topBar_title");
						
			publicationDetailFragment = (PublicationDetailFragment)fm.findFragmentByTag("publicationDetail");
			publicationDetailFragment.setContentListener(this);
			publicationDetailFragment.setPublication((Publication)savedInstanceState.getSerializable(State.PUBLICATION_DETAIL + "publication"));
			
			ft.attach(publicationDetailFragment);
		}
		
		TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);	
		title_topbar.setText(title);	
		
		ft.commit();		
	}
	
	@Override
	public void onBackPressed() {
		// Acts only while state is "OK" and back is not blocked; switching to PROGRESS makes
		// further presses do nothing during the hide.
		if (state.equals("OK") && !blockBack)
		{
			state = State.PROGRESS;
			publicationDetailFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(State.PUBLICATION_DETAIL + "publication", publicationDetailFragment.getPublication());
	}
}
