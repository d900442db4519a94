/*
 * Builds short text events for feature entries and operations, then logs each with the
 * milliseconds elapsed since init, but only while Constants.MONITOR_SWITCH is on. init should run
 * first, because sessionStart starts at 0 and elapsed times would otherwise count from the epoch.
 */
package com.v2.moni;

import android.content.Context;
import android.util.Log;

import com.zalvilio.mobilemanager.util.Constants;

/**
 * 功能使用统计: 统计开关(Constants.MONITOR_SWITCH)打开时记录每次进入功能和功能下的操作
 */
public class MoniManager {
	private static final String TAG = "moni";

	/** 本次运行开始统计的时间 */
	static long sessionStart;

	public static void init(Context context) {
		sessionStart = System.currentTimeMillis();
		record("init " + context.getClass().getSimpleName());
	}

	public static void startMoni(int monitorTag) {
		record("start " + monitorTag);
	}

	public static void addMoni(Context context, int function, int monitorTag) {
		addMoni(context, function, monitorTag, -1);
	}

	/**
	 * @param speed 测速结果, 无测速时为 -1
	 */
	public static void addMoni(Context context, int function, int monitorTag, int speed) {
		// The speed is appended only when it is non-negative, so the three-argument form, which
		// passes -1, leaves it out.
		record("add " + function + "," + monitorTag + (speed < 0 ? "" : "," + speed) + " @"
				+ context.getClass().getSimpleName());
	}

	private static void record(String event) {
		if (Constants.MONITOR_SWITCH) {
			Log.i(TAG, event + " t=" + (System.currentTimeMillis() - sessionStart));
		}
	}
}
