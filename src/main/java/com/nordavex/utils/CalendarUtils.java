/*
 * Turns dates in "yyyy-MM-dd" form and times in "HH:mm:ssZ" form into display text, which is
 * either returned or written into a TextView. Each call builds new SimpleDateFormat objects,
 * parses the input and formats only the parts it needs. Month numbers go through getMonthByNumber,
 * which reads the month name from the activity's string resources. When parsing fails, the stack
 * trace is printed and either the view is left unchanged or an empty string is returned.
 */
package com.nordavex.utils;

import android.app.Activity;
import android.widget.TextView;

import com.nordavex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

	/**
	 * Formats the current moment with the given pattern, so "HH:mm" gives the present hour and
	 * minute; an invalid pattern throws IllegalArgumentException.
	 */
	public static String getTime (String format) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(c.getTime());
	}
	
	/**
	 * For "2015-03-07" the view shows "07 de", then the resource name for month 3, then "de 2015";
	 * unlike getDay, the day keeps its leading zero.
	 */
	public static void publishDate (TextView dateView, String date, Activity act) {
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat targetFormatDay = new SimpleDateFormat("dd");
		DateFormat targetFormatMonth = new SimpleDateFormat("MM");
		DateFormat targetFormatYear = new SimpleDateFormat("yyyy");
		
		try {
			// SimpleDateFormat is lenient by default and stops reading at the end of its pattern,
			// so "2015-13-01" becomes January 2016 and any trailing time text is ignored.
			Date newdate = originalFormat.parse(date);
			String day = targetFormatDay.format(newdate);
			String month = targetFormatMonth.format(newdate);
			String year = targetFormatYear.format(newdate);

			month = getMonthByNumber (month, act);
			
			String formattedDate = day + " de " + month + " de " + year;

			dateView.setText(formattedDate);
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Given "09:30:00+0100" and "11:00:00+0100" the view shows "09:30 - 11:00", converted to the
	 * device's default time zone; when both times give the same minute, only the start is shown.
	 */
	public static void publishHour (TextView dateView, String date, String finish, Activity act) {
		DateFormat originalFormat = new SimpleDateFormat("HH:mm:ssZ");
		DateFormat newFormat = new SimpleDateFormat("HH:mm");
		
		try {
			Date newdate = originalFormat.parse(date);
			Date finishdate = originalFormat.parse(finish);
			String inicio = newFormat.format(newdate);
			String fin = newFormat.format(finishdate);
			if (!inicio.equals(fin)) {
				dateView.setText(newFormat.format(newdate) + " - " + newFormat.format(finishdate));
			}
			else{
				dateView.setText(newFormat.format(newdate));
			}
			
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds the same text as publishDate but returns it, and returns an empty string when parsing
	 * fails.
	 */
	public static String getFormattedDate(String date, Activity act) {
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat targetFormatDay = new SimpleDateFormat("dd");
		DateFormat targetFormatMonth = new SimpleDateFormat("MM");
		DateFormat targetFormatYear = new SimpleDateFormat("yyyy");
		
		try {
			Date newdate = originalFormat.parse(date);
			String day = targetFormatDay.format(newdate);
			String month = targetFormatMonth.format(newdate);
			String year = targetFormatYear.format(newdate);

			month = getMonthByNumber (month, act);
			
			return day + " de " + month + " de " + year;
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	
	}
	
	public static String getMonthByNumber (String number, Activity act) {
		// parseInt turns "03" into 3; text that is not a number throws NumberFormatException, and
		// a number outside 1 to 12 gives an empty string.
		switch (Integer.parseInt(number)) {
			case 1:
				return act.getResources().getString(R.string.enero);
			case 2:
				return act.getResources().getString(R.string.febrero);
			case 3:
				return act.getResources().getString(R.string.marzo);
			case 4:
				return act.getResources().getString(R.string.abril);
			case 5:
				return act.getResources().getString(R.string.mayo);
			case 6:
				return act.getResources().getString(R.string.junio);
			case 7:
				return act.getResources().getString(R.string.julio);
			case 8:
				return act.getResources().getString(R.string.agosto);
			case 9:
				return act.getResources().getString(R.string.septiembre);
			case 10:
				return act.getResources().getString(R.string.octubre);
			case 11:
				return act.getResources().getString(R.string.noviembre);
			case 12:
				return act.getResources().getString(R.string.diciembre);
		}
		
		return "";
	}
	
	public static String getMonth (String date, Activity act) {
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat targetFormat = new SimpleDateFormat("MM");
		
		try {
			Date newdate = originalFormat.parse(date);
			String formattedDate = targetFormat.format(newdate);

			return getMonthByNumber (formattedDate, act);
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String getMonthYear (String date, Activity act) {
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat targetFormatMonth = new SimpleDateFormat("MM");
		DateFormat targetFormatYear = new SimpleDateFormat("yyyy");
		
		try {
			Date newdate = originalFormat.parse(date);
			String month = targetFormatMonth.format(newdate);
			String year = targetFormatYear.format(newdate);

			month = getMonthByNumber (month, act);

			// Upper-cases the first character of the month name and appends the year, so
			// "2015-03-07" gives the capitalized month-3 name followed by "2015"; the month name
			// must not be empty.
			return month.substring(0, 1).toUpperCase() + month.substring(1) + " " + year;
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String getDay (String date) {
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat targetFormat = new SimpleDateFormat("dd");
		
		String day;
		try {
			Date newdate = originalFormat.parse(date);

			day = targetFormat.format(newdate);
			// Drops a leading zero, so "07" becomes "7" while "17" stays as it is.
			if (day.substring(0,1).equals("0"))
				day = day.substring(1);

			return day;
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String getDayMonth (String date, Activity act) {
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat targetFormatMonth = new SimpleDateFormat("MM");
		DateFormat targetFormatDay = new SimpleDateFormat("dd");
		
		String day;
		try {
			Date newdate = originalFormat.parse(date);
			String month = targetFormatMonth.format(newdate);
			day = targetFormatDay.format(newdate);
			if (day.substring(0,1).equals("0"))
				day = day.substring(1);

			month = getMonthByNumber (month, act);
			
			day += " de " + month;
			
			return day;
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Parses with format1 and writes with format2, so "2015-03-07" with "yyyy-MM-dd" and
	 * "dd/MM/yyyy" gives "07/03/2015".
	 */
	public static String changeFormat (String date, String format1, String format2) {
		DateFormat originalFormat = new SimpleDateFormat(format1);
		DateFormat targetFormat = new SimpleDateFormat(format2);
		
		try {
			Date newdate = originalFormat.parse(date);
			return targetFormat.format(newdate);
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
}
