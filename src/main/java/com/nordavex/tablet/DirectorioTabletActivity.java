/*
 * Shows a directory list fragment and a detail fragment, both fed from a JSON string in the
 * "result" extra. On a fresh launch that string is parsed into a schema array and an entities
 * array. The list receives the category, the entities and the schema, and the detail receives the
 * schema. onSaveInstanceState stores the entities, category id and schema as strings, and the
 * restore branch parses them into new JSONArray objects. Back handling first tries to close the
 * soft keyboard and resets the fragments only when that did not hide it.
 */
package com.nordavex.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Entity;
import com.nordavex.data.State;
import com.nordavex.fragments.DirectorioDetailFragment;
import com.nordavex.fragments.DirectorioListFragment;
import com.nordavex.utils.IMMResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorioTabletActivity extends MainTabletActivity {


	String event_type;
	



	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        
	        super.onCreate(savedInstanceState);
	        
	        origin = "";
	        
	        fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        if(savedInstanceState == null) {
	        	Intent i = getIntent();
	            directorioDetailFragment = new DirectorioDetailFragment();
	            directorioListFragment = new DirectorioListFragment();
	            title = i.getStringExtra("title");
	            int category = i.getIntExtra("category", 0);
	            String result = i.getStringExtra("result");
	            // Empty arrays are the fallback if parsing fails, and a parsed schema is kept even
	            // when "entities" is missing. For example, {"schema":[...]} alone leaves the
	            // schema set and entities empty.
	            JSONArray entities = new JSONArray();
                JSONArray schema = new JSONArray();
				try {
					JSONObject JSONresult = new JSONObject(result);
					schema = JSONresult.getJSONArray("schema");
					entities = JSONresult.getJSONArray("entities");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
                directorioListFragment.setContentListener(this);
                directorioDetailFragment.setContentListener(this);
                directorioDetailFragment.setSchema(schema);
				// The three values set here are later read back through getCategory_id,
				// getEntities and the detail fragment's getSchema when saving.
				directorioListFragment.setIdentifier(category,entities, schema);

				// Both tags must match the lookups in the restore branch.
				ft.add(R.id.dropdownLayout, directorioDetailFragment, "directorioDetail");
				ft.add(R.id.dropdownLayout, directorioListFragment,"directorioList");

	        } else {
	        	title = savedInstanceState.getString("topBar_title");
                directorioListFragment = (DirectorioListFragment) getSupportFragmentManager().findFragmentByTag("directorioList");
	        	directorioDetailFragment = (DirectorioDetailFragment) getSupportFragmentManager().findFragmentByTag("directorioDetail");
				try {
					// If either saved string fails to parse, the exception is printed and
					// setIdentifier is skipped entirely.
					directorioListFragment.setIdentifier(
                            savedInstanceState.getInt(State.DIRECTORIO+"identifier"),
                            new JSONArray(savedInstanceState.getString(State.DIRECTORIO + "json")),
                            new JSONArray(savedInstanceState.getString(State.DIRECTORIO+"schema"))
                    );
				} catch (JSONException e) {
					e.printStackTrace();
				}

                directorioListFragment.setContentListener(this);

                directorioDetailFragment.setContentListener(this);
                directorioDetailFragment.setEntity((Entity) savedInstanceState.getSerializable(State.DIRECTORIO + "entity"));
				try {
					// The schema string is parsed a second time, so the detail fragment gets its
					// own JSONArray instance instead of sharing the list's.
					directorioDetailFragment.setSchema(new JSONArray(savedInstanceState.getString(State.DIRECTORIO+"schema")));
				} catch (JSONException e) {
					e.printStackTrace();
				}

                ft.attach(directorioListFragment);
                ft.attach(directorioDetailFragment);
	        	 
	        }
	        

	        TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
	        tv.setText(title);
	        
	        ft.commit();

	    } 
	 
	@Override
	public void onBackPressed() {
		// blockBack gates everything, including the super call, so a blocked press does nothing at
		// all.
		if(!blockBack) {
			if(state.equals("OK")) {

		        // When a view has focus, immr is passed as the result receiver to
		        // hideSoftInputFromWindow and read right after the call.
		        View view = this.getCurrentFocus(); 
		    	if(view!=null) {
			        IMMResult immr = new IMMResult();
			        InputMethodManager imm = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)); 
			        imm.hideSoftInputFromWindow(view.getWindowToken(),0, immr);

                    // The fragments are reset only if the result is not RESULT_HIDDEN;
                    // super.onBackPressed below still runs either way.
                    if(immr.getResult() != InputMethodManager.RESULT_HIDDEN){
                        state = State.PROGRESS;
                        directorioListFragment.hide(true);
                        directorioDetailFragment.hide(false);
                    }
		    	}
		    	else {
		    		// With no focused view there is no keyboard to close, so the list and detail
		    		// are reset straight away.
		    		state = State.PROGRESS;
		    		directorioListFragment.hide(true);
		    		directorioDetailFragment.hide(false);
		    	}
			}
			else if(state.equals(State.CALENDAR_PICK)
					) {
				// A new View is built only to supply closeCalendar's View argument.
				View v = new View(this);
				closeCalendar(v);
				
			}
			super.onBackPressed();
		}
		

	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	        // The entities are stored as their JSON string via putSerializable and read back with
	        // getString under the same key on restore.
	        savedInstanceState.putSerializable(State.DIRECTORIO + "json",  directorioListFragment.getEntities().toString());
	        savedInstanceState.putInt(State.DIRECTORIO+"identifier", directorioListFragment.getCategory_id());
	        savedInstanceState.putString(State.DIRECTORIO+"schema", directorioDetailFragment.getSchema().toString());

	}

}
