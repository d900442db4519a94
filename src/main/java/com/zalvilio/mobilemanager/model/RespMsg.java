/*
 * Immutable wrapper that reduces one server reply to a success test and a description, keeping the
 * raw JSON for toString.
 */
package com.zalvilio.mobilemanager.model;

import org.json.JSONObject;

/**
 * 服务器的一次回复: result 为 0 表示成功, description 为说明
 */
public class RespMsg {
	private final int result;
	private final String description;
	private final JSONObject data;

	/**
	 * @param json 回复, 无回复时为 null
	 */
	public RespMsg(JSONObject json) {
		this.data = json;
		// A missing reply and a missing result both give -1, so only an explicit 0 counts as
		// success; e.g. {"description":"x"} is a failure.
		this.result = json == null ? -1 : json.optInt("result", -1);
		this.description = json == null ? "" : json.optString("description");
	}

	public boolean isSuccess() {
		return result == 0;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return data == null ? "no reply" : data.toString();
	}
}
