/*
 * Message passed to a Connection: an action name and a fastjson payload, plus the target gateway
 * id and a needResponse flag that starts true.
 */
package cc.talletro.ihome.wan.core;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 报文：动作与JSON内容
 * @see JSONObject
 */
public class Packet {

    /**
     * 是否需要回应
     */
    private boolean needResponse = true;

    private Map<String, String> properties;

    private String action;

    private JSONObject payload;
    private String gwId;

    /**
     * The payload is kept by reference, so later edits to the JSONObject show up in the packet.
     */
    public Packet(String action, JSONObject payload) {
        this.action = action;
        this.payload = payload;

        properties = new HashMap<String, String>();
    }

    public String getAction() {
        return action;
    }
    public JSONObject getPayload() {
        return payload;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    public String getGwId() {
        return gwId;
    }
    public void setGwId(String gwId) {
        this.gwId = gwId;
    }
}
