/*
 * Serializable, read-only gateway operation reply reduced to one integer code, which defaults to 0
 * when never filled.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 网关操作的回复
 */
public class ResponseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int result; // 0 为成功

	public int getResult() {
		return result;
	}
}
