/*
 * Serializable, mutable holder for one contact phone number: display label, number text and an
 * integer type code, none of them validated.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 联系人的一个号码
 */
public class PhoneLabel_NumberList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;
	private String number;
	private int type;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
