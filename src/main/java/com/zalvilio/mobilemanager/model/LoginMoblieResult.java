/*
 * Holds a mobile login reply: phone, numeric result, description, tips and an address. Only phone
 * can be read.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class LoginMoblieResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String phone;
	private int result;
	private String description;
	private String tips;
	private String repAddress;
	
	public String getPhone() {
		return phone;
	}
}
