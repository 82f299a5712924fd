/*
 * Shows the detail of one directory entity in a fragment tagged "entityDetail", held in the
 * inherited directorioDetailFragment field. A fresh start takes the entity and a JSON schema
 * string from the intent. Only the entity is written to the saved state, and on restore it is put
 * back together with the listener. origin is cleared on every create.
 */
package com.nordavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.Entity;
import com.nordavex.data.State;
import com.nordavex.fragments.DirectorioDetailFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class DirectorioDetailActivity extends MainMobileActivity {

	String event_type;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		origin = "";
		fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {
			Intent i = getIntent();	
			directorioDetailFragment = new DirectorioDetailFragment();
			title = i.getStringExtra("title");
			event_type = i.getStringExtra("event_type");
			Entity e = (Entity) i.getSerializableExtra("entity");
			String schema = i.getStringExtra("schema");	
			directorioDetailFragment.setEntity(e);
			try {
				// A malformed schema string throws JSONException, which is only printed. The
				// fragment then gets no schema from this call, and setup continues.
				directorioDetailFragment.setSchema(new JSONArray(schema));
			} catch (JSONException ex) {				
				ex.printStackTrace();
			}
			directorioDetailFragment.setContentListener(this);
			ft.add(R.id.dropdownLayout, directorioDetailFragment, "entityDetail");	

		
		} else {		
			title = savedInstanceState.getString("topBar_title");
			directorioDetailFragment = (DirectorioDetailFragment)getSupportFragmentManager().findFragmentByTag("entityDetail");			
			directorioDetailFragment.setEntity((Entity)savedInstanceState.getSerializable(State.DIRECTORIO+"entity"));
			directorioDetailFragment.setContentListener(this);
			ft.attach(directorioDetailFragment);		
		}	

		TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTextView.setText(title);
		ft.commit();
	}
	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			directorioDetailFragment.hide(true);
		}

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the entity is saved; neither the schema nor event_type is written here.
		savedInstanceState.putSerializable(State.DIRECTORIO+"entity", directorioDetailFragment.getEntity());
	}
}
