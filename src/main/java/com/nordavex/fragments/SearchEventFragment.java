/*
 * Builds an event search panel with a theme spinner filled from the themes database, begin and end
 * date fields that open a calendar, and buttons that clear each date. onActivityCreated picks
 * slide offsets and a module name by screen size, then buildLayout sizes and animates the panel,
 * loads the theme names and attaches listeners that pass user actions to contentListener. The
 * firstTime flag, shared with the spinner listener, makes the first selection event skip the
 * events update. hide empties the three fields before the parent hides the panel, and the date
 * setters turn yyyy-MM-dd input into dd-MM-yyyy for display.
 */
package com.nordavex.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;

import java.util.ArrayList;

public class SearchEventFragment extends ParentFragment {
	boolean firstTime = true;
	ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflator.inflate(R.layout.search_event_fragment,
				container, false);
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.layoutId = R.id.searchEventLayout;

		// Large screens drop the panel down by a tenth of gridS, the same height buildLayout gives
		// it, and use an empty module name. Smaller screens slide it down from the full fragment
		// height under the module name "searchEvent".
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			
			this.fromX = 0;
			this.toX = 0;
			this.fromY = -gridS / 10;
			this.toY = 0;
			this.module = "";
		}else {
			this.fromX = 0;
			this.toX = 0;
			this.fromY = -this.height;
			this.toY = 0;
			this.module = "searchEvent";
		}		
		
		

		buildLayout();
	}

	private void buildLayout() {
		LinearLayout ll = (LinearLayout) act.findViewById(R.id.searchEventLayout);
		ll.getLayoutParams().width = this.width;
		
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			// Only large screens fix the panel height; on smaller screens the layout keeps its own
			// height.
			ll.getLayoutParams().height = gridS / 10;
		}

		if (act.doAnimations) {
			TranslateAnimation slide = new TranslateAnimation(fromX, toX,
					fromY, toY);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);

			ll.startAnimation(slide);

			// The end callback does nothing here, so no listener hears when this slide finishes.
			slide.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
		}

		// Theme names for the spinner come from a separate themes database, read once each time
		// the layout is built.
		Database database = new Database(act, "DBthemes", null,
				AppInfo.database_version);

		SQLiteDatabase db = database.getReadableDatabase();

		ArrayList<String> selectArray = new ArrayList<String>();

		if (db != null) {
			String[] t = {};
			Cursor c = db.rawQuery("SELECT name FROM themes", t);

			try {
				// Recorremos el cursor hasta que no haya mas registros

				if (c.moveToFirst()) {
					selectArray.add(getString(R.string.todos));
					do {

						selectArray.add(c.getString(0));

					} while (c.moveToNext());
				}

			} finally {
				c.close();
			}

		}
		db.close();
		database.close();

		final Spinner sp = (Spinner) act.findViewById(R.id.spinnerSelect);
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(act,
				R.layout.myspinner, selectArray);

		sp.setAdapter(adapterSpinner);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The chosen text is copied into the theme field whether or not the events update
				// runs.
				String selected = sp.getSelectedItem().toString();
				((EditText) act.findViewById(R.id.editTheme)).setText(selected);

				// the initial selection made when the adapter is set is ignored
				if (!firstTime)
					contentListener.updateEvents(selected, 2);
				else
					firstTime = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		// Returning true consumes the touch, so the date field is never edited directly. The
		// calendar gets the field and its current text, once per tap (on its press).
		View.OnTouchListener calendarListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN)
					contentListener
							.goCalendar(v, ((EditText) v).getText().toString());
				return true;
			}
		};

		View.OnTouchListener spinnerListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The theme field acts only as a handle that opens the spinner, once per tap.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					sp.performClick();
				return true;
			}
		};

		// Neither clear listener checks the touch action, so every event of a gesture (down, move,
		// up) empties the field and calls its remove method again.
		View.OnTouchListener clearBeginListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((EditText) act.findViewById(R.id.editBeginDay)).setText("");
				contentListener.removeBeginDay();
				return true;
			}
		};

		View.OnTouchListener clearEndListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((EditText) act.findViewById(R.id.editEndDay)).setText("");
				contentListener.removeEndDay();
				return true;
			}
		};

		((EditText) act.findViewById(R.id.editBeginDay))
				.setOnTouchListener(calendarListener);

		((EditText) act.findViewById(R.id.editEndDay))
				.setOnTouchListener(calendarListener);

		((EditText) act.findViewById(R.id.editTheme))
				.setOnTouchListener(spinnerListener);

		((TextView) act.findViewById(R.id.xButtonBegin))
				.setOnTouchListener(clearBeginListener);

		((TextView) act.findViewById(R.id.xButtonEnd))
				.setOnTouchListener(clearEndListener);

	}

	/**
	 * The date and theme fields are emptied first so the panel starts blank the next time it is
	 * shown.
	 */
	@Override
	public void hide(boolean fromcontent) {
		((EditText) act.findViewById(R.id.editBeginDay)).setText("");
		((EditText) act.findViewById(R.id.editEndDay)).setText("");
		((EditText) act.findViewById(R.id.editTheme)).setText("");

		super.hide(fromcontent);

	}

	/**
	 * The incoming date is expected as yyyy-MM-dd and is shown as dd-MM-yyyy. setEndDate does the
	 * same for the end field.
	 */
	public void setBeginDate(String data) {
		((EditText) act.findViewById(R.id.editBeginDay)).setText(CalendarUtils
				.changeFormat(data, "yyyy-MM-dd", "dd-MM-yyyy"));
	}

	public void setEndDate(String data) {
		((EditText) act.findViewById(R.id.editEndDay)).setText(CalendarUtils
				.changeFormat(data, "yyyy-MM-dd", "dd-MM-yyyy"));
	}

	public void setTheme(String data) {
		((EditText) act.findViewById(R.id.editTheme)).setText(data);
	}
}
