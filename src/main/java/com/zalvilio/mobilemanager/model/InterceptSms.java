/*
 * Serializable, mutable record of one blocked text message, with local id, sender, time, body,
 * location, block reason, reported flag and a link to the system store row. Accessors only store
 * and return values; nothing here reads or writes either store.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 拦截的短信
 */
public class InterceptSms implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String number;
	private String name;
	/**
	 * A long whose unit is whatever the caller stores; nothing here converts it.
	 */
	private long time;
	private String content;
	private String attribution; // 归属地
	private int reason; // 拦截原因
	private boolean isReported; // 已举报
	/**
	 * Kept as a string even though it names a row id, so lookups pass it as text.
	 */
	private String systemId; // 系统短信库中的 _id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttribution() {
		return attribution;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	/**
	 * The accessor is named getIsReported rather than isReported, so name-based property mapping
	 * sees it under that form.
	 */
	public boolean getIsReported() {
		return isReported;
	}

	public void setIsReported(boolean isReported) {
		this.isReported = isReported;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
}
