/*
 * Holds only a reference to the owning Service, set once in the constructor.
 */
package com.zalvilio.mobilemanager.service;

import android.app.Service;

/**
 * SafeService 持有的网络同步助手
 */
public class NetworkSyncHelper {
	final Service service;

	public NetworkSyncHelper(Service service) {
		this.service = service;
	}
}
