/*
 * Serializable first-level node for one broadband account. It holds the customer's access number,
 * net account, name, role, address and product spec, plus the Debug_Child_Entity nodes shown under
 * it. Children are added one at a time through addDebugChild or replaced as a whole through
 * setDebugChildList.
 */
package com.zalvilio.peace.mobilemanager.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Debug_Group_Entity implements Serializable{

	private String accessNumber;

	private String proId;

	private String prodSpecId;

	
	/**
	 * @param prodSpecId the prodSpecId to set
	 */
	public void setProdSpecId(String prodSpecId) {
		this.prodSpecId = prodSpecId;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getAccessNumber() {
		return accessNumber;
	}

	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}

	
	/**
	 * Unlike the other text fields, address has no default and stays null until it is set.
	 */
	private String address;// 用户地址
	private String areaCode = "";
	private String netAccount = "";// 账号
	private String name = "";// 名字
	private String roleName = "";// 角色名字

	/**
	 * Null until the first addDebugChild or setDebugChildList call; getDebugChildList hands out
	 * this same list, so callers must handle null, and any edits they make change this group.
	 */
	private List<Debug_Child_Entity> debug_Child_List = null;

	/**
	 * Stays "1" when it is never set.
	 */
	private String prodSpec = "1";

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getNetAccount() {
		return netAccount;
	}

	public void setNetAccount(String netAccount) {
		this.netAccount = netAccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Debug_Child_Entity> getDebugChildList() {
		return debug_Child_List;
	}

	public void setDebugChildList(List<Debug_Child_Entity> debugChildList) {
		this.debug_Child_List = debugChildList;
	}

	public void addDebugChild(Debug_Child_Entity child) {
		// The list is created on first add, so a group that never gets a child keeps a null list.
		if (debug_Child_List == null) {
			debug_Child_List = new ArrayList<Debug_Child_Entity>();
		}
		this.debug_Child_List.add(child);
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * @return the prodSpec
	 */
	public String getProdSpec() {
		return prodSpec;
	}

	/**
	 * @param prodSpec
	 *            the prodSpec to set
	 */
	public void setProdSpec(String prodSpec) {
		this.prodSpec = prodSpec;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}

}
