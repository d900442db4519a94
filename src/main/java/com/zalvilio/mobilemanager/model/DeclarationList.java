package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 申告记录
 */
public class DeclarationList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private int flag; // 1 信号强度申告, 2 其他申告, 3 3G测速申告
	private String time;
	private int result; // 2 已处理

	public int getId() {
		return id;
	}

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
