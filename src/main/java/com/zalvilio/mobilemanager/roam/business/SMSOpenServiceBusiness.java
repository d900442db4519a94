/*
 * Sends one SMS command with no sent or delivery callbacks, so the success toast means only that
 * SmsManager accepted the call. Any exception it throws, such as one for an empty number or text,
 * shows the failure toast instead.
 */
package com.zalvilio.mobilemanager.roam.business;

import android.content.Context;
import android.telephony.SmsManager;
import android.widget.Toast;

/**
 * 以短信开通漫游业务: 把指令发到业务号码, 并提示是否已发出.
 */
public class SMSOpenServiceBusiness {
	private final Context ctx;

	public SMSOpenServiceBusiness(Context ctx) {
		this.ctx = ctx;
	}

	public void initPISend(String number, String text) {
		try {
			SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
			Toast.makeText(ctx, "短信已发送", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(ctx, "短信发送失败", Toast.LENGTH_SHORT).show();
		}
	}
}
