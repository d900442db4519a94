/*
 * Starts the service matching the ALARMSERVICE action, restricted to this package. It does so when
 * it receives its own keep-alive action, which AlarmService schedules repeatedly, or the
 * boot-completed, date-changed, time-changed or set-wallpaper broadcasts. Each action is tested
 * independently, and because an action string matches at most one constant, only one branch runs
 * per broadcast. Any other action does nothing.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmKeepReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AlarmKeepReceiver", "AlarmKeepReceiver->onReceive");
		if (intent.getAction().equals(
				"com.zalvilio.mobilemanager.roam.AlarmKeepReceiverAction")) {
			Intent i = new Intent(
					"com.zalvilio.mobilemanager.roam.ALARMSERVICE").setPackage(context.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(i);

		}
		// These system broadcasts start the service without the ACTION extra, so AlarmService only
		// re-arms its keep-alive alarm for them.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent i = new Intent(
					"com.zalvilio.mobilemanager.roam.ALARMSERVICE").setPackage(context.getPackageName());
			context.startService(i);
		}
		if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
			Intent i = new Intent(
					"com.zalvilio.mobilemanager.roam.ALARMSERVICE").setPackage(context.getPackageName());
			context.startService(i);
		}
		if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
			Log.i("AlarmKeepReceiver", "AlarmKeepReceiver->ACTION_TIME_CHANGED");
			Intent i = new Intent(
					"com.zalvilio.mobilemanager.roam.ALARMSERVICE").setPackage(context.getPackageName());
			context.startService(i);
		}
		if (intent.getAction().equals(Intent.ACTION_SET_WALLPAPER)) {
			Log.i("AlarmKeepReceiver", "AlarmKeepReceiver->ACTION_SET_WALLPAPER");
			Intent i = new Intent(
					"com.zalvilio.mobilemanager.roam.ALARMSERVICE").setPackage(context.getPackageName());
			context.startService(i);
		}
		
		
	}

}
