/*
 * Shows one photo category's album grid on tablets together with the user panel. A fresh start
 * reads the title, category and albums JSON from the launching Intent and adds both fragments. A
 * recreated activity finds them by tag and gives the grid back the banner, JSON and category that
 * onSaveInstanceState stored under State.ALBUM_GRID keys. Back is handled only when the inherited
 * state allows it, and one pair of result codes opens an info dialog.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.AlbumGridFragment;
import com.nordavex.fragments.UserFragment;

/**
 * Tablet album grid of one photo category, built from the albums JSON in the "result" extra. The
 * grid ("albumGrid") and the user panel ("user") share R.id.dropdownLayout.
 */
public class AlbumGridTabletActivity extends MainTabletActivity {

	/**
	 * Set in both branches of onCreate; onBackPressed and onSaveInstanceState use it without a
	 * null check.
	 */
	AlbumGridFragment albumGridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// A null bundle means a fresh start; otherwise the fragment manager has already restored
		// both fragments, and adding them again would duplicate them.
		if (savedInstanceState == null) {
			Intent i = getIntent();
			title = i.getStringExtra("title");
			// A missing extra gives 0, so the banner becomes banner_gallery_0.
			int category = i.getIntExtra("category", 0);
			albumGridFragment = new AlbumGridFragment();
			userFragment = new UserFragment();
			userFragment.setWithTitleBar(true);
			albumGridFragment.setContentListener(this);
			// Category 3 gives the banner "banner_gallery_3".
			albumGridFragment.setBanner("banner_gallery_" + category);
			albumGridFragment.setResultDownload(i.getStringExtra("result"));
			albumGridFragment.setCategory(category);
			ft.add(R.id.dropdownLayout, albumGridFragment, "albumGrid");
			ft.add(R.id.dropdownLayout, userFragment, "user");
		} else {
			title = savedInstanceState.getString("topBar_title");
			albumGridFragment = (AlbumGridFragment) fm.findFragmentByTag("albumGrid");
			userFragment = (UserFragment) fm.findFragmentByTag("user");
			// Restored fragments are new instances that keep none of these settings, so the title
			// bar flag and the listener are set again.
			userFragment.setWithTitleBar(true);
			albumGridFragment.setContentListener(this);
			// The albums JSON and the category are restored too, or the rebuilt grid has no data.
			albumGridFragment.setBanner(savedInstanceState.getString(State.ALBUM_GRID + "banner"));
			albumGridFragment.setResultDownload(savedInstanceState.getString(State.ALBUM_GRID + "result"));
			albumGridFragment.setCategory(savedInstanceState.getInt(State.ALBUM_GRID + "category"));
			ft.attach(albumGridFragment);
			ft.attach(userFragment);
		}

		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
		// The adds or attaches take effect only when this transaction is committed.
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing unless the inherited state is "OK" and blockBack is false; otherwise
		// the press is dropped.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			albumGridFragment.hide(true);
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Same three keys that the restore branch of onCreate reads back.
		savedInstanceState.putString(State.ALBUM_GRID + "banner", albumGridFragment.getBannerDrawable());
		savedInstanceState.putString(State.ALBUM_GRID + "result", albumGridFragment.getResultDownload());
		savedInstanceState.putInt(State.ALBUM_GRID + "category", albumGridFragment.getCategory());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this exact pair of codes shows the noHayFotos dialog; any other result is left to
		// the superclass call above.
		if (resultCode == 9999 && requestCode == 1234) {
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayFotos));
			d.show();
		}
	}
}
