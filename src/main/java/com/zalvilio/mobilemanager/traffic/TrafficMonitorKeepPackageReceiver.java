/*
 * Forwards app install and uninstall broadcasts to the traffic monitor service. It passes the
 * operation type and package name, and for uninstalls also the removed app's uid.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TrafficMonitorKeepPackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TrafficMonitorKeepPackageReceiver", "TrafficMonitorKeepPackageReceiver->onReceive");
		// 进行判断是什么操作，安装还是卸载，这里面安装的话就是ADD
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) 
		{ 
			Log.i("TrafficMonitorKeepPackageReceiver", "TrafficMonitorKeepPackageReceiver->PACKAGE_ADDED");
			// The package name is the scheme-specific part of the broadcast's package: data URI.
			String packageName=intent.getData().getSchemeSpecificPart(); 
			System.out.println("安装了:" +packageName + "包名的程序"); 		

			Intent startTrafficServiceIntent = new Intent(
					"com.zalvilio.mobilemanager.traffic.TRAFFIC_MONITOR_SERVICE").setPackage(context.getPackageName());
			startTrafficServiceIntent.putExtra("PACKAGE_TYPE_OPERATE", "PACKAGE_ADDED");
			startTrafficServiceIntent.putExtra("PACKAGE_NAME",packageName);
			context.startService(startTrafficServiceIntent);
		} 
		// 如果卸载就是REMOVED; 更新时的REMOVED(随后还有ADDED)不算卸载
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) 
		{ 
			// During an update, the REMOVED broadcast is skipped, but the ADDED that follows is
			// not filtered. An update therefore reaches the service as PACKAGE_ADDED.
			Log.i("TrafficMonitorKeepPackageReceiver", "TrafficMonitorKeepPackageReceiver->PACKAGE_REMOVED");
			String packageName=intent.getData().getSchemeSpecificPart(); 
			System.out.println("卸载了:" +packageName + "包名的程序"); 
			
			Intent startTrafficServiceIntent = new Intent(
						"com.zalvilio.mobilemanager.traffic.TRAFFIC_MONITOR_SERVICE").setPackage(context.getPackageName());
			startTrafficServiceIntent.putExtra("PACKAGE_TYPE_OPERATE", "PACKAGE_REMOVED");
			startTrafficServiceIntent.putExtra("PACKAGE_NAME",packageName);
			// The uid is copied through, with -1 when the broadcast carries none.
			startTrafficServiceIntent.putExtra(Intent.EXTRA_UID, intent.getIntExtra(Intent.EXTRA_UID, -1));
				
			context.startService(startTrafficServiceIntent);
		}

	}


}
