/*
 * Screens each incoming SMS broadcast against lists that the owning code injects through the
 * setters. When a rule matches, it stops the broadcast from reaching receivers further down.
 * onReceive joins all PDU bodies into one text. For each PDU it then takes the sender, drops a
 * leading +86 and applies the rule set chosen by mode. Any interception aborts the broadcast,
 * saves an InterceptSms record through SmsSaveTask, posts a notification and returns, so one
 * broadcast yields at most one record.
 */
package com.zalvilio.mobilemanager.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.task.SmsSaveTask;
import com.zalvilio.mobilemanager.intercept.InterceptActivity;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SmsIntercept extends BroadcastReceiver {
	private Context context;
	private boolean enabled = true;
	/**
	 * Picks the rule set in onReceive: 1 checks the white lists, then the black lists, then fraud
	 * and ad keywords; 2 checks only the black lists; 3 lets through only white numbers and
	 * prefixes; 4 lets through only contacts. Any other value intercepts nothing.
	 */
	private int mode = 1;
	/**
	 * Keyed by exact number and also by raw prefix entry, because the prefix branches look up
	 * blackPrefixes entries here, so each such entry must also be a key.
	 */
	private HashMap<String, BlackList> blackList;
	private HashSet<String> blackNumbers;
	private HashSet<String> whiteNumbers;
	private HashSet<String> contacts;
	private List<String> fraudKeywords;
	private List<String> blackPrefixes;
	private List<String> whitePrefixes;
	private List<String> adKeywords;
	
	/**
	 * Sender of the PDU being checked; only read within the current onReceive call.
	 */
	private String currentNumber;
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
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

	public void setFraudKeywords(List<String> fraudKeywords) {
		this.fraudKeywords = fraudKeywords;
	}
	
	public void setBlackPrefixes(List<String> blackPrefixes) {
		this.blackPrefixes = blackPrefixes;
	}
	
	public void setWhitePrefixes(List<String> whitePrefixes) {
		this.whitePrefixes = whitePrefixes;
	}
	
	public void setAdKeywords(List<String> adKeywords) {
		this.adKeywords = adKeywords;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if(!enabled){
			return;
		}
		Object[] pdus = (Object[]) intent.getExtras().get("pdus"); // 从短信接受广播中获得身上携带的数据内容
		byte[][] pduByte = new byte[pdus.length][];
		for (int i = 0; i < pdus.length; i++) {
			pduByte[i] = (byte[]) pdus[i];
		}
		byte[][] pdu = new byte[pduByte.length][];
		int pduCount = pdu.length;
		SmsMessage[] msg = new SmsMessage[pduCount];
		// All parts are joined before any check, so a keyword split across parts still matches and
		// every record stores the full text.
		String messageBodies = "";
		for (int i = 0; i < pduCount; i++) {
			pdu[i] = pduByte[i];
			msg[i] = SmsMessage.createFromPdu(pdu[i]);
			messageBodies += msg[i].getMessageBody();
		}
		SmsMessage message;
		// Each PDU is checked in turn against the same joined text; later PDUs are reached only
		// when earlier ones passed.
		for (Object pdu2 : pdus) {
			message = SmsMessage.createFromPdu((byte[]) pdu2);
			currentNumber = message.getDisplayOriginatingAddress();
			if(!MethodUtil.judgeStringIsNotNull(currentNumber)){
				continue;
			}
			long currentTime = new Date().getTime();

			// Drops a leading +86, so +8613812345678 is compared as 13812345678 against the lists.
			if(currentNumber.substring(0, 3).equals("+86"))
				currentNumber = currentNumber.substring(3);
			BlackList blackNumber = new BlackList();
			blackNumber.setNumber(currentNumber);
			switch (mode) {
			case 1:
				// A white number ends the whole onReceive without aborting, so later PDUs are not
				// checked either.
				if(whiteNumbers.contains(currentNumber))
					return;
				//匹配白名单前缀
				if (whitePrefixes != null) {
					int length = whitePrefixes.size();
					for (int i = 0; i < length; i++) {
						String string = whitePrefixes.get(i);
						// Each prefix entry loses its last character before comparing: entry 1380
						// becomes 138, which matches 13812345678. Entries longer than the number
						// are skipped so substring stays in range.
						string = string.substring(0, string.length() - 1);
						if (string.length() > currentNumber.length())
							continue;
						String s1 = currentNumber.substring(0, string.length());
						if (string.equals(s1)) {
							return;
						}
					}
				}
				if (blackNumbers.contains(currentNumber)) {// 是黑名单
					BlackList bNum = blackList.get(currentNumber);
					// An exact black number without SMS interception falls through to the keyword
					// checks below instead of passing.
					if (bNum.isInterceptSms()) {
						this.abortBroadcast();
						InterceptSms record = new InterceptSms();
						record.setContent(messageBodies);
						record.setName(bNum.getName());
						record.setNumber(currentNumber);
						// Reason codes in this receiver: 1 fraud keyword, 2 black number or
						// prefix, 3 ad keyword, 4 not on the white lists, 5 not a contact.
						record.setReason(2);
						record.setTime(currentTime);
						saveSmsRecord(record);
						// Exact matches put the list name into the record and notify with the
						// stored number; prefix matches have no name and notify with the sender.
						showNotification(bNum.getNumber());
						return;
					}

				} else {// 不在黑名单
					if (blackPrefixes != null) {// 匹配黑名单前缀不为空
						int length = blackPrefixes.size();
						for (int i = 0; i < length; i++) {
							String string = blackPrefixes.get(i);
							string = string.substring(0, string.length() - 1);
							if (string.length() > currentNumber.length())
								continue;
							String s1 = currentNumber.substring(0, string.length());
							if (string.equals(s1)) {
								// The lookup uses the untrimmed entry, so 1380, not 138, must be
								// the key in blackList.
								BlackList bNum = blackList.get(blackPrefixes.get(i));
								if (bNum.isInterceptSms()) {
									this.abortBroadcast();
									InterceptSms record = new InterceptSms();
									record.setContent(messageBodies);
									record.setNumber(currentNumber);
									record.setReason(2);
									record.setTime(currentTime);
									saveSmsRecord(record);
									showNotification(currentNumber);
									return;
								}
							}
						}
					}
				}
				// 匹配关键字
				String m = messageBodies.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5]+", "");// 这是正则表达式
				// Fraud keywords are tried before ad keywords, so a text containing both is stored
				// with reason 1.
				for (int i = 0; i < fraudKeywords.size(); i++) {//诈骗关键字
					if (m.contains(fraudKeywords.get(i))) {
						this.abortBroadcast();
						InterceptSms record = new InterceptSms();
						record.setContent(messageBodies);
						record.setNumber(currentNumber);
						record.setReason(1);
						record.setTime(currentTime);
						saveSmsRecord(record);
						showNotification(currentNumber);
						return;
					}
				}
				for(int i = 0; i < adKeywords.size(); i++){//广告关键字
					if(m.contains(adKeywords.get(i))){
						this.abortBroadcast();
						InterceptSms record = new InterceptSms();
						record.setContent(messageBodies);
						record.setNumber(currentNumber);
						record.setReason(3);
						record.setTime(currentTime);
						saveSmsRecord(record);
						showNotification(currentNumber);
						return;
					}
				}
				break;
			case 2:
				// Unlike mode 1, no white list is consulted and no keyword check follows.
				if (blackNumbers.contains(currentNumber)) {// 是黑名单
					BlackList bNum = blackList.get(currentNumber);
					if (bNum.isInterceptSms()) {
						this.abortBroadcast();
						InterceptSms record = new InterceptSms();
						record.setContent(messageBodies);
						record.setName(bNum.getName());
						record.setNumber(currentNumber);
						record.setReason(2);
						record.setTime(currentTime);
						saveSmsRecord(record);
						showNotification(bNum.getNumber());
						return;
					}
				} else {// 不在黑名单
					if (blackPrefixes != null) {
						int length = blackPrefixes.size();
						for (int i = 0; i < length; i++) {
							String string = blackPrefixes.get(i);
							string = string.substring(0, string.length() - 1);
							if (string.length() > currentNumber.length())
								continue;
							String s1 = currentNumber.substring(0, string.length());
							if (string.equals(s1)) {
								BlackList bNum = blackList.get(blackPrefixes.get(i));
								if (bNum.isInterceptSms()) {
									this.abortBroadcast();
									InterceptSms record = new InterceptSms();
									record.setContent(messageBodies);
									record.setNumber(currentNumber);
									record.setReason(2);
									record.setTime(currentTime);
									saveSmsRecord(record);
									showNotification(currentNumber);
									return;
								}
							}
						}
					}
				}
				break;
				
			case 3:
				// A white number only breaks out of the switch, so the next PDU is still checked,
				// while a white prefix returns at once.
				if(whiteNumbers.contains(currentNumber))
					break;

				//匹配白名单前缀
				if (whitePrefixes != null) {
					int length = whitePrefixes.size();
					for (int i = 0; i < length; i++) {
						String string = whitePrefixes.get(i);
						string = string.substring(0, string.length() - 1);
						if (string.length() > currentNumber.length())
							continue;
						String s1 = currentNumber.substring(0, string.length());
						if (string.equals(s1)) {
							return;
						}
					}
				}
				//不在白名单或白名单前缀名单里面，直接拦截
				this.abortBroadcast();
				InterceptSms record = new InterceptSms();
				record.setContent(messageBodies);
				record.setNumber(currentNumber);
				record.setReason(4);
				record.setTime(currentTime);
				saveSmsRecord(record);
				showNotification(currentNumber);
				return;
			case 4:
				// Exact string match against contacts, after the +86 strip.
				if (!contacts.contains(currentNumber)) {
					this.abortBroadcast();
					InterceptSms record1 = new InterceptSms();
					record1.setContent(messageBodies);
					record1.setNumber(currentNumber);
					record1.setReason(5);
					record1.setTime(currentTime);
					saveSmsRecord(record1);
					showNotification(currentNumber);
					return;
				}
				break;
			}

		}
	}
	private void saveSmsRecord(InterceptSms record) {
		// Uses the context stored at the start of onReceive, so it is only valid after that
		// assignment.
		new SmsSaveTask(context).execute(record);
	}
	private void showNotification(String number) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.sienna_logo_48x48_01, number + context.getString(R.string.sms_intercept_list_notification), System.currentTimeMillis());
        Intent openintent = new Intent(context, InterceptActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
        // activities above an existing InterceptActivity.
        openintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openintent.setClass(context, InterceptActivity.class);
        // Using the current time as the request code gives each notification its own
        // PendingIntent.
        n.contentIntent = PendingIntent.getActivity(context,(int)System.currentTimeMillis(),openintent,PendingIntent.FLAG_IMMUTABLE);            
        
        n.when = System.currentTimeMillis();
        n.flags =Notification.FLAG_AUTO_CANCEL;
        n.defaults =Notification.DEFAULT_SOUND;
        // Id 0 makes each interception replace the previous notification, including one from
        // TelephoneIntercept, which also uses id 0.
        nm.notify(0, n);
	}
}
