/*
 * Carries a gateway's id, server address, password, version, time zone and login result as
 * strings. Setters fill it from other sources, and a constructor reads a fastjson object. Nothing
 * is parsed: time, zoneID, isAdmin and data stay text, so comparisons on them are string
 * comparisons. There is no equals override, so two objects for the same gwID are distinct.
 */
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * A gateway as its login answer (cmd 03) and the cloud account describe it; data holds the login result code.
 */
public class GatewayInfo {

    private String gwID;
    private String gwSerIP;
    /**
     * Kept as the string read or set and returned unchanged by getGwPwd.
     */
    private String gwPwd;
    private String gwVer;
    private String time;
    private String zoneID;
    private String data;
    private String deviceType;
    private String isAdmin;
    private String mode;
    private String deviceModel;

    public GatewayInfo() {
    }

    /** Reads the fields from the keys of the same names. */
    public GatewayInfo(JSONObject json) {
        // Each missing key leaves its field null; for example, an answer without isAdmin gives
        // getIsAdmin() null, not false.
        gwID = json.getString("gwID");
        gwSerIP = json.getString("gwSerIP");
        gwPwd = json.getString("gwPwd");
        gwVer = json.getString("gwVer");
        time = json.getString("time");
        zoneID = json.getString("zoneID");
        data = json.getString("data");
        deviceType = json.getString("deviceType");
        isAdmin = json.getString("isAdmin");
        mode = json.getString("mode");
        deviceModel = json.getString("deviceModel");
    }

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getGwSerIP() {
        return gwSerIP;
    }

    public void setGwSerIP(String gwSerIP) {
        this.gwSerIP = gwSerIP;
    }

    public String getGwPwd() {
        return gwPwd;
    }

    public void setGwPwd(String gwPwd) {
        this.gwPwd = gwPwd;
    }

    public String getGwVer() {
        return gwVer;
    }

    public void setGwVer(String gwVer) {
        this.gwVer = gwVer;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getZoneID() {
        return zoneID;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
