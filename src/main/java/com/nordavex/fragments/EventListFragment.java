/*
 * Shows the events of one section as a list grouped under month or day headers, filtered by
 * category, start and end date prefixes and theme. onActivityCreated sizes the panel, slides it
 * in, wires item clicks and starts an Update task; callers set filters through the setters and
 * call update() to run it again. Update empties the adapter, reads matching rows from the local
 * events database in the background, then rebuilds the sectioned adapter and highlights the row
 * picked by bestDate. Detail display, empty states and dialogs go through contentListener, and
 * previousPosition ties the click handler, onResume and the task together so only one row stays
 * checked.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordavex.R;
import com.nordavex.adapters.EventListAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Event;
import com.nordavex.data.State;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListFragment extends ParentFragment{

	ListView lv;
	/**
	 * category_id only narrows the query when show_all is not 1; section picks which categories
	 * are searched. previousPosition is an adapter position, so header rows count too.
	 */
	int category_id,show_all,section, previousPosition;
	ProgressDialog pDialog;
	Event e;
	/**
	 * Event rows of the last query, dated ones by ascending start and then undated ones, without
	 * headers.
	 */
	public ArrayList<Event> events;
	EventListAdapter mAdapter;
	/**
	 * theme holds a theme id as text, or "" for no filter; beginDate and endDate are prefixes
	 * matched against the stored start and end text.
	 */
	String theme,beginDate,endDate, event_type;
	/**
	 * Key of the last header added while rebuilding the list, or "unconfirmed" for the undated
	 * group.
	 */
	String actualMonth;
	/**
	 * Stays true until the first Update has posted its result; it decides whether an empty result
	 * shows the dialog or empties the panel.
	 */
	boolean firstUpdate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_list_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		events = new ArrayList<Event>();
		
		module = State.EVENTS;
		layoutId = R.id.eventlist;
		
		// At 600dp and wider the list takes a third of the width and slides in from the left by
		// that third; otherwise it fills the width and slides in from the right edge.
		if(GridFragment.config.smallestScreenWidthDp >= 600)
		{
			fromX = -(width/3);
			toX = 0;
			fromY = toY = 0;
		}
		else
		{
			fromX = width;
			toX = fromY = 0;
			toY = 0;
		}

		String config = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
		
		parseConfig(config);
		
		buildLayout();		
		
		mAdapter = new EventListAdapter(act,event_type);
			
		lv = (ListView)act.findViewById(R.id.listaEventos);
		lv.setAdapter(mAdapter);	

		// Position 1 is the first event row whenever the list opens with a header.
		previousPosition = 1;
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) 
			{
				Event e = (Event)mAdapter.getItem(position);
							
				// Only rows of view type 0 open a detail; clicks on any other view type do
				// nothing.
				if(mAdapter.getItemViewType(position) == 0)
				{			
					((Event)mAdapter.getItem(position)).setChecked(true);

					contentListener.seeDetail(e,event_type);
					
					// On wide screens the list and the detail are visible together, so the
					// previously checked row is unchecked here; on narrow screens onResume does it
					// when the user comes back.
					if(GridFragment.config.smallestScreenWidthDp >= 600)
						((Event)mAdapter.getItem(previousPosition)).setChecked(false);

					previousPosition = position;
					mAdapter.notifyDataSetChanged();
				}
			}		
		});
		
		firstUpdate = true;
		
		new Update().execute();	
	}
	
	private void parseConfig(String config)
	{
		try 
		{
			// A missing key or malformed JSON leaves the remaining AppInfo colours unchanged.
			JSONObject json = new JSONObject(config);

			// The "0x" prefix is swapped for "#", the form Color.parseColor accepts, so "0xFF0000"
			// becomes "#FF0000".
			AppInfo.eventlist_header_bgcolor = Color.parseColor(json.getString("eventlist_header_bgcolor").replace("0x","#"));
			AppInfo.eventlist_header_textcolor = Color.parseColor(json.getString("eventlist_header_textcolor").replace("0x","#"));
		} 
		catch (JSONException e) 
		{
		}
	}
		
	private void buildLayout()
	{				
		View rl = act.findViewById(R.id.eventlist);
		
		if(GridFragment.config.smallestScreenWidthDp >= 600)
		{
			rl.getLayoutParams().width = width/3;
			// Height is gridS minus a 50dp strip converted to pixels.
			rl.getLayoutParams().height = (int)(gridS - Utils.convertDpToPixel(50, getActivity()));
		}
		else
			rl.getLayoutParams().width = width;
					
		if(act.doAnimations)
		{
			TranslateAnimation slide2 = new TranslateAnimation(fromX,toX,fromY,toY);
			slide2.setDuration(AppInfo.animation_duration);
			// Fill-after keeps the panel at its end position instead of snapping back when the
			// slide ends.
			slide2.setFillAfter(true);
			rl.startAnimation(slide2);
			
			slide2.setAnimationListener(new Animation.AnimationListener()
			{
				@Override public void onAnimationStart(Animation arg0) {}
				@Override public void onAnimationRepeat(Animation arg0) {}
	
				@Override
				public void onAnimationEnd(Animation arg0) 
				{
					contentListener.onHiddenFragments("Events",true);
				}		
			});
		}
		else
			if(e != null && events.size() > 0 )
				contentListener.seeDetail(e,event_type);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if(mAdapter.getCount() != 0)
		{
			// On narrow screens, coming back from the detail clears the highlight. This is skipped
			// until the first load has finished, and while a refresh has emptied the adapter.
			if(GridFragment.config.smallestScreenWidthDp < 600 && !firstUpdate)
				((Event)mAdapter.getItem(previousPosition)).setChecked(false);
		
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void hide(boolean save)
	{
		// Date and theme filters are cleared, so later updates run without them until they are set
		// again.
		theme = beginDate = endDate = "";
	
		super.hide(save);
	}
	
	public void setIdentifier(int id, int show_all, int section)
	{
		category_id = id;
		this.show_all = show_all;
		this.section = section;
	}

	public void setBeginDate(String begin)
	{
		beginDate = begin;
	}

	public void setEndDate(String end)
	{
		endDate = end;
	}

	public void setTheme(String theme)
	{
		// Translates a theme name into its id; if no row matches, the previous theme value is
		// kept.
		Database db = new Database(act,"DBthemes",null,AppInfo.database_version);
		SQLiteDatabase themes = db.getReadableDatabase();

		if(themes != null)
		{
			String[] name = {theme};
			
			Cursor c = themes.rawQuery("SELECT id FROM themes WHERE name = ?",name);
			
			try {
				if(c.moveToFirst())
					this.theme = Integer.toString(c.getInt(0));
			} finally{
			   c.close();
			}
		}
		
		themes.close();
		db.close();
		
		if(theme.equals("Todos"))
			this.theme = ""; 
	}

	public void update()
	{
		new Update().execute();
	}

	public int getCategory_id() {
		return category_id;
	}

	public int getShow_all() {
		return show_all;
	}

	public int getSection() {
		return section;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getTheme() {
		return theme;
	}
		
	public void setThemeId(String theme) {
		this.theme = theme;
	}

	public Event getEvent() {
		return e;
	}

	public void setEvent(Event e) {
		this.e = e;
	}

	/**
	 * Returns the adapter position of the first event starting after now, or, if none lies in the
	 * future, of the last one already started, relying on the ascending order Update gives. Only
	 * the leading "yyyy-MM-dd" of each start is parsed, so any time after it is ignored.
	 */
	public int bestDate() //Funcion para coger la mejor fecha de la lista del calendario, y resaltar ese evento
	{
		Date date = new Date();
		float milis = date.getTime();
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
		float abs = -1;
		int positionAbs = 0;
		boolean firstFutureEvent = false;
		
		try
		{
			for(int i = 0; i < mAdapter.getCount(); i++)
			{
				if(((Event)mAdapter.getItem(i)).getStarts() != null)
				{	
					Date dateStart = format.parse(((Event)mAdapter.getItem(i)).getStarts());
					float milisStart = dateStart.getTime();
				
					float difference = milisStart - milis;

					// The first row is always taken; after that each past row replaces the choice,
					// so with ascending starts the latest past row wins.
					if(abs < 0 || difference < 0)
					{
						abs = Math.abs(difference);
						positionAbs = i;
						
						if(difference > 0) //primer evento del futuro encontrado, el resto de eventos que están en el pasado no los coje
							firstFutureEvent = true;
					}
					else
					{
						// Trace: with starts yesterday, tomorrow and next week, row 0 is taken and
						// row 1, being future, is returned. If all three lie ahead, row 0 sets
						// firstFutureEvent and row 1, being farther away, returns 0.
						if(!(Math.abs(difference) < abs) && firstFutureEvent) //ya hemos pasado todos los eventos futuros, cogemos el minimo y salimos
							return positionAbs;

						//primer evento futuro tras los pasados: lo cogemos y salimos
						positionAbs = i;
						return positionAbs;
					}
				}
			}
		}
		catch(ParseException p)
		{
			p.printStackTrace();
		}
		
		// Also reached when a start fails to parse: the position chosen so far is returned, 0 if
		// none.
		return positionAbs;
	}
	
	public void setEventType(String eventType)
	{
		this.event_type = eventType;
	}
	
	protected class Update extends AsyncTask<String, Integer, Boolean>
	{
			ArrayList<Event> oldEvents;
			
			@Override
			protected Boolean doInBackground(String... params) 
			{
				String whereCategory = "";
				String whereBegin = "";
				String whereEnd = "";
				String whereTheme = "";
				
				//Valores de los filtros, en el orden de sus parametros en la consulta
				ArrayList<String> filterArgs = new ArrayList<String>();
				
				// The category id is an int, so it is written into the SQL rather than bound.
				if(show_all != 1)
					whereCategory = " AND category =" + Integer.toString(category_id);
				
				if(beginDate != null && !beginDate.equals(""))
				{
					// The trailing % matches any stored start beginning with beginDate, so a
					// year-month value selects the whole month.
					whereBegin =  whereBegin + " AND starts LIKE ?";
					filterArgs.add(beginDate + "%");
				}

				
				if(endDate != null && !endDate.equals(""))
				{
					whereEnd =  whereEnd + " AND ends LIKE ?";
					filterArgs.add(endDate + "%");
				}

				
				if(theme != null && !theme.equals("Todos") && !theme.equals(""))
				{
					whereTheme =  whereTheme + " AND theme = ?";
					filterArgs.add(theme);
				}

					
				Database DBcategory = new Database(act,"DBcategories",null,AppInfo.database_version);
				SQLiteDatabase db = DBcategory.getReadableDatabase();
						
				ArrayList<String> categories_ids = new ArrayList<String>();
				
				if(db != null)
				{
					String args [] = {Integer.toString(section)};
					
					Cursor c = db.rawQuery("SELECT id FROM categories WHERE section = ?",args);
					
					try {
						if(c.moveToFirst())
						{
							do
							{							
								categories_ids.add(Integer.toString(c.getInt(0)));
							}while(c.moveToNext());
						}	
					} finally{
					   c.close();
					}
				}
				
				db.close();
				DBcategory.close();
				
				Database DBevents = new Database(act,"DBevents",null,AppInfo.database_version);
				db = DBevents.getReadableDatabase();

				// Previous rows are kept so a refresh that finds nothing can restore them in
				// onPostExecute.
				oldEvents = new ArrayList<Event>();
				
				for(int i = 0; i < events.size(); i++)
					oldEvents.add(events.get(i));
				
				events.clear();
				
				boolean firstEvent = true;
				
				if(db != null)
				{
					// Category ids come first, then the filter values, matching the order of the
					// placeholders in the SQL below.
					ArrayList<String> queryArgs = new ArrayList<String>(categories_ids);
					queryArgs.addAll(filterArgs);
					
					String args[] = new String[queryArgs.size()];		
					args = queryArgs.toArray(args);
					
					//Lectura con fecha u orden
					Cursor cDated = db.rawQuery("SELECT * FROM events WHERE category IN (" + Utils.makePlaceholders(categories_ids.size()) + ")" + whereCategory + "" + whereBegin + "" + whereEnd + "" + whereTheme + " AND starts != 'null' ORDER BY starts ASC",args);	
					// Undated events hold the text 'null' in starts; this second query appends
					// them after the date-ordered rows, so they end up as one group at the end.
					Cursor cNoDated= db.rawQuery("SELECT * FROM events WHERE category IN (" + Utils.makePlaceholders(categories_ids.size()) + ")" + whereCategory + "" + whereBegin + "" + whereEnd + "" + whereTheme + " AND starts = 'null'",args);
					
					try {
						if(cDated.moveToFirst())
						{
							do
							{								
								Event e = new Event();
								e.loadEvent(cDated);

								// previousPosition returns to 1 once any row is found, dropping
								// the index from the previous list.
								if(firstEvent)
								{
									firstEvent = false;
									previousPosition = 1;
								}
								
								events.add(e);								
							}while(cDated.moveToNext());
						}	
						
					} finally{
					   cDated.close();
					}

					try {
						if(cNoDated.moveToFirst())
						{
							do
							{							
								Event e = new Event();
								e.loadEvent(cNoDated);
								
								if(firstEvent)
								{
									firstEvent = false;
									previousPosition = 1;
								}
								
								events.add(e);								
							}while(cNoDated.moveToNext());
						}	
						
					} finally{
					   cNoDated.close();
					}
										
					// On a refresh an empty result returns false so the old list is restored; on
					// the first load the panel is emptied and the task goes on to return true.
					if(events.size() == 0)
					{
						if(!firstUpdate) //No mostramos el dialog de eventos vacios si hemos hecho un filtrado, o estamos actualizando manualmente
						{
							db.close();
							DBevents.close();
							
							return false;
						}
						else //Si es el primero ocultamos detalle
							act.runOnUiThread(new Runnable() {
								@Override public void run() { contentListener.emptyFragment(); }
							});
					}
				}
				
				db.close();
				DBevents.close();
				
				return true;
			}
		
			@Override
			protected void onPreExecute() 
			{
				// Runs on the UI thread before the query, so the list is empty while loading;
				// onResume checks for that state.
				mAdapter.clearItems();
			}
				    
		     protected void onPostExecute(Boolean result)
		     {				   
				actualMonth = "";
				
				// A false result means a refresh found nothing: the dialog is shown, the saved
				// rows come back and search is hidden.
				if(!result)
				{
					contentListener.showDialogEvents();

					for(int i = 0; i < oldEvents.size(); i++)
						events.add(oldEvents.get(i));
					
					act.searchVisible = false;
				}
				
				for(int i = 0; i < events.size(); i++) //Añadimos items divididos por secciones, segun que tipo de eventos sean
				{
					// Starts are "yyyy-MM-dd...". A new header is added whenever the month of its year
					// ("yyyy-MM"), or the day ("yyyy-MM-dd") in a list by days, changes from the previous row.
					String month = events.get(i).getStarts();
					
					if(!month.equals("null"))
					{
						month = month.substring(0, AppInfo.eventTypeDays.equals(event_type) ? 10 : 7);
					
						if(!month.equals(actualMonth)) //nuevo header
						{
							actualMonth = month;
												
							// With no event type set, rows are still grouped by key but no header
							// is added.
							if(event_type != null)
							{
								if(!event_type.equals(AppInfo.eventTypeDays))
									mAdapter.addSectionHeaderItem(CalendarUtils.getMonthYear(events.get(i).getStarts(),act));
								else
									mAdapter.addSectionHeaderItem(CalendarUtils.getDayMonth(events.get(i).getStarts(),act));
							}
						}
							
						mAdapter.addItem(events.get(i));
					}
					else
					{
						// Undated rows get one header when the first of them appears; since they
						// follow all dated rows, they all share it.
						if(!actualMonth.equals("unconfirmed"))
						{
							actualMonth = "unconfirmed";
							
							mAdapter.addSectionHeaderItem(act.getResources().getString(R.string.noDataConfirmed,act));
						}
	
						mAdapter.addItem(events.get(i));
					}					
				}
		
				if(mAdapter.getCount() > 0)
				{				
					int bestDate = bestDate();
					
					// previousPosition now points at the best row, so the next click or onResume
					// unchecks it.
					previousPosition = bestDate;
					
					// Scrolling to one row above keeps the row just before the best one, such as
					// its header, in view.
					lv.setSelection(bestDate > 0 ? bestDate-1 : bestDate); 
					
					// Only wide screens check the row and open its detail at once, because there
					// the detail shares the screen with the list.
					if(GridFragment.config.smallestScreenWidthDp >= 600)
					{	
						((Event)mAdapter.getItem(bestDate)).setChecked(true);
						contentListener.seeDetail(((Event)mAdapter.getItem(bestDate)),event_type);
					}
				}
							
				// After the first load, a refresh with results needs nothing more; the first load
				// clears firstUpdate, and an empty list clears the detail.
				if(!firstUpdate && events.size() > 0) //No cargamos el primer evento pues ya se carga absolutamente
					;
				else
				{
					if(firstUpdate)
						firstUpdate = false;
					
					if(events.size() == 0)
						contentListener.clearDetail();
				}
				
				mAdapter.notifyDataSetChanged();		
		     }
	}


}
