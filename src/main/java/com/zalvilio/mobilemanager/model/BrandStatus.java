/*
 * Plain read-only holder of the switch state and its time window; every field has a getter but no
 * setter.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 宽带开关状态(network.json 的回复)
 */
public class BrandStatus {

	private int operate; // 0 已暂停, 1 可暂停, 3 暂停中
	private int effect; // 1 为立即生效
	private String startTime;
	private String endTime;

	public int getOperate() {
		return operate;
	}

	public int getEffect() {
		return effect;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
