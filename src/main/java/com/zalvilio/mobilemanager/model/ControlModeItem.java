/*
 * Holds one parental-control internet mode as read-only data; the class has getters only, so
 * nothing here ever changes its fields.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 家长控制的一个上网模式
 */
public class ControlModeItem {

	private String code; // 模式编码
	private String modelName;
	private String modelType;
	/**
	 * An int flag rather than a boolean, so callers compare it against 1.
	 */
	private int isChecked; // 1 为当前模式
	private String weekParam; // 星期(0 为周日, 以 ; 分隔)
	private String timeParam; // 时段(以 ; 分隔)

	public String getCode() {
		return code;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelType() {
		return modelType;
	}

	public int getIsChecked() {
		return isChecked;
	}

	public String getWeekParam() {
		return weekParam;
	}

	public String getTimeParam() {
		return timeParam;
	}
}
