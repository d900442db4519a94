/*
 * Holds dialing instructions for one destination as plain text: how to call a local number,
 * another region or landline, and another mobile, with an example string for each of the last two.
 * Each getter returns its field unchanged and each setter overwrites it without checks, so null or
 * empty values pass straight through.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 电话使用方法
 * 
 */
public class CallMethod {
    private String callLocal;//拨打本地号码
    private String callOtherPhone;//拨打其他地区或固话
    private String callOtherPhoneExample;//拨打其他地区或固话实例
    private String callOtherMobile;//拨打其他手机
    /**
     * The field, its getter and its setter all use the spelling callOtherMobileExampl, so code
     * that looks the property up by name must use that exact spelling.
     */
    private String callOtherMobileExampl;//拨打其他手机实例

    /**
     * @return 呼往本地电话
     */
    public String getCallLocal() {
	return callLocal;
    }

    /**
     * @param callLocal
     *            呼往本地电话
     */
    public void setCallLocal(String callLocal) {
	this.callLocal = callLocal;
    }

    /**
     * @return 呼往其他地区或固话实例
     */
    public String getCallOtherPhoneExample() {
	return callOtherPhoneExample;
    }

    /**
     * @param callOtherPhoneExample
     * 
     *            呼往其他地区或固话实例
     */
    public void setCallOtherPhoneExample(String callOtherPhoneExample) {
	this.callOtherPhoneExample = callOtherPhoneExample;
    }

    /**
     * @return 呼往其他手机实例
     */
    public String getCallOtherMobileExampl() {
	return callOtherMobileExampl;
    }

    /**
     * @param callOtherMobileExampl
     *            呼往其他手机实例
     */
    public void setCallOtherMobileExampl(String callOtherMobileExampl) {
	this.callOtherMobileExampl = callOtherMobileExampl;
    }

    /**
     * @return 呼往其他手机
     */
    public String getCallOtherMobile() {
	return callOtherMobile;
    }

    /**
     * @param callOtherMobile
     *            呼往其他手机
     */
    public void setCallOtherMobile(String callOtherMobile) {
	this.callOtherMobile = callOtherMobile;
    }

    public String getCallOtherPhone() {
	return callOtherPhone;
    }

    public void setCallOtherPhone(String callOtherPhone) {
	this.callOtherPhone = callOtherPhone;
    }
}
