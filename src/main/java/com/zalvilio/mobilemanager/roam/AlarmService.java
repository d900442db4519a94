/*
 * Maintains a repeating keep-alive alarm and schedules or cancels per-tip reminder alarms. Both
 * onCreate and onStart register an inexact repeating RTC_WAKEUP alarm that broadcasts the
 * keep-alive action, which AlarmKeepReceiver answers by starting this service again. Request code
 * 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so re-registering replaces the alarm
 * instead of adding another. onStart then reads an "ACTION" extra: "set" schedules an
 * ALARMRECEIVER broadcast at the tip's date, and "cancel" removes it, both keyed by the tip id.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zalvilio.mobilemanager.util.LogUtil;

public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding is refused.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("alarmService->onCreate", "AlarmService->onCreate");
		AlarmManager am = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setAction("com.zalvilio.mobilemanager.roam.AlarmKeepReceiverAction");
		i.setPackage(getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The first trigger comes 56000 ms from now, then every 56000 ms after that; being
		// inexact, the system may shift or batch deliveries.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis() + 56000, 56000, sender);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("alarmService", "AlarmService->onStart");
		AlarmManager am = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setAction("com.zalvilio.mobilemanager.roam.AlarmKeepReceiverAction");
		i.setPackage(getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis() + 56000, 56000, sender);
		LogUtil.log("AlarmService...oo成功...");
		// Starts without an ACTION extra, such as those from AlarmKeepReceiver, only refresh the
		// keep-alive alarm and stop here.
		if (intent == null || intent.getStringExtra("ACTION") == null) {
			return;
		}
		String action = intent.getStringExtra("ACTION");
		// Both "set" and "cancel" need a Tip in the "model" extra.
		Tip tip = (Tip) intent.getSerializableExtra("model");
		LogUtil.log("tip>>>:" + tip.toString());
		
		if (action != null) {
			Intent RTReceiver = new Intent();
			RTReceiver
					.setAction("com.zalvilio.mobilemanager.roam.ALARMRECEIVER");
			RTReceiver.setPackage(getPackageName());
			RTReceiver.putExtra("model", tip);

			AlarmManager alarmManager = (AlarmManager) this
					.getSystemService(ALARM_SERVICE);

			if (action.equals("set")) {
				// The request code is the tip id, matching AlarmInitReceiver and the cancel
				// branch. Extras do not count in PendingIntent matching, so the same tip id
				// targets the same alarm.
				PendingIntent tipSender = PendingIntent.getBroadcast(this,
						(int) tip.getId(), RTReceiver, PendingIntent.FLAG_IMMUTABLE);
				alarmManager
						.set(AlarmManager.RTC_WAKEUP, tip.getDate(), tipSender);
				Log.v("tag", "alarmManager->send->...");

				Toast.makeText(this, "添加成功", Toast.LENGTH_LONG).show();
			} else if (action.equals("cancel")) {
				// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so
				// cancellation only finds an alarm previously set with this tip id.
				PendingIntent tipSender = PendingIntent.getBroadcast(this,
						(int) tip.getId(), RTReceiver,
						PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
				if (tipSender != null) {
					Log.i("tip", "cancel alarm!   ->成功...");
					
					alarmManager.cancel(tipSender);
					
				} else {
					Log.i("tip", "sender == null");
				}
				try {
					alarmManager.cancel(tipSender);
					Log.v("tag", "alarmManager->cancel->...");
					Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
				}

				
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
