/*
 * Reads connectivity and telephony state and runs a one-shot server reachability check. Every
 * getter returns a neutral value (0, false, an empty string or "未知") when a system service or the
 * active network is missing. pollNetwork reports through a Handler with POLL_CONNECTED or
 * POLL_DISCONNECTED as the what value, so the receiving handler must handle both.
 */
package com.v2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MyConstants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态: 网络类型、移动卡信息、信号描述, 以及首页的联网轮询
 */
public class NetworkUtil {
	/** 轮询结果: 能连上服务器 / 连不上 (首页 MainHandler 的消息) */
	static final int POLL_CONNECTED = 0x2711;
	static final int POLL_DISCONNECTED = 0x2712;

	/**
	 * Used by every check below; returns null when there is no ConnectivityManager or no active
	 * network.
	 */
	static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// isAvailable only says a network could be used; isConnected below also requires an
		// established connection.
		return info != null && info.isAvailable();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型: "WiFi", "2G", "3G", "4G", 无网络或不能识别时 "未知"
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "未知";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WiFi";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "未知";
		}
		// Any mobile subtype not listed here, including unknown ones, falls through to "3G".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "3G";
		}
	}

	/**
	 * 接入方式: 1 WiFi, 2 移动网络, 0 无网络
	 */
	public static int getNetworkMode(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WiFi counts as mode 2, not only cellular.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** SIM 卡可用 */
	public static boolean isCardReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** SIM 卡运营商代码 (MCC+MNC) */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getSimOperator();
	}

	/** 本机号码, 取不到时为空 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number needs phone-state permission. A SecurityException and a null number both
		// give an empty string.
		try {
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 信号强度描述, 与首页 WiFi 信号的分档一致
	 */
	public static String getSignalDescription(int dbm) {
		// The thresholds are strict: -50 dBm gives 信号强, -70 gives 信号一般, and -110 or lower gives
		// 无信号.
		if (dbm > -50) {
			return "信号很强";
		} else if (dbm > -70) {
			return "信号强";
		} else if (dbm > -90) {
			return "信号一般";
		} else if (dbm > -110) {
			return "信号弱";
		}
		return "无信号";
	}

	/**
	 * 手机网络下是否自动登录: 1 是 (设置项 auto_login, 默认打开)
	 */
	public static int getAutoLoginFlag(Context context) {
		// Gives 1 when the setting has never been saved.
		return new PreferenceStore(context).getInt(MyConstants.CACHE_AUTOLOGIN, 1);
	}

	/**
	 * 在后台试连服务器, 把结果交给首页的 handler
	 */
	public static void pollNetwork(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean reached = false;
				try {
					// Any HTTP status, even an error code, counts as reachable. Only a connection
					// failure, a timeout after 5 s, or a response with no valid status counts as
					// unreachable.
					HttpURLConnection conn = (HttpURLConnection) new URL(Constants.serverIP).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					reached = conn.getResponseCode() > 0;
					conn.disconnect();
				} catch (Exception e) {
					reached = false;
				}
				// The message is sent from the worker thread; it is handled on the handler's own
				// looper.
				handler.sendEmptyMessage(reached ? POLL_CONNECTED : POLL_DISCONNECTED);
			}
		}).start();
	}
}
