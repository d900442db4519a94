package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * A room of a gateway (cmds 22, 26).
 */
public class RoomInfo {

    private String gwID;
    private String roomID;
    private String name;
    private String icon;
    private String count;

    public RoomInfo() {
    }

    /** Reads the fields from the keys of the same names. */
    public RoomInfo(JSONObject json) {
        gwID = json.getString("gwID");
        roomID = json.getString("roomID");
        name = json.getString("name");
        icon = json.getString("icon");
        count = json.getString("count");
    }

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
