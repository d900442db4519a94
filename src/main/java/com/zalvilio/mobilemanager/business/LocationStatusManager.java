/*
 * Returns 1 when either MapUtils check passes and 0 otherwise; the network check runs only when
 * GPS is reported unavailable.
 */
package com.zalvilio.mobilemanager.business;

import android.content.Context;

import com.zalvilio.mobilemanager.roam.MapUtils;

/**
 * 定位服务的状态: 1 为 GPS 或网络定位已打开, 0 为都未打开
 */
public class LocationStatusManager {
	private final Context context;

	public LocationStatusManager(Context context) {
		this.context = context;
	}

	public int getStatus() {
		return MapUtils.isGPSProviderAvaliable(context) || MapUtils.isWIFIProviderAvaliable(context) ? 1 : 0;
	}
}
