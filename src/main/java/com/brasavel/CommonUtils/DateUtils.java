/*
 * Converts between Dates, epoch milliseconds and formatted strings, using a fresh SimpleDateFormat
 * per call, and names the weekday of a time in Chinese.
 */
package com.brasavel.CommonUtils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	public static String dateToString(Date date, String formatString) {
		SimpleDateFormat sf = new SimpleDateFormat(formatString);
		return sf.format(date);
	}

	/**
	 * Treats timeSpan as milliseconds since the epoch.
	 */
	public static String dateToString(long timeSpan, String formatString) {
		Date date = new Date(timeSpan);
		return dateToString(date, formatString);
	}

	public static long stringToDate(String dateString, String formatString) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		Date date = new Date();
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, date keeps its initial value, so the current time is returned instead.
		return date.getTime();
	}

	public static String getChinessWeekName(long timeSpan) {
		Date date = new Date(timeSpan);
		return getChinessWeekName(date);
	}

	public static String getChinessWeekName(Date date) {
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(date);
		
		// Calendar numbers the days from 1 for Sunday to 7 for Saturday, in the default time zone;
		// any other value leaves the empty string.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String chinessWeekName = "";
		switch (dayOfWeek) {
		case 1:
			chinessWeekName = "星期天";
			break;
		case 2:
			chinessWeekName = "星期一";
			break;
		case 3:
			chinessWeekName = "星期二";
			break;
		case 4:
			chinessWeekName = "星期三";
			break;
		case 5:
			chinessWeekName = "星期四";
			break;
		case 6:
			chinessWeekName = "星期五";
			break;
		case 7:
			chinessWeekName = "星期六";

			break;
		default:
			break;
		}
		return chinessWeekName;
	}
}
