/*
 * Stores the chosen speed-test server (URL, name, sponsor), an extra server string and a write
 * time in the private SPEEDTESTDATA preferences file, where mode 0 is MODE_PRIVATE.
 */
package cn.com.prirarix.wifimohoosdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpeedTestPrefs {

	public static String getServerUrl(Context context) {
		SharedPreferences preferences = null;
		preferences = context.getSharedPreferences("SPEEDTESTDATA", 0);

		// Returns the sentinel "-1" when no server has been saved, so callers can tell an unset
		// URL from a real one.
		return preferences.getString("SERVER_URL", "-1");
	}
	public static void saveExServer(Context context, String ex) {
		SharedPreferences preferences = null;
		preferences = context.getSharedPreferences("SPEEDTESTDATA", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("EX_SERVER", ex);
		editor.commit();

	}

	/**
	 * All three server fields go through one editor and one commit, so they are stored together.
	 */
	public static void saveServerInfo(Context context, String url, String name, String sponsor) {
		SharedPreferences preferences = null;
		preferences = context.getSharedPreferences("SPEEDTESTDATA", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("SERVER_URL", url);
		editor.putString("SERVER_NAME", name);
		editor.putString("SERVER_SPONSOR", sponsor);
		editor.commit();
	}

	public static String getWriteTime(Context context) {
		SharedPreferences preferences = null;
		preferences = context.getSharedPreferences("SPEEDTESTDATA", 0);

		// Also "-1" when unset, matching getServerUrl; the time is kept as an uninterpreted
		// string.
		return preferences.getString("WRITE_TIME", "-1");
	}

	public static void saveWriteTime(Context context, String time) {
		SharedPreferences preferences = null;
		preferences = context.getSharedPreferences("SPEEDTESTDATA", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("WRITE_TIME", time);
		editor.commit();
	}

	public static String getExServer(Context context) {
		SharedPreferences preferences = null;
		preferences = context.getSharedPreferences("SPEEDTESTDATA", 0);

		// Unlike the other getters, a missing extra server reads as an empty string rather than
		// "-1".
		return preferences.getString("EX_SERVER", "");
	}


}
