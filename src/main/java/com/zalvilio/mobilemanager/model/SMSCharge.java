/*
 * Holds SMS charges: the receive charge as a whole number and three send charges, other, mainland
 * and local, as fractional values.
 */
package com.zalvilio.mobilemanager.model;

public class SMSCharge {
	/**
	 * Stored as an int, unlike the three send rates, so any fractional receive charge cannot be
	 * kept here.
	 */
	private int receive;
	private double sendOther;
	private double sendMainland;
	private double sendLocal;
	
	public int getReceive() {
		return receive;
	}
	
	public void setReceive(int receive) {
		this.receive = receive;
	}
	
	public double getSendOther() {
		return sendOther;
	}
	
	public void setSendOther(double sendOther) {
		this.sendOther = sendOther;
	}
	
	public double getSendMainland() {
		return sendMainland;
	}
	
	public void setSendMainland(double sendMainland) {
		this.sendMainland = sendMainland;
	}
	
	public double getSendLocal() {
		return sendLocal;
	}
	
	public void setSendLocal(double sendLocal) {
		this.sendLocal = sendLocal;
	}
}
