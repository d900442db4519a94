/*
 * Records one monitoring sample: client type, broadband account and type, an integer position,
 * start and end times, a network flag and a channel. Values enter only through the constructor,
 * since the class has no setters or getters.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class MonitorData implements Serializable{
	private static final long serialVersionUID = 1L;
	String clientType;        // iPhone	Andriod
	String account;         // 宽带账号
	String accountType;      // 宽带类型
	int pPoint;          // 纬度值
	int cPoint;          // 经度值
	String beginTime;        // 开始时间
	String endTime;          // 结束时间
	int network;          // 网络状况：0从未连接互联网    1连接互联网
	String channel;          // 渠道，1为直接下载
	
	/**
	 * Stores each argument as given, with no checks. pPoint (latitude) comes before cPoint
	 * (longitude), so swapping the two arguments swaps the coordinates.
	 */
	public MonitorData(String clientType, String account, String accountType,
			int pPoint, int cPoint, String beginTime, String endTime,
			int network, String channel) {
		super();
		this.clientType = clientType;
		this.account = account;
		this.accountType = accountType;
		this.pPoint = pPoint;
		this.cPoint = cPoint;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.network = network;
		this.channel = channel;
	}
	
}
