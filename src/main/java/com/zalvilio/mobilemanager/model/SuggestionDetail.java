/*
 * Read-only holder for the text of a single reply to a feedback entry.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 意见反馈的一条回复
 */
public class SuggestionDetail {

	private String suggest; // 回复内容

	public String getSuggest() {
		return suggest;
	}
}
