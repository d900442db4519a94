package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * A scene of a gateway (cmds 23, 27) or a timer group of scenes (cmds 31, 33).
 */
public class SceneInfo {

    private String gwID;
    private String sceneID;
    private String name;
    private String icon;
    private String status;
    private String groupID;
    private String groupName;

    public SceneInfo() {
    }

    /** Reads the fields from the keys of the same names. */
    public SceneInfo(JSONObject json) {
        gwID = json.getString("gwID");
        sceneID = json.getString("sceneID");
        name = json.getString("name");
        icon = json.getString("icon");
        status = json.getString("status");
        groupID = json.getString("groupID");
        groupName = json.getString("groupName");
    }

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getSceneID() {
        return sceneID;
    }

    public void setSceneID(String sceneID) {
        this.sceneID = sceneID;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
