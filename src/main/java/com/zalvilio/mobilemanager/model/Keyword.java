/*
 * Serializable pair of a local id and a block keyword, both mutable through plain accessors; no
 * trimming or case handling happens here.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 拦截关键字
 */
public class Keyword implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String word;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
