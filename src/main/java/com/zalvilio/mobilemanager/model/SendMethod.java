/*
 * Carries two send-method descriptions, other and mainland, as plain strings with no parsing or
 * validation.
 */
package com.zalvilio.mobilemanager.model;

public class SendMethod {
	private String sendOther;
	private String sendMainland;
	public String getSendOther() {
		return sendOther;
	}
	public void setSendOther(String sendOther) {
		this.sendOther = sendOther;
	}
	public String getSendMainland() {
		return sendMainland;
	}
	public void setSendMainland(String sendMainland) {
		this.sendMainland = sendMainland;
	}
	
}
