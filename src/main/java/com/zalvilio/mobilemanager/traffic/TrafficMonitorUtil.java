/*
 * Static helpers for the traffic monitor: splitting comma- or dash-separated strings into numbers,
 * reading and writing default preferences, building day stamps, snapshotting per-uid byte
 * counters, and applying or saving firewall rules through AppFirewall. saveTraffic stores each
 * installed app's current upload and download count as an "upload,download" string, which
 * StringSplit parses back, and stamps the save day with getTodayLogTime, whose "year-month-day"
 * form timeStringSplit parses back. unitHandler turns byte counts into short strings using
 * 1000-based units. The class keeps no state of its own; everything persists through
 * SharedPreferences or PrefsUtil.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @ClassName: TrafficMonitorUtil
 * @Description: 提供类似打开root权限的基本服务，格式转换等通用服务。
 *
 */
public class TrafficMonitorUtil {

	/**
	 * Parses up to three comma-separated longs into a fixed array, with unfilled slots left at 0:
	 * "120,45" gives {120, 45, 0} and "7" gives {7, 0, 0}. A fourth field writes past the array
	 * and throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
	 * NumberFormatException.
	 */
	public static long[] StringSplit(String matcher) {
		long[] temp = new long[3];
		int n = 0;
		int firstNotchPosition = 0;
		int cur = 0;
		while ((cur = matcher.indexOf(",", cur + 1)) != -1) {
			temp[n] = Long.parseLong(matcher.substring(firstNotchPosition, cur));
			firstNotchPosition = cur + 1;
			n++;
		}
		temp[n] = Long.parseLong(matcher.substring(firstNotchPosition));

		return temp;

	}

	/**
	 * Removes AllowedUids from the named preferences file; commit runs only when the key existed,
	 * so a call with nothing to remove writes nothing.
	 */
	public static void clearAllUID(Context c) {
        final SharedPreferences prefs = c.getSharedPreferences("com.lexun.trafficmonitor_preferences",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        boolean clear = false;
        if (prefs.contains("AllowedUids")) {
        	clear = true;
        	edit.remove("AllowedUids");
        }
        if(clear)
            edit.commit();		
	}

	/**
	 * Every installed application contributes its uid in PackageManager's order, so apps sharing a
	 * uid put that uid in the list more than once.
	 */
	public static List<Integer> getAppUids(Context c) {
		List<Integer> list = new ArrayList<Integer>();
		final PackageManager pm = c.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (final ApplicationInfo app : packages) {
			list.add(app.uid);
		}
		return list;
	}

	/**
	 * 
	 * @return
	 * @Title: getBundle
	 * @Description: 获取上一个Activity传递下来的消息
	 */
	public static Bundle getBundle(Context ctx) {
		// The cast requires ctx to be an Activity, otherwise ClassCastException is thrown.
		// Intent.getExtras returns null when there are no extras, so callers can still receive
		// null.
		Intent intent = ((Activity) ctx).getIntent();
		Bundle bundle = intent != null ? intent.getExtras() : new Bundle();
		return bundle;
	}

	public static float getFloatFromDefaultPreferences(Context ctx,
			String preference, float _default) {
		SharedPreferences setPre = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		float value = setPre.getFloat(preference, _default);
		return value;
	}

	public static Long getLongFromDefaultPreferences(Context ctx,
			String preference, long _default) {
		SharedPreferences setPre = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		long value = setPre.getLong(preference, _default);
		return value;
	}

	/**
	 * 获取系统当前月份
	 * 
	 * @return
	 */
	public static int getNowMonth() {

		Calendar c = Calendar.getInstance();
		int cu_year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added and January becomes 1.
		int cu_month = c.get(Calendar.MONTH) + 1;
		int cu_day = c.get(Calendar.DATE);

		return cu_month;
	}

	/**
	 * 获取当前月份某天
	 * 
	 * @return
	 */
	public static int getNowToday() {

		Calendar c = Calendar.getInstance();
		int cu_year = c.get(Calendar.YEAR);
		int cu_day = c.get(Calendar.DATE);

		return cu_day;
	}

	/**
	 * 获取当前日期具体时间
	 * 
	 * @return
	 */
	public static String getTodayLogTime() {

		Calendar c = Calendar.getInstance();
		int cu_year = c.get(Calendar.YEAR);
		int cu_month = c.get(Calendar.MONTH) + 1;
		int cu_day = c.get(Calendar.DATE);
		int cu_hour = c.get(Calendar.HOUR_OF_DAY);
		int cu_min = c.get(Calendar.MINUTE);

		// Month and day are not zero-padded, so the fifth of March gives "<year>-3-5";
		// timeStringSplit reads this form back.
		return cu_year + "-" + cu_month + "-" + cu_day;
	}

	/**
	 * 获取上一天时间
	 * 
	 * @return
	 */
	public static String getYesterdayLogTime() {

		Calendar c = Calendar.getInstance();
		// 回退一天，跨月跨年时由Calendar处理
		c.add(Calendar.DATE, -1);
		int cu_year = c.get(Calendar.YEAR);
		int cu_month = c.get(Calendar.MONTH) + 1;
		int cu_day = c.get(Calendar.DATE);
		int cu_hour = c.get(Calendar.HOUR_OF_DAY);
		int cu_min = c.get(Calendar.MINUTE);

		return cu_year + "-" + cu_month + "-" + cu_day;
	}

	/**
	 * 记下各应用此刻的上传、下载字节数("上传,下载")和记录的日期; 应用列表当天再打开时把它们加上.
	 */
	public static void saveTraffic(Context ctx) {
		for (int uid : getAppUids(ctx)) {
			// TrafficStats returns a negative value when a uid's counters are unavailable;
			// Math.max turns that into 0, so the stored pair always holds two non-negative
			// numbers.
			long upload = Math.max(TrafficStats.getUidTxBytes(uid), 0);
			long download = Math.max(TrafficStats.getUidRxBytes(uid), 0);
			// Each uid has its own key, so each save overwrites that uid's previous snapshot.
			PrefsUtil.putString(ctx, uid + "TraffocMonitorApplication", upload + "," + download);
		}
		// The day stamp is written after all counters and tells a later reader which day the
		// snapshot belongs to.
		PrefsUtil.putString(ctx, "trafficmontior_log_time_day", getTodayLogTime());
	}

	public static void putFloatToDefaultPreferences(Context ctx,
			String preference, float value) {
		SharedPreferences setPre = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// commit writes synchronously and its boolean result is ignored.
		setPre.edit().putFloat(preference, value).commit();
	}

	public static void putLongToDefaultPreferences(Context ctx,
			String preference, long value) {
		Log.e("TrafficMonitorUtil", "key:"+preference + ",value:" + value);
		SharedPreferences setPre = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		setPre.edit().putLong(preference, value).commit();
	}

	/**
	 * Acts only when RootEnable is set. If the network switch preference is false, the current
	 * rules are only saved; otherwise, including when the switch was never set, block mode is set
	 * to whitelist and the iptables rules are applied.
	 */
	public static void saveNetworkSwitch(Context ctx) {
		if (PrefsUtil.getBoolean(ctx, "RootEnable", false)) {
			if (PrefsUtil.getBoolean(ctx, "trafficmonitor_network_switch", true) != true) {
				AppFirewall.saveRules(ctx);
			} else {

				final SharedPreferences prefs = ctx.getSharedPreferences("DroidWallPrefs", 0);
				// BlockMode is committed before applyIptablesRules runs, so that call reads
				// whitelist from these preferences.
				prefs.edit().putString("BlockMode", "whitelist").commit();
				AppFirewall.applyIptablesRules(ctx, true);

			}
		}
	}

	/**
	 * Runs the same apply-or-save choice as applyOrSaveRules, but at once on the calling thread,
	 * which needs a Looper for the Toasts. Because of short-circuiting, applyIptablesRules is not
	 * attempted without root access, and either failure switches the firewall off.
	 */
	public static void saveOperation(final Context ctx) {
		final boolean enabled = AppFirewall.isEnabled(ctx);

		if(enabled) {
			final SharedPreferences prefs = ctx.getSharedPreferences("DroidWallPrefs", 0);
			prefs.edit().putString("BlockMode", "whitelist").commit();
			Log.d("DroidWall", "Applying rules.");
			if (!AppFirewall.hasRootAccess(ctx, true) || !AppFirewall.applyIptablesRules(ctx, true)) {
				Log.d("DroidWall", "Failed - Disabling firewall.");
				AppFirewall.setEnabled(ctx, false);
			} else {
				Toast.makeText(ctx, R.string.rules_applied, Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.d("DroidWall", "Saving rules.");
			AppFirewall.saveRules(ctx);
			Toast.makeText(ctx, R.string.rules_saved, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows an indeterminate progress dialog, then sends an empty message with a 100 ms delay to
	 * an anonymous Handler on the calling thread's Looper, so the work runs after the dialog is
	 * shown. The enabled flag is read once before the dialog appears and that value decides the
	 * branch.
	 */
	private void applyOrSaveRules(final Context ctx) {
		final Resources res = ctx.getResources();
		final boolean enabled = AppFirewall.isEnabled(ctx);
		final ProgressDialog progress = ProgressDialog.show(ctx, res.getString(R.string.working),
				res.getString(enabled ? R.string.applying_rules : R.string.saving_rules), true);
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Any failure to dismiss is ignored so that the rules are still applied or
					// saved below.
					progress.dismiss();
				} catch(Exception ex) {
				}
				if (enabled) {
					Log.d("DroidWall", "Applying rules.");
					if (!AppFirewall.hasRootAccess(ctx, true) || !AppFirewall.applyIptablesRules(ctx, true)) {
						Log.d("DroidWall", "Failed - Disabling firewall.");
						AppFirewall.setEnabled(ctx, false);
					} else {
						Toast.makeText(ctx, R.string.rules_applied, Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.d("DroidWall", "Saving rules.");
					AppFirewall.saveRules(ctx);
					Toast.makeText(ctx, R.string.rules_saved, Toast.LENGTH_SHORT).show();
				}
			}
		}.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * 转换时间
	 * 
	 * @param matcher
	 * @return
	 */
	public static int[] timeStringSplit(String matcher) {
		// Parses up to three dash-separated ints, e.g. "12-3-5" gives {12, 3, 5}; missing parts
		// stay 0, and a fourth part throws ArrayIndexOutOfBoundsException.
		int[] temp = new int[3];
		int n = 0;
		int cur = 0;
		int firstNotchPosition = 0;
		while ((cur = matcher.indexOf("-", cur + 1)) != -1) {

			temp[n] = Integer.parseInt(matcher.substring(firstNotchPosition,
					cur));
			firstNotchPosition = cur + 1;

			n++;
		}

		temp[n] = Integer.parseInt(matcher.substring(firstNotchPosition));

		return temp;

	}

	/**
	 * 
	 * @param rawTraffic
	 * @return
	 * @Title: unitHandler
	 * @Description: 将网络流量由B转变为KB或MB
	 */
	public static String unitHandler(long rawTraffic) {
		String kbTraffic = "";
		// Zero and negative counts both give "0B".
		if (rawTraffic > 0) {
			float rawTraffic_f = rawTraffic;
			// 取小数最大位数为1
			DecimalFormat f = new DecimalFormat("0");
			DecimalFormat f1 = new DecimalFormat("0.#");
			// 科学计算 1KB = 1024 Byte 和日常交流时 1KB = 1000 Byte 不一样
			if (rawTraffic >= 1000) {

				if (rawTraffic >= 1000 * 1000) {
					kbTraffic = f1.format(rawTraffic_f / (1000 * 1000)) + "MB";
				} else {
					// The pattern "0" rounds half-even, so 2500 bytes gives "2KB" and 1500 gives
					// "2KB", while 1,500,000 gives "1.5MB" through the "0.#" pattern.
					kbTraffic = f.format(rawTraffic_f / 1000) + "KB";
				}

			} else {
				kbTraffic = f.format(rawTraffic_f) + "B";
			}

		} else {
			kbTraffic = "0B";
		}
		return kbTraffic;
	}

}
