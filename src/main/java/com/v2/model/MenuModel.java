/*
 * Serializable menu entry holding the id, name, code, request address, corner flag, parameter
 * level, brand account requirement and point values.
 */
package com.v2.model;

import java.io.Serializable;

/**
 * 菜单实体类
 *
 */
public class MenuModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored serialized menus readable as long as it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** 菜单的inde,作为唯一标识 */
	private String menuId;

	/** 菜单名称 */
	private String menuName;

	/** 菜单名称 */
	public String getMenuName() {
		return menuName;
	}

	/** 菜单名称 */
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	private int menuCode;

	public int getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(int menuCode) {
		this.menuCode = menuCode;
	}

	/** 子菜单名称(用来判断) */
	private String subMenuName;

	/** 子菜单名称(用来判断) */
	public String getSubMenuName() {
		return subMenuName;
	}

	/** 菜单请求地址 */
	private String address;

	/** 菜单请求地址 */
	public String getAddress() {
		return address;
	}

	/** 菜单请求地址 */
	public void setAddress(String address) {
		this.address = address;
	}

	/** 是否显示Corner 1=显示 0=不显示 */
	private int hasCorner;

	/** 是否显示Corner 1=显示 0=不显示 */
	public int getHasCorner() {
		return hasCorner;
	}

	/** 请求需要参数 1=基本参数，2=基本参数+手机号或用户编码，3=需要登录 */
	private int needLogin;

	/** 请求需要参数 1=基本参数，2=基本参数+手机号或用户编码，3=需要登录 */
	public int getNeedLogin() {
		return needLogin;
	}

	/** 请求需要参数 1=基本参数，2=基本参数+手机号或用户编码，3=需要登录 */
	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	private int needBrandAccount;

	public int getNeedBrandAccount() {
		return needBrandAccount;
	}

	public void setNeedBrandAccount(int needBrandAccount) {
		this.needBrandAccount = needBrandAccount;
	}

	private int cPoint;
	private int pPoint;

	public int getcPoint() {
		return cPoint;
	}

	public void setcPoint(int cPoint) {
		this.cPoint = cPoint;
	}

	public int getpPoint() {
		return pPoint;
	}

	public void setpPoint(int pPoint) {
		this.pPoint = pPoint;
	}
	
	/**
	 * These two have setters but no getters, and menuId has no accessors at all.
	 */
	private int pPoint2;
	private int cPoint2;
	

	public void setpPoint2(int pPoint2) {
		this.pPoint2 = pPoint2;
	}

	public void setcPoint2(int cPoint2) {
		this.cPoint2 = cPoint2;
	}
}
