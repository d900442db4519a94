/*
 * Holds a share reply's result code, description and tips; only tips and description can be read.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class ShareResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int result;
	private String description;
	private String tips;

	public String getTips() {
		return tips;
	}

	public String getDescription() {
		return description;
	}
}
