package com.zalvilio.mobilemanager.model;

/**
 * 
 * 其他短信
 * 
 */
public class FeatureMsg {
    /**
     * code and featurePhone stay null until set.
     */
    private String code;//代码
    /**
     * featureType and status are int codes whose values are not defined here. Both read 0 when
     * never set, so 0 cannot mean both absent and a real code.
     */
    private int featureType;//业务类型
    private String featurePhone;//业务电话
    private String featureMsg;//业务短信
    /**
     * featureBegin and featureEnd are plain Strings. No date format is enforced, and nothing
     * checks that the end comes after the start.
     */
    private String featureBegin;//业务开始时间
    private String featureEnd;//业务结束时间
    private int status;//业务状态

    /**
     * @return 代码
     */
    public String getCode() {
	return code;
    }

    /**
     * @param code 代码
     */
    public void setCode(String code) {
	this.code = code;
    }

    /**
     * @return 业务类型
     */
    public int getFeatureType() {
	return featureType;
    }

    /**
     * @param featureType 业务类型
     */
    public void setFeatureType(int featureType) {
	this.featureType = featureType;
    }

    /**
     * @return 业务电话
     */
    public String getFeaturePhone() {
	return featurePhone;
    }

    /**
     * @param featurePhone 业务电话
     */
    public void setFeaturePhone(String featurePhone) {
	this.featurePhone = featurePhone;
    }

    /**
     * @return 业务短信
     */
    public String getFeatureMsg() {
	return featureMsg;
    }

    /**
     * @param featureMsg 业务短信
     */
    public void setFeatureMsg(String featureMsg) {
	this.featureMsg = featureMsg;
    }

    /**
     * @return 业务开始时间
     */
    public String getFeatureBegin() {
	return featureBegin;
    }

    /**
     * @param featureBegin 业务开始时间
     */
    public void setFeatureBegin(String featureBegin) {
	this.featureBegin = featureBegin;
    }

    /**
     * @return 业务结束时间
     */
    public String getFeatureEnd() {
	return featureEnd;
    }

    /**
     * @param featureEnd 业务结束时间
     */
    public void setFeatureEnd(String featureEnd) {
	this.featureEnd = featureEnd;
    }

    /**
     * @return 业务状态
     */
    public int getStatus() {
	return status;
    }

    /**
     * @param status 业务状态
     */
    public void setStatus(int status) {
	this.status = status;
    }

}
