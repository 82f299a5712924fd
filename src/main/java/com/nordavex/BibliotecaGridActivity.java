/*
 * Shows a publication grid fragment under the tag "bibliotecaGrid", set up on a fresh start from
 * the intent's "title", "section" and "module" extras. Section and banner name go into the saved
 * state. After recreation, the kept fragment found by tag gets them back, along with the activity
 * as its listener. Back presses hide the fragment, and one child result code pair opens a
 * no-publications dialog.
 */
package com.nordavex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.BibliotecaGridFragment;

public class BibliotecaGridActivity extends MainMobileActivity {


	BibliotecaGridFragment bibliotecaGridFragment;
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
			bibliotecaGridFragment = new BibliotecaGridFragment();
			bibliotecaGridFragment.setContentListener(this);
			bibliotecaGridFragment.setSection(section);
			// Section defaults to 0. Module "news" with section 2 gives "banner_news_2", and a
			// missing module gives "banner_null_2" through string concatenation.
			bibliotecaGridFragment.setBanner("banner_"+module+"_"+section);			
			ft.add(R.id.dropdownLayout, bibliotecaGridFragment, "bibliotecaGrid");

		} else {		
			title = savedInstanceState.getString("topBar_title");		
			bibliotecaGridFragment = (BibliotecaGridFragment)getSupportFragmentManager().findFragmentByTag("bibliotecaGrid");			
			bibliotecaGridFragment.setContentListener(this);
			bibliotecaGridFragment.setSection(savedInstanceState.getInt(State.BIBLIOTECA+"section"));	
			bibliotecaGridFragment.setBanner(savedInstanceState.getString(State.BIBLIOTECA+"banner"));	
			ft.attach(bibliotecaGridFragment);
		}			

		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTextView.setText(title);

		ft.commit();

	}
	@Override
	public void onBackPressed() {
		// Hides only when state is "OK" and blockBack is false. State becomes PROGRESS before the
		// hide, and the default back action is not run in any case.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			bibliotecaGridFragment.hide(true);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt(State.BIBLIOTECA+"section", bibliotecaGridFragment.getSection());
		savedInstanceState.putString(State.BIBLIOTECA+"banner",bibliotecaGridFragment.getBannerDrawable());

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==9999 && requestCode==1234){
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones));
			d.show();
		}
	}
}
