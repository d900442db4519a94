/*
 * Thin wrappers for short toasts and for logcat output at verbose, debug and info level, using the
 * tag "v2" when none is given. String.valueOf turns a null message into the text "null" instead of
 * failing.
 */
package com.v2.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalvilio.mobilemanager.BuildConfig;

/**
 * 提示与日志
 */
public class ToastUtil {
	private static final String TAG = "v2";

	/** 调试模式: 放开只在调试时才允许的操作 */
	public static boolean debugMode = BuildConfig.DEBUG;

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void log(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
