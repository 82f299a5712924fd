package com.nordavex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.NoticiasGridFragment;
import com.nordavex.listeners.ActivityMethods;

/**
 * News grid screen. Its banner name is built from the menu entry's module and section.
 */
public class NoticiasGridActivity extends MainMobileActivity implements ActivityMethods {

	NoticiasGridFragment noticiasGridFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if (savedInstanceState == null) {
			
			Intent i = getIntent();
			title = i.getStringExtra("title");
			
			noticiasGridFragment = new NoticiasGridFragment();
			noticiasGridFragment.setContentListener(this);
			
			int section = i.getIntExtra("section", 0);
			String module = i.getStringExtra("module");
			// Module "news" with section 3 gives "banner_news_3". A missing module gives
			// "banner_null_…".
			noticiasGridFragment.setBanner("banner_" + module + "_" + section);
			
			ft.add(R.id.dropdownLayout, noticiasGridFragment, "noticiasGrid");
		} else {
			title = savedInstanceState.getString("topBar_title");
			noticiasGridFragment = (NoticiasGridFragment) getSupportFragmentManager().findFragmentByTag("noticiasGrid");
			
			noticiasGridFragment.setContentListener(this);			
			// Restores the banner name saved under State.NEWS + "banner".
			noticiasGridFragment.setBanner(savedInstanceState.getString(State.NEWS + "banner"));
			
			ft.attach(noticiasGridFragment);
		}
		
		((TextView) this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}
	
	@Override
    public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			noticiasGridFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(State.NEWS + "banner", noticiasGridFragment.getBannerDrawable());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 9999) {
			// Only request code 1234 returning 9999 shows the "no news" message. Other results are
			// ignored.
			if (requestCode == 1234) {
				Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayNoticias));
				d.show();
			}
		}
	}
}
