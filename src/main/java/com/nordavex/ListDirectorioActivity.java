/*
 * Shows a directory list whose entities and schema arrive as one JSON string in the intent and are
 * kept across restarts as JSON text in the bundle. On a fresh start the "result" extra is parsed
 * into its "schema" and "entities" arrays, which go to the fragment with the category id. On
 * restore the same three values are read back from the State.DIRECTORIO keys that
 * onSaveInstanceState writes. Back first tries to close the soft keyboard.
 */
package com.nordavex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.DirectorioListFragment;
import com.nordavex.utils.IMMResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDirectorioActivity extends MainMobileActivity
{
	String event_type;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null)
		{
			Intent i = getIntent();
			directorioListFragment = new DirectorioListFragment();
			title = i.getStringExtra("title");
			int identifier = i.getIntExtra("category", 0);
			String result = i.getStringExtra("result");
			// These empty arrays are the fallback: if parsing fails partway, whatever was read
			// before the failure is kept and the rest reaches the fragment empty, with only a
			// stack trace printed.
			JSONArray entities = new JSONArray();
			JSONArray schema = new JSONArray();
			try
			{
				JSONObject JSONresult = new JSONObject(result);
				schema = JSONresult.getJSONArray("schema");
				entities =  JSONresult.getJSONArray("entities");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			directorioListFragment.setIdentifier(identifier,entities,schema);
			directorioListFragment.setContentListener(this);
			ft.add(R.id.dropdownLayout,directorioListFragment,"directorioList");
		}
		else
		{
			title = savedInstanceState.getString("topBar_title");
			directorioListFragment = (DirectorioListFragment)getSupportFragmentManager().findFragmentByTag("directorioList");
			try
			{
				// If any saved string fails to parse, setIdentifier is skipped entirely for this
				// restore.
				directorioListFragment.setIdentifier(savedInstanceState.getInt(State.DIRECTORIO+"identifier"), new JSONArray(savedInstanceState.getString(State.DIRECTORIO+"json")),new JSONArray(savedInstanceState.getString(State.DIRECTORIO+"schema")));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			directorioListFragment.setContentListener(this);
			ft.attach(directorioListFragment);
		}
		((TextView)this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		if (state.equals("OK") && !blockBack)
		{
			View view = this.getCurrentFocus();
			if(view!=null){
				IMMResult immr=new IMMResult();
				InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The IMMResult passed in receives the outcome code that the next check reads.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0,immr);
				// Only leave the screen if the back press did not just close the keyboard
				if(immr.getResult()!=InputMethodManager.RESULT_HIDDEN )
				{
					//Destruir pantalla
					state = State.PROGRESS;
					directorioListFragment.hide(true);
				}
			}else{
				//Destruir pantalla
				state = State.PROGRESS;
				// With no focused view there is no keyboard to close, so the hide starts at once.
				directorioListFragment.hide(true);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  // Save the values needed to restore the fragment
	  savedInstanceState.putSerializable(State.DIRECTORIO+"json", directorioListFragment.getEntities().toString());
	  savedInstanceState.putInt(State.DIRECTORIO+"identifier", directorioListFragment.getCategory_id());
	  savedInstanceState.putString(State.DIRECTORIO+"schema", directorioListFragment.schema.toString());
	}


}
