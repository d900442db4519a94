/*
 * Mutable pair of a slot label and its time-range text; the value is stored as given, so the
 * HH:mm-HH:mm shape is not enforced here.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 家长控制模式的一个上网时段: 名称(时段 n)与时间(HH:mm-HH:mm)
 */
public class ModelTime {

	private String timeName;
	private String timeValue;

	public String getTimeName() {
		return timeName;
	}

	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}

	public String getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(String timeValue) {
		this.timeValue = timeValue;
	}
}
