/*
 * Describes one broadband entry: broadband and iTV accounts, access number, status code, address,
 * product spec id, area code, a title flag and an iTV session id.
 * UserInfo.getCurrentBrandAccountItem builds one by copying account, access number, status and
 * area code from a BrandAccount, and leaves the other fields unset. Every field starts as null or
 * false.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class BrandAccountItem implements Serializable{
	
	private String bandAccount;//  宽带账号
	private String itvAccount;//  IPTV账号
	private String accessNumber;//  接入号
	private String status;//  1缺省宽带使用，2首选宽带,3备用宽带,4以前使用的宽带
	private String address;
	private String prodSpecId;	
	private String areaCode;
	private boolean isTitle;
	private String sessionId;//  iTV 会话
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBandAccount() {
		return bandAccount;
	}
	public void setBandAccount(String bandAccount) {
		this.bandAccount = bandAccount;
	}
	public String getItvAccount() {
		return itvAccount;
	}
	public void setItvAccount(String itvAccount) {
		this.itvAccount = itvAccount;
	}
	public String getAccessNumber() {
		return accessNumber;
	}
	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public boolean isTitle() {
		return isTitle;
	}
	/**
	 * The setTitle/isTitle pair follows the JavaBean boolean naming rules, so bean tools see a
	 * property called title even though the field is named isTitle.
	 */
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}
	public String getProdSpecId() {
		return prodSpecId;
	}
	public void setProdSpecId(String prodSpecId) {
		this.prodSpecId = prodSpecId;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getAreaCode() {
		return areaCode;
	}
	

	public String getSessionId() {
		return sessionId;
	}
}
