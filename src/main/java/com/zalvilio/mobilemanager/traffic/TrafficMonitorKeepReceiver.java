/*
 * Keeps the traffic monitoring service running and tells it about network changes. Each handled
 * broadcast restarts the same service through an intent limited to this package: the service's own
 * repeating alarm action, boot, a date or time change, or a wallpaper change. Connectivity
 * broadcasts are first reduced to a status of 0, 1 or 2. That status is compared with the one kept
 * from the previous broadcast, so the service only hears about a change of network kind, and gets
 * the new status in the extras.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalvilio.mobilemanager.util.LogUtil;

public class TrafficMonitorKeepReceiver extends BroadcastReceiver {
	/**
	 * Status from the last connectivity broadcast: -1 before any, 0 neither, 1 mobile, 2 WiFi.
	 * Being static, it lasts only as long as the process, so the first broadcast after a process
	 * start always counts as a change.
	 */
	private static int lastNetworkStatus = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TrafficMonitorKeepReceiver", "TrafficMonitorKeepReceiver->onReceive");
		if(intent.getAction().equals("com.zalvilio.mobilemanager.traffic.TrafficMonitorKeepReceiverAction")) {
			Intent trafficMonitorServiceIntent = new Intent("com.zalvilio.mobilemanager.traffic.TRAFFIC_MONITOR_SERVICE").setPackage(context.getPackageName());
			trafficMonitorServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(trafficMonitorServiceIntent);
		}
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent trafficMonitorServiceIntent = new Intent("com.zalvilio.mobilemanager.traffic.TRAFFIC_MONITOR_SERVICE").setPackage(context.getPackageName());
			context.startService(trafficMonitorServiceIntent);
		}
		if(intent.getAction().equals(Intent.ACTION_DATE_CHANGED)){
			Intent trafficMonitorServiceIntent = new Intent("com.zalvilio.mobilemanager.traffic.TRAFFIC_MONITOR_SERVICE").setPackage(context.getPackageName());
			context.startService(trafficMonitorServiceIntent);
		}
		if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED)){
			Log.i("TrafficMonitorKeepReceiver", "TrafficMonitorKeepReceiver->ACTION_TIME_CHANGED");
			Intent trafficMonitorServiceIntent = new Intent("com.zalvilio.mobilemanager.traffic.TRAFFIC_MONITOR_SERVICE").setPackage(context.getPackageName());
			context.startService(trafficMonitorServiceIntent);
		}
		
		if (intent.getAction().equals(Intent.ACTION_SET_WALLPAPER)) {
			Log.i("TrafficMonitorKeepReceiver", "TrafficMonitorKeepReceiver->ACTION_SET_WALLPAPER");
			Intent trafficMonitorServiceIntent = new Intent("com.zalvilio.mobilemanager.traffic.TRAFFIC_MONITOR_SERVICE").setPackage(context.getPackageName());
			context.startService(trafficMonitorServiceIntent);
		}
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			LogUtil.log("TrafficMonitorKeepReceiver->CONNECTIVITY_ACTION->网络状态改变...");
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifiState = null;
			NetworkInfo.State mobileState = null;
			// getNetworkInfo returns null for a network type the device lacks, and getState then
			// throws; the catch leaves the state null, which the checks below treat as not
			// connected.
			try {
				wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			} catch (Exception e) {
				Log.i("Receiver", "测试机没有WiFi模块");
			}
			try {
				mobileState = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			} catch (Exception e) {
				Log.i("Receiver", "测试机没有GPRS模块");
			}
			int nowStatus = 0;
			// WiFi is checked first, so when both are connected the status is 2.
			if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
				nowStatus = 2;
				Log.i("TrafficMonitorKeepReceiver", "mStatus=" + lastNetworkStatus + "改变后的网络为WiFi");
			}
			else if (mobileState != null && NetworkInfo.State.CONNECTED == mobileState) {
				Log.i("TrafficMonitorKeepReceiver", "mStatus=" + lastNetworkStatus + "改变后的网络为GPRS");
				nowStatus = 1;
			}
			else {
				Log.i("TrafficMonitorKeepReceiver", "mStatus=" + lastNetworkStatus + "改变后的网络为ERROR");
				nowStatus = 0;
			}
			// Example: WiFi connected on two broadcasts in a row gives 2 against 2, so the second
			// starts nothing; a switch to mobile then gives 2 against 1 and starts the service
			// with CONNECTIVITY_TYPE 1.
			if (lastNetworkStatus != nowStatus) {
				Log.i("TrafficMonitorKeepReceiver", "mStatus与改变后的网络不同，网络真的改变了");
				Intent trafficMonitorServiceIntent = new Intent("com.zalvilio.mobilemanager.traffic.TRAFFIC_MONITOR_SERVICE").setPackage(context.getPackageName());
				trafficMonitorServiceIntent.putExtra("CONNECTIVITY_CHANGE", "CONNECTIVITY_CHANGE");
				trafficMonitorServiceIntent.putExtra("CONNECTIVITY_TYPE", nowStatus);
				context.startService(trafficMonitorServiceIntent);
			}
			else {
				Log.i("TrafficMonitorKeepReceiver", "mStatus与改变后的网络相同，不处理");
			}
			// Stored on both paths, so the next broadcast compares against the latest state.
			lastNetworkStatus = nowStatus;

		}
	}

}
