package com.zalvilio.mobilemanager.model;

/**
 * One logged operation: its time and destination, both held as strings. The no-argument
 * constructor leaves both null for the setters to fill.
 */
public class OperateLog {
	private String operateTime;
	private String operateDest;
	public OperateLog() {}
	
	public OperateLog(String operateTime, String operateDest) {
		super();
		this.operateTime = operateTime;
		this.operateDest = operateDest;
	}

	public String getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
	public String getOperateDest() {
		return operateDest;
	}
	public void setOperateDest(String operateDest) {
		this.operateDest = operateDest;
	}
	
}
