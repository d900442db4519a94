/*
 * Serializable drawer item with title, request path, images, login and account requirements, a
 * menu code and four point values.
 */
package com.v2.model;

import java.io.Serializable;

/**
 * 抽屉中模块的东西
 *
 */
public class ServiceMallModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private String  mallId;//主键
	private String  title;//标题
	private String address;//请求路径
	/**
	 * image, imageAddress, needLogin and needBrandAccount have getters only, and mallId has no
	 * accessor, so they keep their deserialized or default values.
	 */
	private String  image;//图片
	private String  imageAddress;//原始图片地址
	private int needLogin;//是否需要登录 1=基本参数，2=基本参数+手机号或用户编码，3=需要登录
	private int menuCode;//菜单标识
	/**
	 * Its 1 to 3 levels match the scale of needLogin, with the account in place of the phone
	 * number or user code.
	 */
	private int needBrandAccount;//是否需要帐号登录 1=基本参数，2=基本参数+帐号，3=需要帐号登录
	private int  cPoint;//固网上行
	private int  pPoint;//移动上行
	private int  cPoint2;//固网下行
	private int  pPoint2;//移动下行
	
	public int getMenuCode() {
		return menuCode;
	}
	public void setMenuCode(int menuCode) {
		this.menuCode = menuCode;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getImage() {
		return image;
	}
	public String getImageAddress() {
		return imageAddress;
	}
	public int getNeedLogin() {
		return needLogin;
	}
	public int getNeedBrandAccount() {
		return needBrandAccount;
	}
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
	public int getcPoint2() {
		return cPoint2;
	}
	public void setcPoint2(int cPoint2) {
		this.cPoint2 = cPoint2;
	}
	public int getpPoint2() {
		return pPoint2;
	}
	public void setpPoint2(int pPoint2) {
		this.pPoint2 = pPoint2;
	}
}
