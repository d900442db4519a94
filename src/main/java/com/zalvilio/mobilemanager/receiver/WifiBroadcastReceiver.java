/*
 * Turns system connectivity changes into one of two in-process broadcasts. Wi-Fi connected, or
 * mobile connected while Wi-Fi is not, sends the conn action. When both states are known and
 * neither is connected, it sends the down action. Other combinations, such as no mobile info while
 * Wi-Fi is down, send nothing.
 */
package com.zalvilio.mobilemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.support.v4.content.LocalBroadcastManager;

public class WifiBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		// getNetworkInfo returns null for a network type the device lacks, which leaves that state
		// null.
		State stateWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : null;
		State stateGPRS = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : null;
		if(stateWifi!=null&&stateGPRS!=null&&State.CONNECTED != stateWifi && State.CONNECTED == stateGPRS) {
			sendConnectivityBroadcast(context, "com.zalvilio.mobilemanager.activity.conn.CONNECTIVITY_CHANGE");
		} else if (stateWifi!=null&&State.CONNECTED == stateWifi) {
			sendConnectivityBroadcast(context, "com.zalvilio.mobilemanager.activity.conn.CONNECTIVITY_CHANGE");
		} else if(stateWifi!=null&&stateGPRS!=null&&State.CONNECTED != stateWifi && State.CONNECTED != stateGPRS){
			sendConnectivityBroadcast(context, "com.zalvilio.mobilemanager.activity.down.CONNECTIVITY_CHANGE");
		}
		
	}

	private void sendConnectivityBroadcast(Context sender,String action) {
		Intent intent = new Intent(action);
		// sendBroadcastSync runs the registered local receivers before it returns, and the intent
		// stays inside this app's process.
		LocalBroadcastManager.getInstance(sender).sendBroadcastSync(intent);
	}
}
