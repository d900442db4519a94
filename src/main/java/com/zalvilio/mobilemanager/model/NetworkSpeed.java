/*
 * Read-only result of one speed test: network type, upload and download speeds, test time as text
 * and the coordinates where the test ran.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 一次测速结果
 */
public class NetworkSpeed {

	private String networkType;
	/**
	 * Speeds are doubles, and this class fixes no unit for them.
	 */
	private double upSpeed;
	private double downSpeed;
	private String testTime;
	private double longitude;
	private double dimensions; // 纬度

	public String getNetworkType() {
		return networkType;
	}

	public double getUpSpeed() {
		return upSpeed;
	}

	public double getDownSpeed() {
		return downSpeed;
	}

	public String getTestTime() {
		return testTime;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getDimensions() {
		return dimensions;
	}
}
