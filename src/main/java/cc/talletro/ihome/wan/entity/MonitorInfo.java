/*
 * Carries a camera's ids, type, name, address, login and stream as strings, built empty for
 * setters or from a fastjson object. port stays text, so callers must parse it before opening a
 * connection. There is no equals override, so a Set<MonitorInfo> keeps every object, even two for
 * the same monitorID.
 */
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * A camera known to a gateway (cmds 25, 29).
 */
public class MonitorInfo {

    private String gwID;
    private String monitorID;
    private String type;
    private String name;
    private String host;
    private String port;
    /**
     * user and pwd are kept as read and returned unchanged by their getters.
     */
    private String user;
    private String pwd;
    private String stream;

    public MonitorInfo() {
    }

    /** Reads the fields from the keys of the same names. */
    public MonitorInfo(JSONObject json) {
        // Missing keys leave fields null; for example, with no "stream" key getStream() returns
        // null.
        gwID = json.getString("gwID");
        monitorID = json.getString("monitorID");
        type = json.getString("type");
        name = json.getString("name");
        host = json.getString("host");
        port = json.getString("port");
        user = json.getString("user");
        pwd = json.getString("pwd");
        stream = json.getString("stream");
    }

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getMonitorID() {
        return monitorID;
    }

    public void setMonitorID(String monitorID) {
        this.monitorID = monitorID;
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

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }
}
