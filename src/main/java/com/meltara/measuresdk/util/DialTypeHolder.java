package com.meltara.measuresdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.http.RequestHandler;

/**
 * 拨号方式检测: netType 由 NetTypeCallback 在检测服务地址后写入 (0 无网络, 1 wifi, 2 有线),
 * dialType 是上传结果时使用的拨号方式 (2 为 rj45)。
 */
public final class DialTypeHolder {
	public static final String TAG = "DialTypeHolder";
	public static int netType = 0;
	public static int dialType = 0;

	private DialTypeHolder() {
	}

	/** 检测服务是否可达并判断网络类型; 结果在应答后写入, 本次取上一次检测的结果 */
	public static void detect(Context context) {
		new RequestHandler(context).fetch(Config2.serverUrl, new NetTypeCallback(context));
		dialType = netType;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
