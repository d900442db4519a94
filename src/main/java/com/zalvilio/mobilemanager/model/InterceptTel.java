/*
 * Serializable, mutable row for one phone-number entry with the same shape as InterceptSms, minus
 * the body, reported flag and system id.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 拦截的来电(也用于通讯录、通话记录的一行)
 */
public class InterceptTel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String number;
	private String name;
	private long time;
	private String attribution; // 归属地
	/**
	 * Defaults to 0 for rows built without setReason, such as contact or call-log rows.
	 */
	private int reason; // 拦截原因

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
}
