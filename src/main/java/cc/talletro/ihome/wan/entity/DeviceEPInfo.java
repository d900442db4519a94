/*
 * Carries one endpoint's type, name, data, status and time as strings, built empty for setters or
 * from a fastjson object. equals and hashCode look only at ep, which decides how a
 * Set<DeviceEPInfo> treats two entries.
 */
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * One endpoint of a device with its last reported data. Endpoints are told apart by ep, so a set
 * holds each endpoint once.
 */
public class DeviceEPInfo {

    private String ep;
    private String epType;
    private String epName;
    private String epData;
    private String epStatus;
    private String time;

    public DeviceEPInfo() {
    }

    /** Reads the fields from the keys of the same names. */
    public DeviceEPInfo(JSONObject json) {
        // A missing key leaves its field null.
        ep = json.getString("ep");
        epType = json.getString("epType");
        epName = json.getString("epName");
        epData = json.getString("epData");
        epStatus = json.getString("epStatus");
        time = json.getString("time");
    }

    public String getEp() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public String getEpType() {
        return epType;
    }

    public void setEpType(String epType) {
        this.epType = epType;
    }

    public String getEpName() {
        return epName;
    }

    public void setEpName(String epName) {
        this.epName = epName;
    }

    public String getEpData() {
        return epData;
    }

    public void setEpData(String epData) {
        this.epData = epData;
    }

    public String getEpStatus() {
        return epStatus;
    }

    public void setEpStatus(String epStatus) {
        this.epStatus = epStatus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with the same ep are equal even if their data differ, so adding a newer
        // report to a HashSet that already has that ep keeps the old one. Endpoints of different
        // devices that share an ep also collide.
        return o instanceof DeviceEPInfo && (ep == null ? ((DeviceEPInfo) o).ep == null : ep.equals(((DeviceEPInfo) o).ep));
    }

    @Override
    public int hashCode() {
        // A null ep hashes to 0, matching equals, which treats two null eps as equal.
        return ep == null ? 0 : ep.hashCode();
    }
}
