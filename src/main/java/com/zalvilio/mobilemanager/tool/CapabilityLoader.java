/*
 * Gathers a CapabilityInfo snapshot in doInBackground, reading system services and the sticky
 * battery broadcast through the application context taken in the constructor. CPU name and maximum
 * frequency come from kernel files, with fallbacks when those files are missing or unparsable. RAM
 * sizes are formatted into readable strings, while storage stays in raw bytes. Each helper is
 * independent of the others, so the order of the steps does not affect the result.
 */
package com.zalvilio.mobilemanager.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.zalvilio.mobilemanager.asyncTask.SuperAsyncTask;
import com.zalvilio.mobilemanager.asyncTask.UICallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 在后台读取手机性能: CPU(/proc/cpuinfo 与 cpufreq), 内存, 电量, 摄像头, 屏幕和三块存储空间,
 * 结果(CapabilityInfo)交给 UICallBack.
 */
public class CapabilityLoader extends SuperAsyncTask {
	private final Context appContext;

	public CapabilityLoader(Context context, boolean isTips, boolean cancleable, UICallBack uicallback) {
		super(context, isTips, cancleable, uicallback);
		this.appContext = context.getApplicationContext();
	}

	@Override
	protected Object doInBackground(Object... params) {
		CapabilityInfo info = new CapabilityInfo();
		info.cpuName = cpuName();
		info.cpuFreq = cpuFreq();
		info.cpuCores = String.valueOf(Runtime.getRuntime().availableProcessors());

		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		info.ramTotal = Formatter.formatFileSize(appContext, mi.totalMem);
		info.ramAvail = Formatter.formatFileSize(appContext, mi.availMem);

		// Passing a null receiver returns the current sticky battery intent without registering
		// anything, so nothing needs unregistering.
		Intent battery = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Scaled to a percentage: level 45 with scale 50 gives 45 * 100 / 50 = 90. A missing
			// or non-positive scale is treated as 100.
			info.batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
		}

		info.cameraInfo = cameraInfo();
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		info.screenInfo = dm.widthPixels + "x" + dm.heightPixels;

		info.romStorage = storage(Environment.getRootDirectory());
		info.sdStorage = storage(Environment.getExternalStorageDirectory());
		info.dataStorage = storage(Environment.getDataDirectory());
		return info;
	}

	/** {总量, 可用} */
	private static long[] storage(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// Block counts and sizes are longs, so the product cannot overflow as an int product could
		// on large volumes.
		return new long[] { stat.getBlockCountLong() * stat.getBlockSizeLong(),
				stat.getAvailableBlocksLong() * stat.getBlockSizeLong() };
	}

	/** cpuinfo 的 Hardware(或 model name) 一行, 读不到时用系统给的硬件名 */
	private static String cpuName() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Hardware") || line.startsWith("model name")) {
						// Keeps the text after the first colon. With no colon, indexOf gives -1,
						// so the whole line is kept, trimmed.
						return line.substring(line.indexOf(':') + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// 读不到时用下面的硬件名
		}
		return Build.HARDWARE;
	}

	/** 最高主频(cpuinfo_max_freq, 单位 kHz), 读不到时为 "未知" */
	private static String cpuFreq() {
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			try {
				long khz = Long.parseLong(reader.readLine().trim());
				// The file holds kHz, so 1800000 becomes 1800MHz by integer division. An empty
				// file makes readLine return null, and that NullPointerException ends in the
				// fallback just as a parse error does.
				return khz / 1000 + "MHz";
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return "未知";
		}
	}

	/** 各摄像头的朝向, 如 "后置 前置" */
	private static String cameraInfo() {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			return "无";
		}
		StringBuilder sb = new StringBuilder();
		// One CameraInfo is reused because getCameraInfo fills it again on each call; any facing
		// other than front is shown as back.
		Camera.CameraInfo ci = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, ci);
			sb.append(i > 0 ? " " : "").append(ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "前置" : "后置");
		}
		return sb.toString();
	}
}
