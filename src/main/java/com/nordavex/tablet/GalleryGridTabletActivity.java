/*
 * Hosts a gallery grid fragment and a user fragment in the dropdown layout. The grid's banner and
 * section come from the launch extras on a fresh launch, or from State.GALLERY_GRID-prefixed saved
 * keys after recreation. onCreate queues add or attach operations on one transaction, sets the
 * title, then commits. onSaveInstanceState writes the banner and section that the restore branch
 * reads. A 9999 result for request 1234 shows a no-albums dialog.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.GalleryGridFragment;
import com.nordavex.fragments.UserFragment;
import com.nordavex.listeners.ActivityMethods;

public class GalleryGridTabletActivity extends MainTabletActivity implements ActivityMethods{

	
	/**
	 * Found by the "galleryGrid" tag on restore; back handling and state saving use it.
	 */
	GalleryGridFragment galleryGridFragment;

	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        
	        // A null bundle means a fresh launch, so the fragments are created and added;
	        // otherwise they are looked up by their tags.
	        if(savedInstanceState == null) {
	        	Intent i = getIntent();
	        	title = i.getStringExtra("title");
	            galleryGridFragment = new GalleryGridFragment();
                galleryGridFragment.setContentListener(this);
                userFragment = new UserFragment();
                userFragment.setWithTitleBar(true);
	            int	section= i.getIntExtra("section", 0);
				String module = i.getStringExtra("module");
	            // The banner name is built from module and section, e.g. module "fotos" with
	            // section 1 gives "banner_fotos_1"; a missing section extra gives 0.
	            galleryGridFragment.setBanner(("banner_"+module+"_"+section));
	            galleryGridFragment.setSection(section);
	         	 // Both tags must match the lookups in the restore branch.
	         	 ft.add(R.id.dropdownLayout, galleryGridFragment, "galleryGrid");
				 ft.add(R.id.dropdownLayout, userFragment, "user");
	        } else {
	        	title = savedInstanceState.getString("topBar_title");
	        	galleryGridFragment = (GalleryGridFragment) getSupportFragmentManager().findFragmentByTag("galleryGrid");
                userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
                userFragment.setWithTitleBar(true);
	        	 
	        	 galleryGridFragment.setContentListener(this);
                 // Banner and section come back under the same prefixed keys written in
                 // onSaveInstanceState.
                 galleryGridFragment.setBanner(savedInstanceState.getString(State.GALLERY_GRID+"banner"));
                 galleryGridFragment.setSection(savedInstanceState.getInt(State.GALLERY_GRID+"section"));
                 ft.attach(galleryGridFragment);
				 ft.attach(userFragment);
	        	 
	        }

	        // This needs R.id.title_topbar in the current window, and it runs after either branch
	        // has set title.
	        TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
	        tv.setText(title);
	        ft.commit();
	        
	        
	        
	    }

	
	 @Override
	public void onBackPressed() {
	// Only in state "OK" with blockBack false is the state moved to State.PROGRESS and the grid
	// hidden.
	if(state.equals("OK") && !blockBack) {
		state = State.PROGRESS;
		galleryGridFragment.hide(true);
	}
    
	}


	 @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	        // The banner string returned by getBannerDrawable is saved so that setBanner can
	        // receive it again on restore.
	        savedInstanceState.putString(State.GALLERY_GRID+"banner", galleryGridFragment.getBannerDrawable());
	        savedInstanceState.putInt(State.GALLERY_GRID+"section", galleryGridFragment.getSection());
	        
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 9999 on request 1234 shows the dialog.
        if (resultCode == 9999 && requestCode == 1234) {
            
        	Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayAlbums));
        	d.show();
        } 
    }

}
