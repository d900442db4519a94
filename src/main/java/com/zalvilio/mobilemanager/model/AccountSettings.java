/*
 * Read-only here: no constructor or setter assigns devid.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 家长控制所控制的终端
 */
public class AccountSettings {

	private String devid; // 终端编号

	public String getDevid() {
		return devid;
	}
}
