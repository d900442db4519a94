/*
 * Immutable row of a country calling-code table; the constructor fixes all three strings and only
 * getters read them back.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 国家区号表的一行: 国家或地区, 区号, 与北京的时差.
 */
public class Country_Code_Item {
    private String country;
    private String code;
    private String time;

    /**
     * Stores the values exactly as given; null is neither checked nor replaced.
     */
    public Country_Code_Item(String country, String code, String time) {
	this.country = country;
	this.code = code;
	this.time = time;
    }

    public String getCountry() {
	return country;
    }

    public String getCode() {
	return code;
    }

    public String getTime() {
	return time;
    }
}
