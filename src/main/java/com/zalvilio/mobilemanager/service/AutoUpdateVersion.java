/*
 * Schedules a repeating wake-up alarm that broadcasts the version-update action with a
 * requestVersion extra. The first broadcast comes five minutes after construction, then roughly
 * every five minutes; all the work happens in the constructor.
 */
package com.zalvilio.mobilemanager.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AutoUpdateVersion {
	private Context ctx;
	/**
	 * 300000 ms is five minutes, used as both the initial delay and the repeat period.
	 */
	private final int RepeatInterval = 300000;

	public AutoUpdateVersion(Context ctx) {
		this.ctx = ctx;
		intAlarmManager();
	}

	/**
	 * 创建一个自动升级的广播
	 */
	private void intAlarmManager() {
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		// 创建一个广播
		Intent intent = new Intent();
		// 将请求标志放入intent中
		intent.putExtra("requestVersion", true);
		intent.setAction("com.cndata.updateVersion");
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, 134217728);
		long now = System.currentTimeMillis();
		// An inexact alarm lets the system batch firings, so they can drift from the interval;
		// RTC_WAKEUP wakes the device.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + RepeatInterval,
				RepeatInterval, pi);
	}
}
