package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.NewsMobileFragment;

/**
 * Lists one news channel in NewsMobileFragment, tagged "newsChannel".
 */
public class NewsActivity extends MainMobileActivity {
	
	NewsMobileFragment newsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so it is already set while that runs.
		adModule = "channels";
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
				
		if (savedInstanceState == null) {
			
			Intent i = getIntent();
			// Extras come from MenuActivity. A missing value reads as 0.
			int identifier = i.getIntExtra("identifier", 0);
			int extended = i.getIntExtra("extended", 0);
			int original = i.getIntExtra("original", 0);
			
			newsFragment = new NewsMobileFragment();
			
			newsFragment.setContentListener(this);	
			newsFragment.setChannel_id(identifier, extended, original);
			title = i.getStringExtra("title");
			
			ft.add(R.id.dropdownLayout, newsFragment, "newsChannel");	
			
		}
		else {
			title = savedInstanceState.getString("topBar_title");
			newsFragment = (NewsMobileFragment) fm.findFragmentByTag("newsChannel");
			
			newsFragment.setContentListener(this);			
			// The keys are prefixed with State.CHANNEL and must match onSaveInstanceState.
			newsFragment.setChannel_id(savedInstanceState.getInt(State.CHANNEL + "identifier"), savedInstanceState.getInt(State.CHANNEL + "extended"), savedInstanceState.getInt(State.CHANNEL + "original"));
			
			ft.attach(newsFragment);
		}
		((TextView) this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		
		ft.commit();	
	}
	
	@Override
    public void onBackPressed() {
		// Ignored while blocked or not idle. The fragment's hide animation runs the exit.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			newsFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(State.CHANNEL + "identifier", newsFragment.getChannel_id());
		savedInstanceState.putInt(State.CHANNEL + "original", newsFragment.getOriginal());
		savedInstanceState.putInt(State.CHANNEL + "extended", newsFragment.getExtended());
	}
}
