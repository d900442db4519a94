/*
 * Receives the ALARMRECEIVER broadcast set for a trip reminder and posts a notification. onReceive
 * reads the serialized Tip from the "model" extra and passes it to showNotification. That method
 * builds a Notification with a custom RemoteViews layout showing a fixed reminder text, with
 * sound, vibration, auto-cancel, and a tap action that opens MainActivity. The notification id is
 * the tip id cast to int, so a repeated alarm for one tip replaces its earlier notification while
 * different tips stack.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.activity.MainActivity;
import com.zalvilio.mobilemanager.util.LogUtil;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Tip tip;
		try {

			// A missing or wrongly typed extra throws inside the try block and is logged instead
			// of ending the receiver abnormally.
			tip = (Tip) intent.getSerializableExtra("model");
			
			showNotification(context, tip, "10000管家温馨提示日程出访",
					tip.getContent());

		} catch (Exception e) {
			
			LogUtil.logError("AlarmReceiver",e);
		}
	}

	private void showNotification(Context context, Tip tip, String type,
			String content) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(tip.getTripDate());
		String tickerText = "您的出访提醒时间到了，请再次检查您的手机及开通服务是否满足国际漫游出访条件";
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.navigation,
				tickerText, System.currentTimeMillis());
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,
				MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

		// defaults is assigned first and vibration is OR-ed in afterwards, so both sound and
		// vibration apply; assigning twice would keep only the last one.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = -1;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notificationbar);
		
		// The layout shows the fixed ticker text, not the tip's own content.
		contentView.setTextViewText(R.id.notice_context,tickerText);
		notification.contentView = contentView;

		notificationManager.notify((int) tip.getId(), notification);

	}
}
