/*
 * Receives the app-internal update broadcast that SafeService registers and acts on three
 * independent extras of one intent. A serialized UpdateClientModel posts an update notification
 * that opens AutoUpdateActivity, cancelNotice removes that notification, and requestVersion starts
 * an update check through UpdateBusiness.
 */
package com.zalvilio.mobilemanager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.activity.AutoUpdateActivity;
import com.zalvilio.mobilemanager.business.UpdateBusiness;
import com.zalvilio.mobilemanager.model.UpdateClientModel;
import com.zalvilio.mobilemanager.util.LogUtil;

public class UpdateVersionBroadCast extends BroadcastReceiver{
	
	private NotificationManager notificationManager;
	
	/**
	 * Set from each onReceive call before showUpdateNotice uses it.
	 */
	private Context context;
	
	public UpdateVersionBroadCast(Context context){
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent!=null){
		    this.context = context;
		    UpdateClientModel model =  (UpdateClientModel) intent.getSerializableExtra("model");
		    //获取这个数据
		    if(model!=null){
		    	//显示消息
		    	this.showUpdateNotice(model);
		    }
		    // Checked after the model, so an intent carrying both a model and cancelNotice posts
		    // the notification and then removes it at once.
		    if(intent.getBooleanExtra("cancelNotice", false)){
		    	cancelNotification();
		    }
		    if(intent.getBooleanExtra("requestVersion", false)){
		    	UpdateBusiness updateBusiness = new UpdateBusiness(context);
				updateBusiness.setMain(false,null,null);
				updateBusiness.updateVersion();
		    }
		}
	}
	/**
	 * 取消通知
	 */
	private void cancelNotification() {
		// The manager is fetched only in showUpdateNotice, so a cancel before any notice has been
		// shown does nothing.
		if(notificationManager!=null){
			notificationManager.cancel(0);
		}
	}
	/**
	 * 显示更新通知
	 */
	private void showUpdateNotice(UpdateClientModel model) {
		try {
			long when = System.currentTimeMillis();
			// 初始化通知栏
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon, "移动助手", when);
			Intent notificationIntent = new Intent();
			notificationIntent.putExtra("model", model);
			notificationIntent.setClass(context, AutoUpdateActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT means a newer model replaces the extras of
			// the existing pending intent; a mutability flag is required when targeting Android 12
			// or later.
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// 设置特殊显示标志
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// 设置默认声音
			notification.defaults = Notification.DEFAULT_SOUND;
			// Id 0 is shared with cancelNotification, so each notice replaces the previous one.
			notificationManager.notify(0, notification);
		} catch (Exception e) {
			LogUtil.logError("UpdateVersionBroadCast", e);
		}
	}

}
