/*
 * Runnable wrapper so that loadContactNumbers can run on whatever thread or executor is given this
 * task.
 */
package com.zalvilio.mobilemanager.service;

/**
 * 服务启动时在后台读取联系人号码
 */
public class ContactSyncTask implements Runnable {
	private final SafeService service;

	public ContactSyncTask(SafeService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.loadContactNumbers();
	}
}
