/*
 * Static wrappers over the default SharedPreferences. Every put uses commit, which writes
 * synchronously on the calling thread, and its result is ignored.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 流量监控的设置, 存于默认设置中(与 TrafficMonitorUtil 的 *DefaultPreferences 同一处).
 */
public class PrefsUtil {

	private static SharedPreferences prefs(Context ctx) {
		// Each call looks up the default preferences again, so no instance is cached here.
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static String getString(Context ctx, String key, String defValue) {
		return prefs(ctx).getString(key, defValue);
	}

	public static void putString(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return prefs(ctx).getBoolean(key, defValue);
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	/**
	 * Lets callers tell a missing key apart from one stored with the default value.
	 */
	public static boolean contains(Context ctx, String key) {
		return prefs(ctx).contains(key);
	}
}
