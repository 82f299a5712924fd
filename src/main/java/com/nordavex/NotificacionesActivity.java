package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.NotificationsFragment;

/**
 * Notifications list. It can be opened from the menu or from a notification.
 */
public class NotificacionesActivity extends MainMobileActivity {

	boolean hasNotification;
	NotificationsFragment notificationsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if (savedInstanceState == null) {
			
			notificationsFragment = new NotificationsFragment();
			notificationsFragment.setContentListener(this);	
			
			Intent i = getIntent();
			// Opened from a notification, it uses a fixed title and skips the animations.
			hasNotification = i.getBooleanExtra("notification", false);
			
			if (!hasNotification) title = i.getStringExtra("title");
			else {
				title = act.getResources().getString(R.string.Notificaciones);
				doAnimations = false;
			}
			
			ft.add(R.id.dropdownLayout, notificationsFragment, "notifications");		
			
		}
		else {
			title = savedInstanceState.getString("topBar_title");
			// Restored so that back still behaves the same after recreation.
			hasNotification = savedInstanceState.getBoolean(State.NOTIFICACIONES + "hasNotification", false);
			notificationsFragment = (NotificationsFragment) fm.findFragmentByTag("notifications");
			
			notificationsFragment.setContentListener(this);	
						
			ft.attach(notificationsFragment);
		}
		((TextView) this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		
		ft.commit();		
	}
	
	@Override
    public void onBackPressed() {
		
		// When opened from a notification, back ignores state and replaces this screen with
		// HomeGridActivity. Otherwise the fragment hides only when idle.
		if (!blockBack) {
			if (!hasNotification) {
				if (state.equals("OK")) {
				
					state = State.PROGRESS;
					notificationsFragment.hide(true);
				}
			}
			else {
				Intent i = new Intent(this, HomeGridActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				overridePendingTransition(0,0);
				finish();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putBoolean(State.NOTIFICACIONES + "hasNotification", hasNotification);
	}
}
