/*
 * Serializable, mutable description of an available client version: version text, download
 * address, change notes, release time, a forced-update flag and an integer new-version marker.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 新版本信息(版本查询回复)
 */
public class UpdateClientModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Version is text, so any ordering between versions is left to the caller.
	 */
	private String version;
	private String url; // 下载地址
	private String updateDesc; // 更新说明
	private String updateTime;
	private boolean mustUpdate; // 是否强制更新
	/**
	 * An int rather than a boolean; this class only stores it.
	 */
	private int hasNewVersion;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(boolean mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public void setHasNewVersion(int hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}
}
