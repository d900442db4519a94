/*
 * Mutable holder for one customer-service hotline: name, dialable number and service-time text,
 * each with a plain getter and setter and no validation.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 客服热线: 名称, 号码, 服务时间.
 */
public class HotLineItem {
    private String name;
    private String number;
    private String timeChanger;

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getNumber() {
	return number;
    }

    public void setNumber(String number) {
	this.number = number;
    }

    public String getTimeChanger() {
	return timeChanger;
    }

    public void setTimeChanger(String timeChanger) {
	this.timeChanger = timeChanger;
    }
}
