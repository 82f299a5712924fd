/*
 * Shows a CalendarView sized to width by gridS. It reports the picked day to
 * contentListener.updateEvents as a "yyyy-MM-dd" string, with flag 0 when calendarType is true and
 * 1 otherwise. A new pick is also reported, and then the calendar is closed. setCalendarType
 * should be called before onActivityCreated so its preset date and type are in place.
 */
package com.nordavex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends ParentFragment {

	Date date; 
	boolean calendarType; //true - fechaI-> estado por defecto, false-> fechaF
	/**
	 * Millisecond date last reported, used by the change listener to ignore callbacks where the
	 * view's date did not move.
	 */
	Long calendarDate;

	public CalendarFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.calendar_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		RelativeLayout ll = (RelativeLayout) act.findViewById(R.id.calendarRoot);
		ll.getLayoutParams().width = width;
		ll.getLayoutParams().height = gridS;
		
		final CalendarView calendar = (CalendarView) act.findViewById(R.id.pickCalendar);
		if (date != null)
			calendar.setDate(date.getTime());
		// Without a preset date, this is whatever date the view starts on, and that day is
		// reported right away.
		calendarDate = calendar.getDate();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String now = df.format(calendarDate);
		if (calendarType)
		{
			contentListener.updateEvents(now, 0);
		}
		else
		{
			contentListener.updateEvents(now, 1);
		}
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
			
				// calendarDate is unboxed here, so the comparison is by numeric value.
				if (calendar.getDate() != calendarDate)
				{
					calendarDate = calendar.getDate();
					
					// The month argument is zero-based, so one is added. Single digits are
					// zero-padded: month index 2 and day 5 become "03" and "05".
					String m = Integer.toString(month+1); 
					String d = Integer.toString(dayOfMonth);
					if (m.length() < 2)
						m = "0" + m;
					if (d.length() < 2)
						d = "0" + d;
						
					String date = year + "-" + m + "-" + d;
					if (calendarType)
					{
						contentListener.updateEvents(date, 0);
					}
					else
					{
						contentListener.updateEvents(date, 1);
					}

					contentListener.closeCalendar(calendar);
				}
			}
		});
		calendar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(calendar.getDate());
			}
		});

		// The month title is a private field of the CalendarView implementation, reached by
		// reflection. If it is missing or inaccessible, the error is only printed and the title
		// keeps its default colour.
		try {
			Field monthNameField = calendar.getClass().getDeclaredField("mMonthName");
			monthNameField.setAccessible(true);  
			try {
				((TextView)monthNameField.get(calendar)).setTextColor(Color.BLACK);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * date is expected as "dd-MM-yyyy". Null or empty clears any preset. A parse failure prints
	 * the error and keeps the previous date.
	 */
	public void setCalendarType(boolean calendarType, String date) {
		this.calendarType = calendarType;
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		
		if (date == null)
			this.date = null;
		else if(date.equals(""))
			this.date = null;
		else
		{
			try {
				this.date = formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		
	}



}
