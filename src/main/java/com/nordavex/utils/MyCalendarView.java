/*
 * A CalendarView subclass whose constructor is package-private, so only code in this package can
 * create it.
 */
package com.nordavex.utils;

import android.content.Context;
import android.widget.CalendarView;

import java.util.Calendar;

public class MyCalendarView extends CalendarView {

	MyCalendarView(Context context) {
		super(context);
	}

	// Always reports the dates as different.
	private boolean isSameDate(Calendar firstDate, Calendar secondDate) {
		return false;
	}

}
