/*
 * Serializable record of one bound broadband account as the login reply lists it. Twelve text
 * fields hold the reply's values. Only status, netAccount, prodSpecId, areaCode, accessNumber and
 * address have getters; the other fields can only be set.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 绑定的宽带账号(登录回复 brandAccounts 中的一项)
 */
public class BrandAccount implements Serializable {

	/**
	 * Changing it makes BrandAccount objects serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String proId; // 产品ID
	private String status; // 状态
	private String lackMoney; // 欠费
	private String netAccount; // 宽带账号
	private String name; // 名称
	private String prodSpecId; // 产品规格(9 为宽带)
	private String areaCode; // 区号
	private String roleName; // 角色
	private String accessNumber; // 接入号
	private String areaId; // 地区ID
	private String bandwidth; // 带宽
	private String address; // 装机地址

	public void setProId(String proId) {
		this.proId = proId;
	}

	/**
	 * Status is kept as text exactly as the reply gives it; no codes are checked here.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLackMoney(String lackMoney) {
		this.lackMoney = lackMoney;
	}

	public String getNetAccount() {
		return netAccount;
	}

	public void setNetAccount(String netAccount) {
		this.netAccount = netAccount;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the raw text, so a comparison with 9 has to use the string "9".
	 */
	public String getProdSpecId() {
		return prodSpecId;
	}

	public void setProdSpecId(String prodSpecId) {
		this.prodSpecId = prodSpecId;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getAccessNumber() {
		return accessNumber;
	}

	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
