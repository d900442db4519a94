/*
 * Serializable scene code read from a JSONObject, where copy builds an independent duplicate
 * through the private no-argument constructor.
 */
package com.zalvilio.peace.mobilemanager.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 故障场景代码(故障项 troubleSceneCode 中的一项)
 */
public class TroubleSceneCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sceneName; // 场景名称
	private String sceneCode; // 场景代码
	private int privilageType; // 0 为优先显示的代码

	private TroubleSceneCode() {
	}

	public TroubleSceneCode(JSONObject object) {
		// The opt getters never throw: missing names and codes become empty strings, and a missing
		// privilageType becomes 0.
		this.sceneName = object.optString("sceneName");
		this.sceneCode = object.optString("sceneCode");
		this.privilageType = object.optInt("privilageType");
	}

	public String getSceneName() {
		return sceneName;
	}

	public String getSceneCode() {
		return sceneCode;
	}

	public int getPrivilageType() {
		return privilageType;
	}

	/**
	 * The fields are strings and an int, so this field-by-field copy shares nothing mutable with
	 * the original.
	 */
	public TroubleSceneCode copy() {
		TroubleSceneCode code = new TroubleSceneCode();
		code.sceneName = sceneName;
		code.sceneCode = sceneCode;
		code.privilageType = privilageType;
		return code;
	}
}
