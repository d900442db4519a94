/*
 * Holds one row of an operation log: when it happened, its target, its operation type code, and
 * whether the row is a date heading rather than an entry.
 */
package com.zalvilio.mobilemanager.model;

public class OperateLog {
	private String operateTime;
	private String operateDest;
	// 操作类型(1、6 为开启, 2、5 为关闭)
	private String optyType;
	// 是否为日期标题行
	private boolean title;
	public OperateLog() {}
	
	/**
	 * Leaves optyType null and title false, so rows built here count as entries, not date
	 * headings, until set otherwise.
	 */
	public OperateLog(String operateTime, String operateDest) {
		super();
		this.operateTime = operateTime;
		this.operateDest = operateDest;
	}

	public String getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
	public String getOperateDest() {
		return operateDest;
	}
	public void setOperateDest(String operateDest) {
		this.operateDest = operateDest;
	}
	
	public String getOptyType() {
		return optyType;
	}
	public void setOptyType(String optyType) {
		this.optyType = optyType;
	}
	public boolean isTitle() {
		return title;
	}
	public void setTitle(boolean title) {
		this.title = title;
	}
}
