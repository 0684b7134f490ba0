/*
 * Date helpers that format timestamps, turn YYYY-MM-DD style strings into epoch milliseconds, and
 * label times relative to now. Parsing goes through one shared Calendar inside the synchronized
 * getTimeInMillis(int,int,int), which both string overloads call.
 */
package com.sh.masterstation.ticket.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {
	/**
	 * Shared by every caller. It is only touched inside the synchronized method, because Calendar
	 * is not thread-safe.
	 */
	private static final Calendar mCalendar = Calendar.getInstance();

	/**
	 * Falls back to the raw millisecond count only if formatting throws.
	 */
	public static String getDateStr() {
		String curTime = "" + System.currentTimeMillis();
		try {
			Date date = new Date();
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			curTime = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curTime;
	}

	/**
	 * An invalid template makes SimpleDateFormat throw, which yields an empty string.
	 */
	public static String getDateStr(long time, String template) {
		String curTime = "";
		try {
			Date date = new Date(time);
			DateFormat format = new SimpleDateFormat(template);
			curTime = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curTime;
	}

	public static synchronized long getTimeInMillis(int year, int monthOfYear, int dayOfMonth) {
		// Cleared first, so the time of day is midnight and not the time the class was loaded.
		mCalendar.clear();
		// monthOfYear is zero-based, as Calendar expects.
		mCalendar.set(year, monthOfYear, dayOfMonth);
		return mCalendar.getTimeInMillis();
	}

	/**
	 * Reads fixed positions: characters 0-3 are the year, 5-6 the month and 8-9 the day, so
	 * separators are never checked. Month text "03" becomes Calendar month 2. Short or non-numeric
	 * input returns the current time.
	 */
	public static long getTimeInMillis(String dateStr) {
		if (!StringUtils.isNull(dateStr) && dateStr.length() >= 10) {
			int year = StringUtils.str2Int(dateStr.substring(0, 4), -1);
			int month = StringUtils.str2Int(dateStr.substring(5, 7), -1) - 1;
			int day = StringUtils.str2Int(dateStr.substring(8, 10), -1);
			if (year > 0 && month >= 0 && day > 0) {
				return getTimeInMillis(year, month, day);
			}
		}
		return System.currentTimeMillis();
	}

	/**
	 * Parses the same way. On bad input it returns now minus yearsAgo times 365 days, so yearsAgo
	 * 18 subtracts 6570 days, with no allowance for leap days.
	 */
	public static long getTimeInMillis(String dateStr, int yearsAgo) {
		if (!StringUtils.isNull(dateStr) && dateStr.length() >= 10) {
			int year = StringUtils.str2Int(dateStr.substring(0, 4), -1);
			int month = StringUtils.str2Int(dateStr.substring(5, 7), -1) - 1;
			int day = StringUtils.str2Int(dateStr.substring(8, 10), -1);
			if (year > 0 && month >= 0 && day > 0) {
				return getTimeInMillis(year, month, day);
			}
		}
		return System.currentTimeMillis() - (yearsAgo * 365L * 24 * 60 * 60 * 1000);
	}

	// 获得格式化后的时间.
	public static String getDTime(long time) {
		if (time > 0) {
			if (time < 1)
				return "";
			else if (time < 60)
				return time + " 秒";
			else if (time < 3600)
				return (time / 60) + " 分 " + (time % 60) + " 秒";
			else if (time < 86400)
				return (time / 3600) + "时 " + ((time % 3600) / 60) + " 分 " + (time % 60) + " 秒";
			else
				return (time / 86400) + "天" + ((time % 86400) / 3600) + "时 " + ((time % 3600) / 60) + " 分 " + (time % 60) + " 秒";

		} else {
			return "";
		}
	}

	/**
	 * 输出当时传入的时间的后天，明天，今天。
	 */
	public static String getTodayTomorrowOrDayAfter(long time) {
		Calendar calendar = Calendar.getInstance();
		int zoneOffset = calendar.getTimeZone().getRawOffset();

		// Both instants are shifted by the zone's raw offset before dividing by one day, so the
		// whole-day numbers count local calendar days rather than UTC days.
		long curDate = (System.currentTimeMillis() + zoneOffset) / (3600 * 1000 * 24);
		long thenDate = (time + zoneOffset) / (3600 * 1000 * 24);
		// Only differences of 0, 1 and 2 get a label. Past days, or days further ahead, give an
		// empty string.
		long daysAhead = thenDate - curDate;
		String str = "";
		if (daysAhead == 0) {
			str = "今天";
		} else if (daysAhead == 1) {
			str = "明天";
		} else if (daysAhead == 2) {
			str = "后天";
		}
		return str;
	}

	/**
	 * 传入的时间是否在当前时间之前的24小时以内。
	 */
	public static boolean isToday(long ctime) {
		// True for any time at most 24 hours in the past. Also true for any future time, because
		// the difference is then negative.
		return System.currentTimeMillis() - ctime <= 24 * 60 * 60 * 1000;
	}
}
