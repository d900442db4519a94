/*
 * Serializable holder of a broadband account, area code and access number, which offers getters
 * only.
 */
package com.v2.model;

import java.io.Serializable;

/**
 * 查询到的宽带产品
 */
public class UserProduction implements Serializable {
	private static final long serialVersionUID = 1L;

	private String account;// 宽带账号
	private String areaCode;// 区号
	private String accessNumber;// 接入号

	public String getAccount() {
		return account;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getAccessNumber() {
		return accessNumber;
	}
}
