/*
 * Serializable, mutable whitelist entry of local id, number and name. This class only stores the
 * number; any matching against the trailing * prefix form happens elsewhere.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 白名单
 */
public class WhiteList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String number; // 号码, 末尾带*为号码前缀
	private String name;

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
}
