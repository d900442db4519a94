/*
 * Groups one tariff entry: a type code, a flow amount, and nested SMS and call charge objects;
 * CountryRoam2 keeps a list of these.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 
 * 资费
 * 
 */
public class Charge {
    private int type;//类型
    private double flow;//流量
    private SMSCharge smsCharge;//短信资费
    /**
     * Both nested objects stay null until set, so check them before reading rates.
     */
    private CallCharge callCharge;//电话资费

    public int getType() {
	return type;
    }

    public void setType(int type) {
	this.type = type;
    }

    public SMSCharge getSmsCharge() {
	return smsCharge;
    }

    public void setSmsCharge(SMSCharge smsCharge) {
	this.smsCharge = smsCharge;
    }

    public double getFlow() {
	return flow;
    }

    public void setFlow(double flow) {
	this.flow = flow;
    }

    public CallCharge getCallCharge() {
	return callCharge;
    }

    public void setCallCharge(CallCharge callCharge) {
	this.callCharge = callCharge;
    }

}
