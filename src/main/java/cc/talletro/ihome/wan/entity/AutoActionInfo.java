/*
 * Holds one automation action as plain strings plus one fastjson array, filled through setters and
 * read back through getters; values that look numeric stay text.
 */
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONArray;

/**
 * One action of an automation program: what the object (device endpoint or scene) is set to, with
 * an optional delay and its cancel delay in seconds.
 */
public class AutoActionInfo {

    private String type;
    private String object;
    private String epData;
    /**
     * Defaults to "" rather than null, so an action without a description reads as empty text.
     */
    private String description = "";
    /**
     * Both delays are strings in seconds, "0" meaning none, and are never parsed here.
     */
    private String delay = "0";
    private String cancelDelay = "0";
    /**
     * Null until set; unlike the other fields it is kept as a fastjson array.
     */
    private JSONArray etrDataArr;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getEpData() {
        return epData;
    }

    public void setEpData(String epData) {
        this.epData = epData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getCancelDelay() {
        return cancelDelay;
    }

    public void setCancelDelay(String cancelDelay) {
        this.cancelDelay = cancelDelay;
    }

    public JSONArray getEtrDataArr() {
        return etrDataArr;
    }

    public void setEtrDataArr(JSONArray etrDataArr) {
        this.etrDataArr = etrDataArr;
    }
}
