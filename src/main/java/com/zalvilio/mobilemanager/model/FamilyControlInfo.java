/*
 * Read-only view of the parental-control reply: account, permission status, online state, login
 * time and hours, the ControlModeItem modes and a switching tip.
 */
package com.zalvilio.mobilemanager.model;

import java.util.List;

/**
 * 家长控制信息(family_ctrl.json 的回复)
 */
public class FamilyControlInfo {

	/**
	 * Kept as a string, so callers compare it as text, not as a number.
	 */
	private String brandStus; // 2 为无权限
	private String funcDest; // 功能说明
	private String brandAccount;
	private int onlineStatus; // 1 在线, -1 离线
	private String loginTime;
	private String onlineTime; // 在线时长(小时)
	/**
	 * No default list is created, so this stays null when nothing fills it.
	 */
	private List<ControlModeItem> setModels;
	private String tips; // 切换模式的提示

	public String getBrandStus() {
		return brandStus;
	}

	public String getFuncDest() {
		return funcDest;
	}

	public String getBrandAccount() {
		return brandAccount;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getOnlineTime() {
		return onlineTime;
	}

	public List<ControlModeItem> getSetModels() {
		return setModels;
	}

	public String getTips() {
		return tips;
	}
}
