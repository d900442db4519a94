/*
 * Reloads SafeService's contact numbers on every change notification, ignoring selfChange; the
 * callback runs on the given Handler's thread.
 */
package com.zalvilio.mobilemanager.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 联系人变化时, 让 SafeService 重新读取联系人号码(模式4只放行联系人)
 */
public class ContactObserver extends ContentObserver {
	private final SafeService service;

	public ContactObserver(SafeService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		service.loadContactNumbers();
	}
}
