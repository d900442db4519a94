/*
 * Read-only figures for one accumulated allowance; all amounts are doubles, and no method derives
 * one from another, so the daily average comes as supplied.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 流量余额明细中的一项(一个套餐的累积量): 名称, 所属套餐, 总量与剩余(M), 剩余日均(M).
 */
public class FlowBalanceDetail {
    private String accuName;
    private String offerName;
    private double flowTotal;
    private double flowLeft;
    private double dayAvg;

    public String getAccuName() {
	return accuName;
    }

    public String getOfferName() {
	return offerName;
    }

    public double getFlowTotal() {
	return flowTotal;
    }

    public double getFlowLeft() {
	return flowLeft;
    }

    public double getDayAvg() {
	return dayAvg;
    }
}
