/*
 * Shows a single grid fragment under the tag "galleryGrid". On first creation it is set up from
 * the intent's title, section and module; on recreation it is set up from the saved banner and
 * section values. The back key is handed to the fragment through hide(true). A returning child
 * activity with the matching request and result codes triggers an info dialog.
 */
package com.nordavex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.GalleryGridFragment;
import com.nordavex.listeners.ActivityMethods;

public class GalleryGridActivity extends MainMobileActivity implements ActivityMethods{

	GalleryGridFragment galleryGridFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (savedInstanceState == null) {
			
			Log.i("new", "letsCreateGallery");
			
			Intent intent = getIntent();
			title = intent.getStringExtra("title");
			galleryGridFragment = new GalleryGridFragment();
			galleryGridFragment.setContentListener(this);

			// section defaults to 0 when absent. The banner name joins module and section: module
			// "news" with section 3 gives "banner_news_3", and a missing module gives
			// "banner_null_3".
			int section = intent.getIntExtra("section", 0);
			String module = intent.getStringExtra("module");
			galleryGridFragment.setBanner("banner_"+module+"_"+section);
			galleryGridFragment.setSection(section);
			
			ft.add(R.id.dropdownLayout, galleryGridFragment, "galleryGrid");
			
		} else {
			
			title = savedInstanceState.getString("topBar_title");
			
			galleryGridFragment = (GalleryGridFragment) getSupportFragmentManager().findFragmentByTag("galleryGrid");
			galleryGridFragment.setContentListener(this);

			// Reads the keys onSaveInstanceState writes; a missing section reads as 0 and a
			// missing banner as null.
			galleryGridFragment.setBanner(savedInstanceState.getString(State.GALLERY_GRID + "banner"));
			galleryGridFragment.setSection(savedInstanceState.getInt(State.GALLERY_GRID + "section"));
			
			ft.attach(galleryGridFragment);
			
		}
		
		((TextView) this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();

	}

	@Override
	public void onBackPressed() {
		// Back is ignored unless state is "OK" and blockBack is false; setting PROGRESS stops
		// repeated presses while the fragment hides.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			galleryGridFragment.hide(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(State.GALLERY_GRID + "banner", galleryGridFragment.getBannerDrawable());
		savedInstanceState.putInt(State.GALLERY_GRID + "section", galleryGridFragment.getSection());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Both codes must match for the dialog; any other result gets only the superclass handling
		// above.
		if (resultCode == 9999 && requestCode == 1234){
			//No Hay albums
			Log.i("new","noHayAlbums");
			Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayAlbums));
			dialog.show();
		}
	}
	
}
