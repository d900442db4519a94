/*
 * Keeps the given Service in a package-visible field and holds no other state.
 */
package com.zalvilio.mobilemanager.service;

import android.app.Service;

/**
 * SafeService 持有的服务状态监视
 */
public class ServiceStateMonitor {
	final Service service;

	public ServiceStateMonitor(Service service) {
		this.service = service;
	}
}
