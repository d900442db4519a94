/* Stand-in for the Umeng share SDK's log helper: writes to the platform log. */
package com.umeng.socialize.utils;

public final class Log {
	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
