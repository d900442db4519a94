package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * One task of a scene: what a device endpoint does when the scene runs (cmds 24, 28).
 */
public class TaskInfo {

    private String gwID;
    private String version;
    private String sceneID;
    private String devID;
    private String type;
    private String ep;
    private String epType;
    private String epData;
    private String delay;

    public TaskInfo() {
    }

    /** Reads the fields from the keys of the same names. */
    public TaskInfo(JSONObject json) {
        gwID = json.getString("gwID");
        version = json.getString("version");
        sceneID = json.getString("sceneID");
        devID = json.getString("devID");
        type = json.getString("type");
        ep = json.getString("ep");
        epType = json.getString("epType");
        epData = json.getString("epData");
        delay = json.getString("delay");
    }

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSceneID() {
        return sceneID;
    }

    public void setSceneID(String sceneID) {
        this.sceneID = sceneID;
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

    public String getEpData() {
        return epData;
    }

    public void setEpData(String epData) {
        this.epData = epData;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }
}
