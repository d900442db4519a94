package com.zalvilio.mobilemanager.model;

/**
 * 大使馆名称、电话号码的对象类
 * 
 */
public class EmbassyTel {
    private String country;//国家
    private String gsmCode;//GSM号段
    private String cdmaCode;//CDMA号段
    private String telNumber;//电话号码
    private String countryCode;//国家代码

    /**
     * Leaves all five fields null.
     */
    public EmbassyTel() {
	super();
    }

    /**
     * Sets only country and countryCode; gsmCode, cdmaCode and telNumber stay null.
     */
    public EmbassyTel(String country, String countryCode) {
	this.country = country;
	this.countryCode = countryCode;
    }

    /**
     * Sets every field except countryCode, which stays null. No constructor fills all five, so
     * call setCountryCode after this one when the code is needed.
     */
    public EmbassyTel(String country, String gsmCode, String cdmaCode,
	    String telNumber) {
	super();
	this.country = country;
	this.gsmCode = gsmCode;
	this.cdmaCode = cdmaCode;
	this.telNumber = telNumber;
    }

    /**
     * @return the country
     */
    public String getCountry() {
	return country;
    }

    /**
     * @param country
     *            the country to set
     */
    public void setCountry(String country) {
	this.country = country;
    }

    /**
     * @return the gsmCode
     */
    public String getGsmCode() {
	return gsmCode;
    }

    /**
     * @param gsmCode
     *            the gsmCode to set
     */
    public void setGsmCode(String gsmCode) {
	this.gsmCode = gsmCode;
    }

    /**
     * @return the cdmaCode
     */
    public String getCdmaCode() {
	return cdmaCode;
    }

    /**
     * @param cdmaCode
     *            the cdmaCode to set
     */
    public void setCdmaCode(String cdmaCode) {
	this.cdmaCode = cdmaCode;
    }

    /**
     * @return the telNumber
     */
    public String getTelNumber() {
	return telNumber;
    }

    /**
     * @param telNumber
     *            the telNumber to set
     */
    public void setTelNumber(String telNumber) {
	this.telNumber = telNumber;
    }

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
	return countryCode;
    }

    /**
     * @param countryCode the countryCode to set
     */
    public void setCountryCode(String countryCode) {
	this.countryCode = countryCode;
    }
}
