/*
 * Serializable snapshot of a home gateway: identity, software version, address, routing, ports and
 * wireless details. Every field except the online status is read-only, so that status is the one
 * value a caller can update in place.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 家庭网关信息(网关查询回复)
 */
public class GateWayInfo implements Serializable {

	/**
	 * A fixed serial version keeps serialized snapshots readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String brandAccount; // 宽带账号
	private String devSN; // 序列号
	private String devVendor; // 厂商
	private String devModel; // 型号
	private String devSoftwareversion; // 软件版本
	private String devMac;
	private String frameip; // 网关IP
	private String isRouteDesc; // 路由方式
	/**
	 * The setter accepts any text; no check against the noted values happens here.
	 */
	private String devOnlineStus; // 在线状态, 0 为在线
	private String hasWifi; // 是否有无线, 1 为有
	/**
	 * The port counts are strings, not ints, so any arithmetic on them needs parsing by the
	 * caller.
	 */
	private String netPortNum; // 网口数
	private String voicePortNum; // 语音口数
	private String ssidName; // 无线名称
	private String wifiPower; // 无线功率
	/**
	 * Unlike most fields these two are ints, which default to 0 when never filled.
	 */
	private int wifiDevNum; // 无线终端数
	private int wifiStatus; // 无线开关状态

	public String getBrandAccount() {
		return brandAccount;
	}

	public String getDevSN() {
		return devSN;
	}

	public String getDevVendor() {
		return devVendor;
	}

	public String getDevModel() {
		return devModel;
	}

	public String getDevSoftwareversion() {
		return devSoftwareversion;
	}

	public String getDevMac() {
		return devMac;
	}

	public String getFrameip() {
		return frameip;
	}

	public String getIsRouteDesc() {
		return isRouteDesc;
	}

	public String getDevOnlineStus() {
		return devOnlineStus;
	}

	public void setDevOnlineStus(String devOnlineStus) {
		this.devOnlineStus = devOnlineStus;
	}

	public String getHasWifi() {
		return hasWifi;
	}

	public String getNetPortNum() {
		return netPortNum;
	}

	public String getVoicePortNum() {
		return voicePortNum;
	}

	public String getSsidName() {
		return ssidName;
	}

	public String getWifiPower() {
		return wifiPower;
	}

	public int getWifiDevNum() {
		return wifiDevNum;
	}

	public int getWifiStatus() {
		return wifiStatus;
	}
}
