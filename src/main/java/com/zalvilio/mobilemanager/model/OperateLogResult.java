/*
 * Wraps the reply's list of operation log entries; the getter returns the list as stored, or null
 * if never filled.
 */
package com.zalvilio.mobilemanager.model;

import java.util.List;

/**
 * 开关、家长控制等操作记录的回复
 */
public class OperateLogResult {

	private List<OperateLog> operateLogs;

	public List<OperateLog> getOperateLogs() {
		return operateLogs;
	}
}
