/*
 * Holds the phone and app details given to the gateway. Most are set one by one after
 * construction, and only deviceId is required. getAppID derives its value from deviceId on each
 * call instead of storing it.
 */
package cc.talletro.ihome.wan.entity;

import cc.talletro.ihome.wan.util.MD5Util;

import java.util.Locale;

/**
 * Who the app is to the gateway: the phone's identity (deviceId, whose MD5 also keys the DES line
 * cipher) and the app's. appID names this app install to the gateway: MD5(deviceId), so it stays
 * the same across sessions of one phone.
 */
public class RegisterInfo {

    /**
     * Fields other than deviceId and lang stay null until their setters run.
     */
    private String appType;
    private String appVersion;
    private String deviceId;
    private String sdkToken;
    private String simId;
    private String netType;
    private String simSerialNo;
    private String simCountryIso;
    private String simOperatorName;
    private String phoneType;
    private String phoneOS;
    /**
     * Read once when the object is made, so a later change of the default locale shows only after
     * setLang.
     */
    private String lang = Locale.getDefault().getLanguage();

    public RegisterInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Computed on each call, so after setDeviceId the appID follows; a null deviceId gives a null
     * appID rather than a hash.
     */
    public String getAppID() {
        return deviceId == null ? null : MD5Util.encrypt(deviceId);
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Changes appID as well, and with it the key of the line cipher, so the gateway sees a
     * different app.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getSimSerialNo() {
        return simSerialNo;
    }

    public void setSimSerialNo(String simSerialNo) {
        this.simSerialNo = simSerialNo;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public void setSimCountryIso(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getPhoneOS() {
        return phoneOS;
    }

    public void setPhoneOS(String phoneOS) {
        this.phoneOS = phoneOS;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
