package com.zalvilio.mobilemanager.model;

/**
 * 电话资费类
 * 
 */
public class CallCharge {
    /**
     * Rates are plain doubles, while CountryRoam holds the same rates as Strings. An unset rate
     * reads as 0.0, so a free rate and a missing rate look the same.
     */
    private double callMainland;//呼向大陆
    private double callOther;//呼向国际
    private double calllocal;//本地
    private double receive;//接听资费

    /**
     * @return 呼向国外电话资费
     */
    public double getCallOther() {
	return callOther;
    }

    /**
     * @param callOther
     *            呼向国外电话资费
     */
    public void setCallOther(double callOther) {
	this.callOther = callOther;
    }

    /**
     * @return 呼向大陆电话资费
     */
    public double getCallMainland() {
	return callMainland;
    }

    /**
     * @param callMainland
     *            呼向大陆电话资费
     */
    public void setCallMainland(double callMainland) {
	this.callMainland = callMainland;
    }

    /**
     * @return 接听电话资费
     */
    public double getReceive() {
	return receive;
    }

    /**
     * @param receive
     *            接听电话资费
     */
    public void setReceive(double receive) {
	this.receive = receive;
    }

    /**
     * @return 本地电话资费
     */
    public double getCalllocal() {
	return calllocal;
    }

    /**
     * @param calllocal
     *            本地电话资费
     */
    public void setCalllocal(double calllocal) {
	this.calllocal = calllocal;
    }

}
