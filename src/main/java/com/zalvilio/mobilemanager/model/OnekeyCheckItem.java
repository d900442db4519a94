/*
 * Carries the session, process and process-instance ids of one one-key check run, exposed through
 * getters only.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 一键检测的流程(上一个接口返回)
 */
public class OnekeyCheckItem {

	private String sessionId;
	private String processId;
	private String processInstanceId;

	public String getSessionId() {
		return sessionId;
	}

	public String getProcessId() {
		return processId;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}
}
