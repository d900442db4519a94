/*
 * Static helpers for a device identifier, a model string, screen density, a mobile-number check
 * and truncating a time to the start of its day. Only getDeviceId keeps state: a generated
 * fallback id saved in PreferenceStore.
 */
package com.v2.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.UUID;

/**
 * 设备信息: 设备标识、型号、屏幕密度, 以及手机号码校验
 */
public class DeviceInfo {

	/**
	 * 设备唯一标识: 系统的 ANDROID_ID, 取不到时生成一个并保存
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is empty, a random UUID with its hyphens removed (32 hex characters) is
		// created once and read back from storage on later calls.
		if (TextUtils.isEmpty(id)) {
			PreferenceStore store = new PreferenceStore(context);
			id = store.getString("deviceId");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				store.putString("deviceId", id);
			}
		}
		return id;
	}

	/**
	 * 终端型号与系统版本
	 */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 手机号码: 1 开头的 11 位数字
	 */
	public static boolean isMobileNumber(String number) {
		// matches must cover the whole string: 12345678901 passes, while a leading + or a twelfth
		// digit fails.
		return number != null && number.matches("1\\d{10}");
	}

	/**
	 * 签到按天计: 时间所在那一天的零点(本地时间)
	 */
	public static long toSignTime(long time) {
		// Uses the default time zone, so one instant can map to different days on devices set to
		// different zones.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTimeInMillis(time);
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 0);
		day.set(java.util.Calendar.SECOND, 0);
		day.set(java.util.Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}
}
