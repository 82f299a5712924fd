/*
 * Shows a directory grid fragment tagged "directorioGrid", configured on a fresh start from the
 * intent's "title", "section", "module" and "type" extras. Section, banner name and event_type are
 * saved under State.CALENDAR-prefixed keys. On restore they are read back, and the kept fragment
 * found by tag gets the activity as its listener again. Back presses hide the fragment, and one
 * child result code pair opens a no-directory dialog.
 */
package com.nordavex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.DirectorioGridFragment;
import com.nordavex.listeners.ActivityMethods;

public class DirectorioGridActivity extends MainMobileActivity implements ActivityMethods{

	DirectorioGridFragment directorioGridFragment;
	String event_type;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {

			Intent i = getIntent();


			title = i.getStringExtra("title");				
			int section = i.getIntExtra("section", 0);
			String module = i.getStringExtra("module");
			// Read from the "type" extra, while the detail screens read "event_type". It is kept
			// only in this activity and is not passed to the fragment.
			event_type = i.getStringExtra("type");



			directorioGridFragment = new DirectorioGridFragment();
			directorioGridFragment.setContentListener(this);

			// Section defaults to 0 when the extra is absent, so module "news" gives the banner
			// "banner_news_0".
			directorioGridFragment.setBanner("banner_"+module+"_"+section);
			directorioGridFragment.setSection(section);
			ft.add(R.id.dropdownLayout, directorioGridFragment, "directorioGrid");
		} else {

			title = savedInstanceState.getString("topBar_title");
			event_type = savedInstanceState.getString(State.CALENDAR+"eventType");

			directorioGridFragment = (DirectorioGridFragment)getSupportFragmentManager().findFragmentByTag("directorioGrid");			
			directorioGridFragment.setContentListener(this);
			directorioGridFragment.setSection(savedInstanceState.getInt(State.CALENDAR+"section"));
			directorioGridFragment.setBanner(savedInstanceState.getString(State.CALENDAR+"banner"));			
			ft.attach(directorioGridFragment);
		}

		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTextView.setText(title);

		ft.commit();

	}
	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			directorioGridFragment.hide(true);
		}

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt(State.CALENDAR+"section", directorioGridFragment.getSection());
		savedInstanceState.putString(State.CALENDAR+"banner",directorioGridFragment.getBannerDrawable());
		savedInstanceState.putString(State.CALENDAR+"eventType", event_type);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match, 1234 and 9999; any other result is passed to super only.
		if(resultCode==9999 && requestCode==1234){
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayDirectorio));
			d.show();
		}
	}
}
