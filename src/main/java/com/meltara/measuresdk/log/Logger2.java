package com.meltara.measuresdk.log;

import android.util.Log;

public final class Logger2 {
	private Logger2() {
	}

	public static void log(LogLevel level, String tag, String msg) {
		if (level == LogLevel.E) {
			Log.e(tag, msg);
		} else if (MeasureLogger.debug) {
			Log.d(tag, msg);
		}
	}
}
