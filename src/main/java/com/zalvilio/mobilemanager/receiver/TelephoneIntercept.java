/*
 * Blocks incoming calls using the same kind of injected white, black, prefix and contact lists,
 * and logs calls that ring and then end quickly. Each phone-state broadcast branches on
 * TelephonyManager's current call state. On ringing, it stores the number and start time in fields
 * and applies the current mode's rules. On a match, it ends the call, saves an InterceptTel record
 * through CallSaveTask and may notify. The later idle broadcast reads those fields, so the same
 * instance must receive both broadcasts.
 */
package com.zalvilio.mobilemanager.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.task.CallSaveTask;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TelephoneIntercept extends BroadcastReceiver {
	private boolean enabled = true;
	private boolean notifyEnabled = true;
	/**
	 * Same meanings as in SmsIntercept without keywords: 1 white lists then black lists, 2 black
	 * lists only, 3 white lists only, 4 contacts only; other values block nothing.
	 */
	private int mode = 1;
	private HashMap<String, BlackList> blackList;
	private HashSet<String> blackNumbers;
	private HashSet<String> whiteNumbers;
	private HashSet<String> contacts;
	private Context context;
	/**
	 * Set on the ringing broadcast and read again when the idle broadcast arrives.
	 */
	private String incomingNumber;
	private long callStartTime, callEndTime;
	/**
	 * True from a block until the next idle broadcast, which clears it, so a call ended here is
	 * not also logged as a short call.
	 */
	private boolean callBlocked = false;
	private List<String> blackPrefixes;
	private List<String> whitePrefixes;
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public void setNotifyEnabled(boolean enabled){
		this.notifyEnabled = enabled;
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}
	public void setBlackList(HashMap<String, BlackList> blackList) {
		this.blackList = blackList;
	}

	public void setBlackNumbers(HashSet<String> blackNumbers) {
		this.blackNumbers = blackNumbers;

	}
	public void setWhiteNumbers(HashSet<String> whiteNumbers){
		this.whiteNumbers = whiteNumbers;
	}
	public void setContacts(HashSet<String> contacts) {
		this.contacts = contacts;
	}
	
	public void setBlackPrefixes(List<String> blackPrefixes) {
		this.blackPrefixes = blackPrefixes;
	}
	
	public void setWhitePrefixes(List<String> whitePrefixes) {
		this.whitePrefixes = whitePrefixes;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if(!enabled){
			return;
		}
		TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Only the idle state reaches the code after this switch; off-hook returns without
		// touching the stored fields.
		switch (telephonyManager.getCallState()) {
		case TelephonyManager.CALL_STATE_IDLE: // 挂机
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
			return;
		case TelephonyManager.CALL_STATE_RINGING: // 电话进来
			callStartTime = System.currentTimeMillis();
			// No +86 strip is done here, so the lists must match the number exactly as delivered.
			incomingNumber = intent.getStringExtra("incoming_number");// 打进来的电话号码
			if(!MethodUtil.judgeStringIsNotNull(incomingNumber)){
				// A missing number leaves the outer switch and runs the end-time code below, as
				// the idle state does.
				break;
			}
			BlackList blackNumber = new BlackList();
			blackNumber.setNumber(incomingNumber);
			switch (mode) {
			case 1:
				if(whiteNumbers.contains(incomingNumber))
					return;
				// 判断白名单前缀
				if (whitePrefixes != null) {
					int length = whitePrefixes.size();
					for (int i = 0; i < length; i++) {
						String string = whitePrefixes.get(i);
						string = string.substring(0, string.length() - 1);
						if (string.length() > incomingNumber.length())
							continue;
						String s1 = incomingNumber.substring(0, string.length());
						if (string.equals(s1)) {
							return;
						}
					}
				}
				
				// 判断黑名单
				if (blackNumbers.contains(incomingNumber)) {
					BlackList bNum = blackList.get(incomingNumber);
					// In mode 1 an exact black number returns whether or not it blocks calls, so
					// it is never also checked against the prefixes.
					if (bNum.isInterceptTel()) {
						callBlocked = true;
						endCall(telephonyManager);
						InterceptTel record = new InterceptTel();
						record.setNumber(incomingNumber);
						// Reason codes here: 1 short unblocked call, 2 black number or prefix, 3
						// not on the white lists, 4 not a contact.
						record.setReason(2);
						record.setTime(callStartTime);
						saveCallRecord(record);
						showNotification(incomingNumber);
					}
					return;
				} else {
					// 判断黑名单前缀
					if (blackPrefixes != null) {
						int length = blackPrefixes.size();
						for (int i = 0; i < length; i++) {
							String string = blackPrefixes.get(i);
							// Same prefix rule as SmsIntercept: entry 1380 is cut to 138 and
							// matches 13812345678, while the untrimmed entry is the blackList key.
							string = string.substring(0, string.length() - 1);
							if (string.length() > incomingNumber.length())
								continue;
							String s1 = incomingNumber.substring(0, string.length());
							if (string.equals(s1)) {
								BlackList bNum = blackList.get(blackPrefixes.get(i));
								if (bNum.isInterceptTel()) {
									callBlocked = true;
									endCall(telephonyManager);
									InterceptTel record = new InterceptTel();
									record.setNumber(incomingNumber);
									record.setReason(2);
									record.setTime(callStartTime);
									saveCallRecord(record);
									showNotification(incomingNumber);
									return;
								}
							}
						}
					}
				}
				return;
			case 2:
				if (blackNumbers.contains(incomingNumber)) {
					BlackList bNum = blackList.get(incomingNumber);
					if (bNum.isInterceptTel()) {
						callBlocked = true;
						endCall(telephonyManager);
						InterceptTel record = new InterceptTel();
						record.setNumber(incomingNumber);
						// Only mode 2's exact match stores the list name and notifies with the
						// stored number.
						record.setName(bNum.getName());
						record.setReason(2);
						record.setTime(callStartTime);
						saveCallRecord(record);
						showNotification(bNum.getNumber());
					}
				} else {
					if (blackPrefixes != null) {
						int length = blackPrefixes.size();
						for (int i = 0; i < length; i++) {
							String string = blackPrefixes.get(i);
							string = string.substring(0, string.length() - 1);
							if (string.length() > incomingNumber.length())
								continue;
							String s1 = incomingNumber.substring(0, string.length());
							if (string.equals(s1)) {
								BlackList bNum = blackList.get(blackPrefixes.get(i));
								if (bNum.isInterceptTel()) {
									callBlocked = true;
									endCall(telephonyManager);
									InterceptTel record = new InterceptTel();
									record.setNumber(incomingNumber);
									record.setReason(2);
									record.setTime(callStartTime);
									saveCallRecord(record);
									showNotification(incomingNumber);
									return;
								}
							}
						}
					}
				}
				return;
			case 3://只允许白名单电话
				if (whiteNumbers.contains(incomingNumber))
					return;
				// 判断白名单前缀
				if (whitePrefixes != null) {
					int length = whitePrefixes.size();
					for (int i = 0; i < length; i++) {
						String string = whitePrefixes.get(i);
						string = string.substring(0, string.length() - 1);
						if (string.length() > incomingNumber.length())
							continue;
						String s1 = incomingNumber.substring(0, string.length());
						if (string.equals(s1)) {
							return;
						}
					}
				}
				// Set before ending the call so the idle broadcast after the hang-up is not logged
				// as a short call.
				callBlocked = true;
				endCall(telephonyManager);
				InterceptTel record1 = new InterceptTel();
				record1.setNumber(incomingNumber);
				record1.setReason(3);
				record1.setTime(callStartTime);
				saveCallRecord(record1);
				showNotification(incomingNumber);				

				return;
			case 4://只允许联系人电话
				if (!contacts.contains(incomingNumber)) {
					callBlocked = true;
					endCall(telephonyManager);
					InterceptTel record2 = new InterceptTel();
					record2.setNumber(incomingNumber);
					record2.setReason(4);
					record2.setTime(callStartTime);
					saveCallRecord(record2);
					showNotification(incomingNumber);
				}

				return;
			}

			return;
		default:
			return;
		}
		callEndTime = System.currentTimeMillis();
		if (callBlocked) {
			callBlocked = false;
		} else {
			// Logs an unblocked call whose ringing-to-idle gap is under ten seconds: ringing at
			// 1000 and idle at 5000 gives 4000 and a reason 1 record. A gap of 12000, or an idle
			// with no earlier ringing (start 0), gives none.
			if (callEndTime - callStartTime > 0 && callEndTime - callStartTime < 10000) {
				
				InterceptTel record = new InterceptTel();
				record.setNumber(incomingNumber);
				record.setReason(1);
				record.setTime(callStartTime);
				saveCallRecord(record);
			}
		}

	}

	/**
	 * Ends the ringing call through the platform's TelecomManager. Any failure is only printed. The
	 * caller still sets callBlocked, saves the record and notifies, even if the call keeps
	 * ringing.
	 */
	private void endCall(TelephonyManager telephonyManager) {
		try {
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			telecomManager.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveCallRecord(InterceptTel record) {
		// Uses the context stored at the start of onReceive.
		new CallSaveTask(context).execute(record);
	}

	private void showNotification(String number) {
		PreferenceStore mPreferenceStore = new PreferenceStore(context);
		// The auto_notify preference, true when unset, decides whether a call notification is
		// shown at all.
		boolean autoNotify = mPreferenceStore.getBoolean("auto_notify", true);
		if(!autoNotify)
			return;
		Notification notification = new Notification(R.drawable.sienna_logo_48x48_01, number + context.getString(R.string.call_intercept_list_notification), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping starts MainActivity of this package as a launcher entry, with NEW_TASK and
		// RESET_TASK_IF_NEEDED.
		intent.setComponent(new ComponentName(this.context.getPackageName(), "com.zalvilio.mobilemanager.activity.MainActivity"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with the same intent means every call notification shares one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is shared with SmsIntercept, so call and SMS notifications replace each other.
		notificationManager.notify(0, notification);
	}
}
