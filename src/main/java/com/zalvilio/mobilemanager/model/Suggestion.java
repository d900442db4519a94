/*
 * Read-only feedback entry: the submitted text, its submission date as text and the
 * SuggestionDetail replies, where the list is null if unset.
 */
package com.zalvilio.mobilemanager.model;

import java.util.List;

/**
 * 一条意见反馈及其回复
 */
public class Suggestion {

	private String suggestion; // 反馈内容
	private String registerDate; // 提交时间
	private List<SuggestionDetail> details; // 回复

	public String getSuggestion() {
		return suggestion;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public List<SuggestionDetail> getDetails() {
		return details;
	}
}
