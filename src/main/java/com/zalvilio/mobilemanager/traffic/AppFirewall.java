/*
 * Keeps per-uid Wi-Fi and mobile network switches in preferences and turns them into firewall
 * rules. getApps joins the app list from TrafficMonitorService with the stored switches. saveRules
 * condenses the switched-off uids into two separated lists, and applyIptablesRules reads those
 * lists back to build a shell script run through su. The rules live in one dedicated chain that is
 * flushed and rebuilt on each apply.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.io.OutputStream;

/**
 * 各应用的上网开关与总开关. 开关存于 PrefsUtil: 总开关 "Enabled", 各应用 "app:uid.3g" 与
 * "app:uid.wifi"(默认开). 规则以 root 权限写入系统防火墙本应用自己的链才生效; 没有 root 时不生效.
 */
public class AppFirewall {
	private static final String CHAIN = "mobilemanager";

	/** 上次读出的应用, 为 null 时需要重新读取 */
	public static AppInfo[] applications;

	/** 一个 uid 的应用(同一 uid 可有多个名称) */
	public static final class AppInfo {
		int uid;
		String[] names;
		Drawable icon;
		boolean wifiEnabled;
		boolean mobileEnabled;
	}

	public static boolean isEnabled(Context ctx) {
		return PrefsUtil.getBoolean(ctx, "Enabled", false);
	}

	public static void setEnabled(Context ctx, boolean enabled) {
		PrefsUtil.putBoolean(ctx, "Enabled", enabled);
	}

	/** 有上网权限的应用及其开关; 排序由调用者完成 */
	public static AppInfo[] getApps(Context ctx, int sortField, int sortOrder) {
		TrafficMonitorService.AppTrafficInfo[] list = TrafficMonitorService.loadAppList(ctx, 2);
		// A null list yields an empty array rather than null.
		AppInfo[] apps = new AppInfo[list == null ? 0 : list.length];
		for (int i = 0; i < apps.length; i++) {
			AppInfo app = new AppInfo();
			app.uid = list[i].uid;
			app.names = list[i].labels;
			app.icon = list[i].icon;
			app.wifiEnabled = PrefsUtil.getBoolean(ctx, "app:" + app.uid + ".wifi", true);
			app.mobileEnabled = PrefsUtil.getBoolean(ctx, "app:" + app.uid + ".3g", true);
			apps[i] = app;
		}
		return apps;
	}

	/** 记下关闭了上网的应用(uid 以 | 分隔) */
	public static void saveRules(Context ctx) {
		StringBuilder mobile = new StringBuilder();
		StringBuilder wifi = new StringBuilder();
		for (AppInfo app : getApps(ctx, 0, 0)) {
			if (!app.mobileEnabled) {
				// Each uid is followed by a separator, so 10050 and 10061 give "10050|10061|"; the
				// later split drops the trailing empty piece.
				mobile.append(app.uid).append('|');
			}
			if (!app.wifiEnabled) {
				wifi.append(app.uid).append('|');
			}
		}
		PrefsUtil.putString(ctx, "BlockedUids3G", mobile.toString());
		PrefsUtil.putString(ctx, "BlockedUidsWifi", wifi.toString());
	}

	/** 以 root 权限重写防火墙: 关闭了上网的应用在对应的网卡上被拒绝 */
	public static boolean applyIptablesRules(Context ctx, boolean showErrors) {
		// Rules are rebuilt from the stored switches, so the script always matches the preferences
		// at the moment of the call.
		saveRules(ctx);
		StringBuilder script = new StringBuilder();
		script.append("iptables -N " + CHAIN + " 2>/dev/null\n");
		script.append("iptables -F " + CHAIN + "\n");
		// Deleting any existing jump before inserting keeps exactly one OUTPUT jump to the chain,
		// however many times rules are applied; the flush above clears the old per-uid rules.
		script.append("iptables -D OUTPUT -j " + CHAIN + " 2>/dev/null\n");
		script.append("iptables -I OUTPUT -j " + CHAIN + "\n");
		for (String uid : PrefsUtil.getString(ctx, "BlockedUids3G", "").split("\\|")) {
			// An empty stored list splits to one empty string, which is skipped here.
			if (uid.length() > 0) {
				script.append("iptables -A " + CHAIN + " -o rmnet+ -m owner --uid-owner " + uid + " -j REJECT\n");
			}
		}
		for (String uid : PrefsUtil.getString(ctx, "BlockedUidsWifi", "").split("\\|")) {
			if (uid.length() > 0) {
				script.append("iptables -A " + CHAIN + " -o wlan+ -m owner --uid-owner " + uid + " -j REJECT\n");
			}
		}
		return runAsRoot(ctx, script.toString(), showErrors);
	}

	public static boolean hasRootAccess(Context ctx, boolean showErrors) {
		return runAsRoot(ctx, "", showErrors);
	}

	private static boolean runAsRoot(Context ctx, String script, boolean showErrors) {
		try {
			Process su = Runtime.getRuntime().exec("su");
			OutputStream in = su.getOutputStream();
			// The script and a final exit go to su's stdin. The process exit status decides the
			// result; for a bare exit, that is the status of the last command run.
			in.write((script + "exit\n").getBytes("UTF-8"));
			in.close();
			if (su.waitFor() == 0) {
				return true;
			}
		} catch (Exception e) {
			// 设备没有 su
		}
		if (showErrors) {
			Toast.makeText(ctx, "无法取得 root 权限", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
