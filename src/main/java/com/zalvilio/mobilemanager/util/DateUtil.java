/*
 * Reformats date text by parsing with one pattern and formatting with another in the default
 * locale. Null gives an empty string, and unparsable text comes back unchanged.
 */
package com.zalvilio.mobilemanager.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间文字(服务器返回的 yyyy-MM-dd HH:mm:ss)的转换
 */
public class DateUtil {
	public static final String DATE = "yyyy-MM-dd";
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间, yyyy-MM-dd HH:mm:ss
	 */
	public static String currentTime() {
		return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(new Date());
	}

	/**
	 * 时间文字的日期部分(yyyy-MM-dd); 已是日期的文字原样返回, 无法识别时也原样返回
	 */
	public static String formatDate(String time) {
		// Parsing with the date pattern ignores text after the date, so a full yyyy-MM-dd HH:mm:ss
		// string is cut to its first ten characters.
		return formatTime(time, DATE, DATE);
	}

	/**
	 * 显示用的时间(到分钟)
	 */
	public static String formatTime(String time) {
		return formatTime(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 时间文字按 pattern 重新格式化, 无法识别时原样返回
	 */
	public static String formatTime(String time, String pattern) {
		// Text holding only a date fails the full pattern and is returned as given.
		return formatTime(time, DATE_TIME, pattern);
	}

	private static String formatTime(String time, String from, String to) {
		if (time == null) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat(from, Locale.getDefault()).parse(time);
			return new SimpleDateFormat(to, Locale.getDefault()).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
