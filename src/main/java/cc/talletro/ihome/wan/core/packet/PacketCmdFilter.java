package cc.talletro.ihome.wan.core.packet;

import cc.talletro.ihome.wan.core.Packet;

import com.alibaba.fastjson.JSONObject;

/**
 * Filter that accepts packets whose payload carries the same "cmd" value as
 * a given request payload.
 * 
 */
public class PacketCmdFilter implements PacketFilter {

    /**
     * Read once from the request payload, so later edits to that payload do not change matching.
     */
    private String cmd;

    /**
     * Creates a filter for the "cmd" value of the given request payload.
     * 
     * @param payload
     *            the payload of a sent request.
     */
    public PacketCmdFilter(JSONObject payload) {
        if (payload == null) {
            throw new RuntimeException("json object can not be null");
        }
        if (!payload.containsKey("cmd")) {
            throw new RuntimeException("json object cmd key is null");
        }
        this.cmd = payload.getString("cmd");
    }

    @Override
    public boolean accept(Packet packet) {
        // Only cmd is compared, so every collector waiting on the same cmd receives any reply that
        // carries it.
        return packet != null
                && packet.getPayload() != null
                && cmd.equals(packet.getPayload().getString("cmd"));
    }

    @Override
    public String toString() {
        return "PacketCmdFilter" + "by id: " + cmd;
    }
}
