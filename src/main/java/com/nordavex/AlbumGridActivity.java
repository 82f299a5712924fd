/*
 * Shows an album grid fragment under the tag "albumGrid" in R.id.dropdownLayout, with the title in
 * the top bar. A fresh start builds the fragment from the intent's "title", "category" and
 * "result" extras. After recreation, the kept fragment is found by tag and gets back its listener
 * and the banner that onSaveInstanceState stored. Back presses become a fragment hide, and one
 * result code pair from a child activity opens an info dialog.
 */
package com.nordavex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.AlbumGridFragment;
import com.nordavex.listeners.ActivityMethods;

public class AlbumGridActivity extends MainMobileActivity implements ActivityMethods{

	AlbumGridFragment albumGridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {

			Intent i = getIntent();		

			title = i.getStringExtra("title");
			albumGridFragment = new AlbumGridFragment();
			albumGridFragment.setContentListener(this);

			int category = i.getIntExtra("category", 0);
			String result = i.getStringExtra("result");


			// A missing extra leaves category at 0; category 3 yields the banner name
			// "banner_gallery_3".
			albumGridFragment.setBanner("banner_gallery_"+category);
			albumGridFragment.setResultDownload(result);
			albumGridFragment.setCategory(category);
			ft.add(R.id.dropdownLayout, albumGridFragment, "albumGrid");




		} else {		
			title = savedInstanceState.getString("topBar_title");
			albumGridFragment = (AlbumGridFragment)getSupportFragmentManager().findFragmentByTag("albumGrid");	
			// Set again because recreation creates a new activity object, and the fragment must
			// report to the live one.
			albumGridFragment.setContentListener(this);
			albumGridFragment.setBanner(savedInstanceState.getString(State.ALBUM_GRID+"banner"));
			ft.attach(albumGridFragment);
		}

		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTextView.setText(title);

		ft.commit();

	}
	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			albumGridFragment.hide(true);
		}

	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);	

		savedInstanceState.putString(State.ALBUM_GRID+"banner",albumGridFragment.getBannerDrawable());

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode 1234 together with resultCode 9999 shows the dialog; any other result
		// gets only the super handling.
		if(resultCode==9999 && requestCode==1234){
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayFotos));
			d.show();
		}
	}
}
