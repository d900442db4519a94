/*
 * Groups a call method and a send method into one usage description. Both fields are null until
 * set.
 */
package com.zalvilio.mobilemanager.model;

public class UseMethod {
	private CallMethod callMethod;
	private SendMethod sendMethod;
	public UseMethod() {
		
	}
	public CallMethod getCallMethod() {
		return callMethod;
	}
	public void setCallMethod(CallMethod callMethod) {
		this.callMethod = callMethod;
	}
	public SendMethod getSendMethod() {
		return sendMethod;
	}
	public void setSendMethod(SendMethod sendMethod) {
		this.sendMethod = sendMethod;
	}
	
	
}
