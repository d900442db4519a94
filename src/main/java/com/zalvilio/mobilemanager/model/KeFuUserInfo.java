/*
 * Holds customer service session data for one user and refreshes it from JSON through asynLogin or
 * asynStart. Each parser overwrites only the keys it reads and uses defaults for missing ones, so
 * the values left after both have run depend on which ran last.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服用户信息的实体类
 *
 */
public class KeFuUserInfo implements Serializable {

	// 成员
	private String mobile = ""; // 用户手机号码
	/**
	 * Starts at 1, but both parsers put 0 here when the JSON lacks isLogin.
	 */
	private int isLogin = 1; // 是否登录0:没有登录、1：已经登录
	private String appId = "APP_ID_PLACEHOLDER"; // 服务号
	private String version = "1.0.0"; // 版本号
	private String token = ""; // 用户ID
	private String keyword = ""; // 问题关键字
	private int loginType = 1; // 判断是异步请求还是同步请求

	public void KeFuUserInfo() {
	}

	/** 异步请求，解析json字符串 */
	public void asynLogin(String json) {
		try {
			// If the text is not valid JSON, this constructor throws before any field is assigned,
			// here and in asynStart, so the object keeps its previous values.
			JSONObject re = new JSONObject(json);

			// Replaces mobile, isLogin, appId, version, token and keyword but leaves loginType as
			// it was; for example, {} clears every string to "" and sets isLogin to 0.
			mobile = re.optString("mobile", "");
			isLogin = re.optInt("isLogin", 0);
			appId = re.optString("appId", "");
			version = re.optString("version", "");
			token = re.optString("token", "");
			keyword = re.optString("keyword", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 同步请求，解析json字符串 */
	public void asynStart(String json) {
		try {
			JSONObject re = new JSONObject(json);
			mobile = re.optString("mobile", "");
			token = re.optString("token", "");
			// Only this parser reads loginType, with a default of 1, and it leaves version and
			// keyword untouched.
			loginType = re.optInt("loginType", 1);
			isLogin = re.optInt("isLogin", 0);
			appId = re.optString("appId", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

}
