/*
 * Serializable holder for one diagnosis item's name, result text and state, with plain accessors
 * and no checks.
 */
package com.zalvilio.peace.mobilemanager.entity;

import java.io.Serializable;

/**
 * 诊断记录中的一项
 */
public class DetecteItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String result;
	/**
	 * Stored as given; no range is enforced here.
	 */
	private int state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
