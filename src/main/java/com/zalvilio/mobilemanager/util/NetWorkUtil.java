/*
 * Reads connection and SIM details from system services. Two methods label the active network in
 * different vocabularies, and getSimType maps the SIM operator code to a carrier tag.
 */
package com.zalvilio.mobilemanager.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtil {

	/** 当前联网方式: wifi, 移动网络的制式名(如 LTE), 无网络时为 none */
	public static String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network and a network that is not yet connected both count as none.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Mobile connections report their subtype name, falling back to the type name when
		// Utils.isEmpty says the subtype name is empty.
		return Utils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
	}

	/**
	 * 当前连接的网络类型: "WiFi", "2G/3G" (移动网络), 无连接时为 ""
	 */
	public static String checkNetWorkType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WiFi";
		}
		// Any mobile connection gets this label whatever its generation; other types, such as
		// Ethernet, give "".
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "2G/3G";
		}
		return "";
	}

	/**
	 * SIM 卡的运营商: "CTCC" 电信, "CMCC" 移动, "CUCC" 联通; 无卡或其他运营商为 ""
	 */
	public static String getSimType(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return "";
		}
		// The operator string is the MCC followed by the MNC; codes in none of the lists below
		// give "".
		String operator = tm.getSimOperator();
		if (operator == null) {
			return "";
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011") || operator.equals("46012")) {
			return "CTCC";
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")
				|| operator.equals("46008")) {
			return "CMCC";
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "CUCC";
		}
		return "";
	}
}
