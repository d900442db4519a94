/*
 * Holds a LAN connection count, a state code and sent/received byte totals; only num and state can
 * be read.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class LanState implements Serializable{

	
	private static final long serialVersionUID = 1L;
	
	/**连接数目$连接状态$总字节数据量$总包字数量*/
	private int num;
	private int state;
	private long byteSend;
	private long bytesReceived;
	
	public int getNum() {
		return num;
	}
	public int getState() {
		return state;
	}
}
