/*
 * Wraps a flow balance query reply: a result code, a description and a list of FlowBalanceDetail
 * entries. One static helper builds the whole object from JSON with Gson.
 */
package com.zalvilio.mobilemanager.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 流量余额明细Bean 成员：getResult (0：查询失败，1：查询成功 2：验证失败)
 * getDescription，描述 List<FlowBalanceDetail> getFlowDetailsList 流量明细列表
 * 
 */
public class FlowDetailsList {
    /** 0：查询失败，1：查询成功 2：验证失败 */
    private int result;
    /** 描述 */
    private String description;
    /** 流量明细列表 */
    private List<FlowBalanceDetail> flowDetailsList;

    public int getResult() {
	return result;
    }

    public void setResult(int result) {
	this.result = result;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public List<FlowBalanceDetail> getFlowDetailsList() {
	return flowDetailsList;
    }

    public void setFlowDetailsList(List<FlowBalanceDetail> flowDetailsList) {
	this.flowDetailsList = flowDetailsList;
    }

    /**
     * json字符串转换为FlowDetailsList类
     * 
     * @param json
     *            json格式字符串
     * @return FlowDetailsList类
     */
    public static FlowDetailsList josnToFlowDetailsList(String json) {
	FlowDetailsList flowDetailsList = null;
	// As in the roaming parsers, null, empty and "null" input skip Gson and return null; unlike
	// them, accepted input is not printed.
	if (null != json && !json.equals("") && !json.equals("null")) {
	    try {
		Gson gson = new Gson();
		flowDetailsList = gson.fromJson(json,
			new TypeToken<FlowDetailsList>() {
			}.getType());
	    } catch (Exception e) {
		// A parse failure is only printed, so a null return means bad or rejected input, not a
		// reply with result 0.
		e.printStackTrace();
	    }
	} else {
	    System.out.println("传入的字符参数json_sting为: " + json);
	}
	return flowDetailsList;
    }
}
