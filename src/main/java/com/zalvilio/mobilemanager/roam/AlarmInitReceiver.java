/*
 * When the device finishes booting, re-registers pending trip reminders with AlarmManager, because
 * registered alarms do not survive a reboot. rescheduleTips reads every row of TipDatabaseHelper's
 * query cursor into a Tip. For each tip whose date lies in the future and whose rate is non-zero,
 * it sets an RTC_WAKEUP alarm that broadcasts the ALARMRECEIVER action with the Tip attached as
 * the "model" extra. The cursor and the database are closed after the loop.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class AlarmInitReceiver extends BroadcastReceiver {
	private Calendar calendar;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			rescheduleTips(context);

		}
	}

	private void rescheduleTips(Context context) {
		calendar = Calendar.getInstance();

		calendar.setTimeInMillis(System.currentTimeMillis());
		
		
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		TipDatabaseHelper tipDatabase = new TipDatabaseHelper(context);

		// The current time is captured once before the loop, so every tip is compared against the
		// same instant.
		Date now = new Date();
		tipCursor = tipDatabase.query();
		Tip tip;
		while (tipCursor.moveToNext()) {
			tip = new Tip();
			tip.setId(tipCursor.getLong(tipCursor.getColumnIndex("id")));
			tip.setTitle(tipCursor.getString(tipCursor.getColumnIndex("title")));
			tip.setContent(tipCursor.getString(tipCursor.getColumnIndex("content")));
			tip.setRate(tipCursor.getInt(tipCursor.getColumnIndex("rate")));
			tip.setTripDate(Long.valueOf(tipCursor.getLong(tipCursor.getColumnIndex("tripdate"))));
			tip.setDate(Long.valueOf(tipCursor.getLong(tipCursor.getColumnIndex("date"))));
			
			try {
				
				calendar.setTimeInMillis(tip.getDate());
				// only tips whose time is still ahead are scheduled again
				if (calendar.getTimeInMillis() > now.getTime()) {
					Intent i = new Intent("com.zalvilio.mobilemanager.roam.ALARMRECEIVER");
					i.setPackage(context.getPackageName());
					i.putExtra("model", tip);
				
					// The request code is the tip id cast to int, so each tip gets its own
					// PendingIntent; tip id 7, for example, gives request code 7.
					// FLAG_CANCEL_CURRENT replaces any existing PendingIntent with that code, so
					// the extra carries the Tip just read.
					PendingIntent pi = PendingIntent.getBroadcast(
							context.getApplicationContext(), (int) tip.getId(), i,
							PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					// A rate of 0 skips scheduling, even for a future tip.
					if(tip.getRate() != 0){
					am.set(AlarmManager.RTC_WAKEUP, tip.getDate(), pi);
					Log.v("tag", "alarmManager->send->...");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (tipCursor != null) {
			tipCursor.close();
		}
		if (tipDatabase != null) {
			tipDatabase.close();
		}
	}

	/**
	 * Assigned in rescheduleTips and closed at the end of that method.
	 */
	Cursor tipCursor;
}
