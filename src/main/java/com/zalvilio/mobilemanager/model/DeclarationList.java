/*
 * Mutable record of one complaint entry with plain accessors; flag and result are bare integer
 * codes, and the class does no mapping of them.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 一条申告记录(申报说明表中的一行)
 */
public class DeclarationList {

	private int id;
	private String title;
	private int flag; // 1 信号强度, 2 其他, 3 3G测速
	/**
	 * Time is kept as text exactly as supplied; no parsing or format check happens here.
	 */
	private String time;
	private int result; // 2 为已处理

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
