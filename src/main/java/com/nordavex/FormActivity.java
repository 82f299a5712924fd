/*
 * Shows a form fragment tagged "form" inside the activity_main_without_scroll layout, with its
 * type built from the intent's "module" and "key" extras. The type is saved, and on restore it
 * goes back to the kept fragment found by tag, along with the listener. A fresh start also records
 * the top bar height in a static field.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.FormFragment;

public class FormActivity extends MainMobileActivity {

	FormFragment formFragment;
	public static int titleBarHeight;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before the view lookups and the transaction below, which rely on topbar,
		// title_topbar and dropdownLayout in this layout.
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {

			formFragment = new FormFragment();
			
			Intent i = getIntent();
			title = i.getStringExtra("title");
			String key = i.getStringExtra("key");
			String module = i.getStringExtra("module");
			
			// Static, so it keeps its value across recreation and is not read again on restore. A
			// height that is not fixed yields the negative MATCH_PARENT or WRAP_CONTENT constant.
			titleBarHeight = getWindow().findViewById(R.id.topbar).getLayoutParams().height;
			
			formFragment.setContentListener(this);
			// Module "contact" with key "form1" gives the type "contact_form1".
			formFragment.setType(module+"_"+key);
			ft.add(R.id.dropdownLayout, formFragment, "form");

		} else {		
			title = savedInstanceState.getString("topBar_title");				
			formFragment = (FormFragment)getSupportFragmentManager().findFragmentByTag("form");			
			formFragment.setContentListener(this);
			formFragment.setType(savedInstanceState.getString(State.FORMULARIO+"type"));
			ft.attach(formFragment);
			

		}	
		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);				
		titleTextView.setText(title);
		ft.commit();

	}
	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			formFragment.hide(true);
		}

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(State.FORMULARIO+"type", formFragment.getType());
	}
}
