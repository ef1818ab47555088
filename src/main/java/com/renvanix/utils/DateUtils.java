/*
 * Formats dates into fixed string patterns, parses them back, and builds a countdown text. Most
 * methods use the shared static SimpleDateFormat fields. getTomorrowDate, date2mill and mill2date
 * create their own formatter on each call. Parse failures are caught and come back as null or 0
 * rather than as exceptions, so callers must check the result.
 */
package com.renvanix.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * Used only by the parsing overload of getTimeStr, so parse input must have the
	 * slash-separated date, a space, then a colon-separated time with seconds.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMdd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
	private static SimpleDateFormat timeFormatNow = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Gives an eight-digit day stamp with no separators, the same pattern getTomorrowDate builds
	 * with its own formatter.
	 */
	public static String getDateStr(Date date) {
		return dateFormat.format(date);
	}

	public static String getNowDateStr() {
		return timeFormatNow.format(new Date());
	}

	public static String getTimeStr(Date date) {
		return timeFormat.format(date);
	}

	/**
	 * Although it is named like the formatter above, this overload parses a "yyyy/MM/dd HH:mm:ss"
	 * string, and returns null when the text does not match because the ParseException is
	 * swallowed.
	 */
	public static Date getTimeStr(String dateStr) {
		Date date = null;
		try {
			date = dateTimeFormat.parse(dateStr);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * 获取明天日期
	 */

	public static String getTomorrowDate() {
		Date date = new Date();// 取时间
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, 1);// 把日期往后增加一天.整数往后推,负数往前移动
		date = calendar.getTime(); // 这个时间就是日期往后推一天的结果
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(date);
	}

	/**
	 * 	将时间转换成时间戳
	 */
	public static long date2mill(String time) {
		// 0 is the result both for an empty string and for a parse failure, so 0 stands for "no
		// time" here and in mill2date.
		long n = 0;
		try {
			if (!time.equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d = sdf.parse(time);
				n = d.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * 	将时间戳转换成时间字符串
	 */
	public static String mill2date(long n){
		String time = "";
		// 0 is read as "no time" and yields the empty string, which mirrors what date2mill returns
		// on failure.
		if (n != 0l) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d = new Date(n);
				time = sdf.format(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * 转换时间格式为##天##时##分##秒
	 */
	public static String getRemainTimeStr(Date endTime) {

		// diff is the milliseconds left until endTime; once endTime has passed, diff is negative,
		// every unit is zero or below, nothing is appended and the result is empty.
		long diff = endTime.getTime() - new Date().getTime();
		int ms = 1000;
		int mm = ms * 60;
		int hm = mm * 60;
		int dm = hm * 24;
		// Each unit is what remains after the larger units are taken off: diff 90061000 gives day
		// 1, hour 1, minute 1, second 1, so the text is "1天1小时1分1秒".
		long day = diff / (dm);
		long hour = (diff - dm * day) / hm;
		long minute = (diff - dm * day - hm * hour) / mm;
		long second = (diff - dm * day - hm * hour - mm * minute) / ms;

		StringBuffer sb = new StringBuffer();
		// Units of zero are skipped, so 3600000 ms yields only "1小时".
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0) {
			sb.append(minute + "分");
		}
		if (second > 0) {
			sb.append(second + "秒");
		}
		return sb.toString();
	}
}
