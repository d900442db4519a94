/*
 * Serializable record of one blocked number, with separate switches for intercepting texts and
 * calls.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 黑名单
 */
public class BlackList implements Serializable {

	/**
	 * Changing this value makes BlackList objects serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String number; // 号码, 末尾带*为号码前缀
	private String name;
	/**
	 * The two switches are independent, so an entry can block texts, calls, both or neither.
	 */
	private boolean interceptSms; // 拦截短信
	private boolean interceptTel; // 拦截电话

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

	public boolean isInterceptSms() {
		return interceptSms;
	}

	public void setInterceptSms(boolean interceptSms) {
		this.interceptSms = interceptSms;
	}

	public boolean isInterceptTel() {
		return interceptTel;
	}

	public void setInterceptTel(boolean interceptTel) {
		this.interceptTel = interceptTel;
	}
}
