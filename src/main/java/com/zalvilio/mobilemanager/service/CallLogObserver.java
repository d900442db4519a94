/*
 * Content observer that stores the SafeService and Handler it is built with; it overrides no
 * change callback.
 */
package com.zalvilio.mobilemanager.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 通话记录的观察者(SafeService 注册于通话记录上)
 */
public class CallLogObserver extends ContentObserver {
	final SafeService service;

	public CallLogObserver(SafeService service, Handler handler) {
		super(handler);
		this.service = service;
	}
}
