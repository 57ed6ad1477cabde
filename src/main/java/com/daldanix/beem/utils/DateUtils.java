/*
 * Static date helpers. Formatting uses Android's DateFormat, and parsing uses SimpleDateFormat in
 * the default locale. nullSafeFormat returns "-" for a null date, while parsing and month lookup
 * return null on bad input.
 */
package com.daldanix.beem.utils;

import android.util.Log;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static final String DATE_FORMAT = "dd/MM/yyyy";
	/**
	 * kk is the hour from 1 to 24, so half past midnight formats as "24:30".
	 */
	public static final String DATE_TIME_FORMAT = "dd/MM/yyyy, kk:mm";
	private static final String tag = "Beem_DateUtils";

	public static String format(String format, Date date) {
		return android.text.format.DateFormat.format(format, date).toString();
	}

	public static String nullSafeFormat(String format, Date date) {
		CharSequence toReturn = "-";
		if (date != null) {
			Log.d(tag, " date = "+ date);
			toReturn = android.text.format.DateFormat.format(format, date);
		}
		return toReturn.toString();
	}

	/* 
	 * Parse a string to a java date
	 */
	public static Date parseDate(String format, String dateStr) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		Date date = null;
		// A null string returns null before parsing. An unparseable string also returns null,
		// after the error is logged.
		if (dateStr == null) {
			return date;
		}
		try {
			Log.d(tag, " date = "+ dateStr);
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			Log.e(tag, "error while parsing date, return null");
		}
		return date;
	}

	public static String getMonthNameForNumber(int month) {
		String[] months = new DateFormatSymbols().getMonths();
		String toReturn = null;
		// Months are zero-based, so 0 gives January's name in the default locale, while -1 or 12
		// give null.
		if (month >=0 && month <=11) {
			toReturn = months[month];
		}
		return toReturn;
	}


}
