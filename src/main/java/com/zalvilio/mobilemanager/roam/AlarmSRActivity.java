/*
 * A screen with no content view that posts a one-off notification for a stored tip and then
 * closes. onCreate opens TipDatabaseHelper, loads the Tip whose id comes from the "id" extra (0
 * when the extra is absent), deletes that row and closes the database. It then reads the "tip"
 * string array as type and content for showNotification before calling finish. The tip must be
 * read before its row is deleted.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zalvilio.mobilemanager.R;

public class AlarmSRActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("AlarmSRActivity", "AlarmSRActivity->onCreate....");

		TipDatabaseHelper tipDatabase = new TipDatabaseHelper(this);
		tipDatabase.open();
		Intent i = getIntent();
		
		
		Log.v("tag->id:", i.getLongExtra("id", 0) + "hh");
		// The same id extra is read again for the lookup, the log and the delete, so all three
		// refer to one row.
		Tip tip = tipDatabase.selectById(i.getLongExtra("id", 0));
		
		
		Log.v("tag->tip0:", tip.toString() + "");
		tipDatabase.deleteById(i.getLongExtra("id", 0));
		
		tipDatabase.close();
		String[] s = getIntent().getStringArrayExtra("tip");
		// The "tip" array must hold at least two entries: index 0 is the type and index 1 is the
		// content.
		showNotification(this, tip, s[0], s[1]);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("AlarmSRActivity", "AlarmSRActivity->onStop....");

	}

	private void showNotification(Context context, Tip tip, String type,
			String content) {
		int icon = R.drawable.navigation;
		// For example, type "trip" and content "Check passport" give "you have a trip
		// task--->\nCheck passport".
		String tickerText = "you have a " + type + " task--->\n" + content;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.baidu.com"));
		i.setData(Uri.parse("http://homepage.example/"));
		notification.contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = -1;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 1 means each notification from this screen replaces the previous one.
		int notificaitonId = 1;
		notificationManager.notify(notificaitonId, notification);

	}
}
