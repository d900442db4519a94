/*
 * Carries one learned code with its gateway, device, endpoint and name as strings, built empty for
 * setters or from a fastjson object. There is no equals override, so a Set<DeviceIRInfo> compares
 * by identity and the same code read twice gives two entries.
 */
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * One learned infrared code of a device endpoint (cmds 20, 30).
 */
public class DeviceIRInfo {

    private String gwID;
    private String deviceID;
    private String ep;
    private String code;
    private String name;

    public DeviceIRInfo() {
    }

    /** Reads the fields from the keys of the same names. */
    public DeviceIRInfo(JSONObject json) {
        // A missing key leaves its field null.
        gwID = json.getString("gwID");
        deviceID = json.getString("deviceID");
        ep = json.getString("ep");
        code = json.getString("code");
        name = json.getString("name");
    }

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getEp() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
