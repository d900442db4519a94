/*
 * Serializable, read-only broadband online state: an integer status flag and the last login time
 * as text, with no setters.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 宽带在线状态
 */
public class OnlineStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int onlineStatus; // 1 为在线
	private String loginTime; // 最近上线时间

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public String getLoginTime() {
		return loginTime;
	}
}
