/*
 * Immutable serializable pair of passport code and token, set once through the constructor and
 * read only through getters.
 */
package com.v2.model;

import java.io.Serializable;

/**
 * 登录用户的凭证, 关联和解除宽带账号时使用(保存在 bindAccountUser 中)
 */
public class BindAccountUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String passportCode;
	private String token;

	public BindAccountUser(String passportCode, String token) {
		this.passportCode = passportCode;
		this.token = token;
	}

	public String getPassportCode() {
		return passportCode;
	}

	public String getToken() {
		return token;
	}
}
