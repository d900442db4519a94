/*
 * Carries the inputs of one login attempt: either a phone account with password and verification
 * code, or QQ or Weibo tokens, together with a device uuid, a channel and an old-user flag. Fields
 * are package-private and are mostly filled through setters. Only loginType, qqOpenid, weiboUid,
 * password and oldNeed can be read back through getters. The class is Serializable with a fixed
 * serialVersionUID.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class AuthModel implements Serializable{

	private static final long serialVersionUID = 1L;
	String uuid;
	String loginType;//0为号码登录 其余为第三方登录
	String qqOpenid;//QQOpenid
	String qqAccessToken;//qqAccessToken
	String weiboToken;//微博token
	String weiboUid;//微博Uid
	String account;//登录
	String password;
	String randCode;//验证码
	/**
	 * Stored as an int rather than a boolean; it stays 0 until setOldNeed is called.
	 */
	int oldNeed;//是否是老用户
	String uid;//电信ID
	String channel;//渠道
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public String getQqOpenid() {
		return qqOpenid;
	}
	public void setQqOpenid(String qqOpenid) {
		this.qqOpenid = qqOpenid;
	}
	public void setQqAccessToken(String qqAccessToken) {
		this.qqAccessToken = qqAccessToken;
	}
	public void setWeiboToken(String weiboToken) {
		this.weiboToken = weiboToken;
	}
	public String getWeiboUid() {
		return weiboUid;
	}
	public void setWeiboUid(String weiboUid) {
		this.weiboUid = weiboUid;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setRandCode(String randCode) {
		this.randCode = randCode;
	}
	
	public int getOldNeed() {
		return oldNeed;
	}
	public void setOldNeed(int oldNeed) {
		this.oldNeed = oldNeed;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	
}
