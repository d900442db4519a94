/*
 * Info and error logging. String.valueOf turns a null message into the text null, and the forms
 * without a tag argument use the fixed tag.
 */
package com.zalvilio.mobilemanager.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static final String TAG = "mobilemanager";

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logError(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}
}
