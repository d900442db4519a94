/*
 * Holds one suggestion record: a code, the suggestion text and its time. All three are kept as
 * unparsed strings, and each field is null until its setter is called.
 */
package com.zalvilio.mobilemanager.model;

public class SuggestionList {
	private String code;
	private String suggestion;
	private String suggestionTime;
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
	public String getSuggestion() {
		return suggestion;
	}
	public void setSuggestionTime(String suggestionTime) {
		this.suggestionTime = suggestionTime;
	}
	public String getSuggestionTime() {
		return suggestionTime;
	}
	
}
