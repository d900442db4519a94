/*
 * Request form that reports a suspected account misuse: caller IP, request time, suspect
 * credentials, location and public IP and port, on top of BaseRequestForm's fields. Only userIP
 * and reqTime can be set here.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class OnlineAntiCheckForm extends  BaseRequestForm implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userIP;// 用户IP
	private String reqTime;// 请求时间
	private String username;// 疑似盗用人账号
	private String password;// 疑似盗用人密码
	private String address;// 上网地址
	private String publicIP;// 公网IP地址
	private String publicPort;// 公网端口

	public void setReqTime(String reqTime) {
		this.reqTime = reqTime;
	}

	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}
	
}
