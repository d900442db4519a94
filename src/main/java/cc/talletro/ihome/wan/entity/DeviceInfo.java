/*
 * Carries a device's ids, type, name, room and category as strings, plus one endpoint slot. The
 * JSON constructor fills only the six strings, so devEPInfo stays null until setDevEPInfo is
 * called. There is no equals override, so two DeviceInfo objects for the same devID are different
 * entries in a set.
 */
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * A device joined to a gateway (cmds 16, 21, 36, 51-62).
 */
public class DeviceInfo {

    private String gwID;
    private String devID;
    private String type;
    private String name;
    private String roomID;
    private String category;
    /**
     * Holds a single endpoint; a device's full endpoint set travels beside it, as in DeviceUp.
     */
    private DeviceEPInfo devEPInfo;

    public DeviceInfo() {
    }

    /** Reads the fields from the keys of the same names. */
    public DeviceInfo(JSONObject json) {
        // Missing keys leave their fields null.
        gwID = json.getString("gwID");
        devID = json.getString("devID");
        type = json.getString("type");
        name = json.getString("name");
        roomID = json.getString("roomID");
        category = json.getString("category");
    }

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public DeviceEPInfo getDevEPInfo() {
        return devEPInfo;
    }

    public void setDevEPInfo(DeviceEPInfo devEPInfo) {
        this.devEPInfo = devEPInfo;
    }
}
