/*
 * Base class for packet connections. It holds the packet and connection listeners, the
 * PacketCollectors waiting for replies, and the configurations keyed by connection ID, and it
 * fires events to all of them. Subclasses supply sendPacket and the connection state. Received
 * packets go through firePacketCollector first, and sendPacketCallBack pairs a send with a
 * collector so a caller can block until a reply with a matching "cmd" arrives.
 */
package cc.talletro.ihome.wan.core.packet;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.ConnectionListener;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.PacketListener;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MapUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractPacketConnection implements Connection {
    /**
     * Copy-on-write, like packetCollectors, so firing can iterate while other threads add or
     * remove entries.
     */
    protected List<PacketListener> packetListeners = new CopyOnWriteArrayList<PacketListener>();

    protected List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

    protected CopyOnWriteArrayList<PacketCollector> packetCollectors = new CopyOnWriteArrayList<PacketCollector>();

    protected String currentHost;

    protected int currentPort;

    protected volatile boolean isFirstConnect = true;

    // 连接编号Map
    protected Map<String, Configuration> configurationMap = new ConcurrentHashMap<String, Configuration>();

    @Override
    public void addConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.add(connectionListener);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

    @Override
    public void addPacketListener(PacketListener packetListener) {
        packetListeners.add(packetListener);
    }

    public void removePacketListener(PacketListener packetListener) {
        packetListeners.remove(packetListener);
    }

    /**
     * Calls each connection listener in turn on the calling thread.
     */
    public void fireConnected() {
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    @Override
    public void fireDisconnected(int reason) {
        // Each listener gets the reason code and the stored configurations as converted by
        // MapUtil.toList.
        for (ConnectionListener listener : connectionListeners) {
            listener.onDisconnected(reason, MapUtil.toList(configurationMap));
        }
    }

    @Override
    public void firePacketProcessed(Packet packet) {
        for (PacketListener listener : packetListeners) {
            listener.processPacket(packet);

        }
    }

    /**
     * Wall-clock milliseconds of the last firePacketCollector call on this base method; 0 until
     * the first call.
     */
    private long lastTimeStampWhenRevMsg = 0l;

    public long getLastTimeStampWhenRevMsg() {
        return lastTimeStampWhenRevMsg;
    }

    /**
     * Records the receive time, then offers the packet to every collector. The result is true when
     * a collector's filter took the packet, i.e. it answers a waiting request.
     */
    @Override
    public boolean firePacketCollector(Packet packet) {
        lastTimeStampWhenRevMsg = new Date().getTime();
        boolean isHandled = false;
        for (PacketCollector collector : packetCollectors) {
            // Every collector is offered the packet, and a match does not stop the loop, so two
            // waiting collectors with the same cmd both receive it.
            isHandled = collector.offerPacket(packet) ? true : isHandled;
        }
        return isHandled;
    }

    // 发送Packet，并且等待应答数据包
    @Override
    public Packet sendPacketCallBack(Packet packet) {
        Packet resultPacket = null;
        // When not connected, nothing is sent and null is returned.
        if (isConnected()) {
            JSONObject data = packet.getPayload();
            // A payload without "cmd" cannot be matched to a reply, so it is rejected with
            // IllegalArgumentException.
            if (data != null && data.containsKey("cmd")) {
                PacketCmdFilter cmdFilter = new PacketCmdFilter(data);
                PacketCollector collector = new PacketCollector(cmdFilter);
                // Registered before sending so that a reply arriving straight away is still
                // collected.
                packetCollectors.add(collector);
                try {
                    sendPacket(packet);
                    // Waits up to 10000 ms; a timeout or an interrupt leaves the result null.
                    resultPacket = collector.nextPacket(10000L);
                } catch (InterruptedException e) {
                } catch (Exception e1) {
                    Logger.error(e1);
                } finally {
                    // Removed in every case so that a finished collector does not take later
                    // packets.
                    packetCollectors.remove(collector);
                }
            } else {
                throw new IllegalArgumentException("Packet 设置不正确");
            }

        }
        return resultPacket;
    }

    @Override
    public abstract void sendPacket(Packet packet);

    @Override
    public String getHost() {
        return currentHost;
    }

    public void setHost(String currentHost) {
        this.currentHost = currentHost;
    }

    @Override
    public int getPort() {
        return currentPort;
    }

    public void setPort(int currentPort) {
        this.currentPort = currentPort;
    }

    /**
     * 增加配置置
     */
    @Override
    public void putConfiguration(Configuration configuration) {
        // The entry is keyed by the KEY_CONNECTION_ID value, so a second configuration with the
        // same ID replaces the first.
        String currentConnectionID = configuration.getString("KEY_CONNECTION_ID");
        configurationMap.put(currentConnectionID, configuration);
    }

    @Override
    public Configuration getConfiguration(String connID) {
        // Returns null when no configuration is stored under connID.
        return configurationMap.get(connID);
    }

    @Override
    public void removeConfiguration(String connID) {
        configurationMap.remove(connID);
    }

    @Override
    public boolean containsConfiguration(String connID) {
        return configurationMap.containsKey(connID);
    }

    @Override
    public int configurationSize() {
        return configurationMap.size();
    }

    /**
     * Returns the live map rather than a copy, so changes to it affect this connection.
     */
    public Map<String, Configuration> getConfigurationMap() {
        return configurationMap;
    }

    /**
     * Replaces the whole map; the event and lookup methods use the new map from then on.
     */
    public void setConfigurationMap(Map<String, Configuration> configurationMap) {
        this.configurationMap = configurationMap;
    }

}
