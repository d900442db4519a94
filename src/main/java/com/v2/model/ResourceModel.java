/*
 * Serializable record of a drawer resource; only version and address have getters, and the other
 * fields have no accessors.
 */
package com.v2.model;

import java.io.Serializable;

/**
 * 抽屉中模块的东西资源
 *
 */
public class ResourceModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private String  resourceId;//主键
	private String  version;//资源版本号
	private String  address;//资源地址
	private String  updateTime;//资源更新时间
	private String  updateDesc;//资源更新描述
	public String getVersion() {
		return version;
	}
	public String getAddress() {
		return address;
	}
}
