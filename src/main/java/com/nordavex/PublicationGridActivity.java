/*
 * Hosts a PublicationsGridFragment for a parent id and category passed in the intent. The two
 * numbers both configure the fragment and form its tag. onSaveInstanceState stores them, so a
 * recreated activity rebuilds the same tag, finds the existing fragment and reattaches it. Back
 * presses are forwarded to the fragment's hide.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.PublicationsGridFragment;

public class PublicationGridActivity extends MainMobileActivity
{
	PublicationsGridFragment publicationsGridFragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_without_scroll);
		
		origin = "";
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if (savedInstanceState == null)
		{
			Intent i = getIntent();
			int parent_id, category;

			publicationsGridFragment = new PublicationsGridFragment();
			title = i.getStringExtra("title");
			
			// Both extras default to 0 when absent.
			parent_id = i.getIntExtra("parent_id", 0);
			category = i.getIntExtra("category", 0);
			
			publicationsGridFragment.setParentId(parent_id, category);
			publicationsGridFragment.setContentListener(this);
			
			// The tag is PUBLICATION_GRID followed by the digits of parent_id and then category;
			// parent_id 12 with category 3 gives PUBLICATION_GRID + "123".
			ft.add(R.id.dropdownLayout, publicationsGridFragment, State.PUBLICATION_GRID + "" + parent_id + category);
		}
		else
		{
			int parent_id, category;

			parent_id = savedInstanceState.getInt(State.PUBLICATION_GRID + "parent_id");
			category = savedInstanceState.getInt(State.PUBLICATION_GRID + "category");
			title = savedInstanceState.getString("topBar_title");
			
			// The tag must be built exactly as in the fresh-start branch, or the lookup finds no
			// fragment.
			publicationsGridFragment = (PublicationsGridFragment)getSupportFragmentManager().findFragmentByTag(State.PUBLICATION_GRID + "" + parent_id + category);
			publicationsGridFragment.setParentId(parent_id, category);
			publicationsGridFragment.setContentListener(this);
			
			ft.attach(publicationsGridFragment);
		}
		
		TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);	
		title_topbar.setText(title);	
		
		ft.commit();		
	}
	
	@Override
	public void onBackPressed() {
		// Further presses are ignored once state leaves "OK".
		if (state.equals("OK") && !blockBack)
		{
			state = State.PROGRESS;
			publicationsGridFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// These two values are all the restore branch needs to recompute the fragment tag.
		savedInstanceState.putInt(State.PUBLICATION_GRID + "parent_id", publicationsGridFragment.getParent_id());
		savedInstanceState.putInt(State.PUBLICATION_GRID + "category", publicationsGridFragment.getCategory());
	}
}
