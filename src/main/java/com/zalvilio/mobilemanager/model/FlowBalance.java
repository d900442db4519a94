/*
 * Holds a data-flow total and the amount left, both as doubles that are 0.0 until set. toString
 * renders both, for example FlowBalance [flowTotal=100.0, flowLeft=25.5].
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class FlowBalance implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private double flowTotal;
	private double flowLeft;
	
	public double getFlowTotal() {
		return flowTotal;
	}
	public void setFlowTotal(double flowTotal) {
		this.flowTotal = flowTotal;
	}
	public double getFlowLeft() {
		return flowLeft;
	}
	public void setFlowLeft(double flowLeft) {
		this.flowLeft = flowLeft;
	}
	@Override
	public String toString() {
		return "FlowBalance [flowTotal=" + flowTotal + ", flowLeft="
				+ flowLeft + "]";
	}

}
