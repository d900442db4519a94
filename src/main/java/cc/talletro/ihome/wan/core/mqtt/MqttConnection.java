/*
 * Keeps a single MQTT link to a broker through a Paho MqttAsyncClient and moves Packets over it.
 * connect validates the connection and device data and builds the connect options. It then hands
 * off to runConnect, which creates the client, waits for the connection, starts an
 * MqttWriterThread and notifies listeners. Outgoing packets go onto the writer thread's queue and
 * are published to a per-gateway request topic. Incoming messages are parsed as JSON and offered
 * first to waiting PacketCollectors, then to packet listeners. A lost link or a failed connect
 * closes the client and reports a reason code to connection listeners.
 */
package cc.talletro.ihome.wan.core.mqtt;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.ConnectionListener;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.packet.AbstractPacketConnection;
import cc.talletro.ihome.wan.core.packet.PacketCmdFilter;
import cc.talletro.ihome.wan.core.packet.PacketCollector;
import cc.talletro.ihome.wan.entity.MqttConnectionInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttConnection extends AbstractPacketConnection {
    /**
     * Connect timeout in milliseconds; connect passes it to Paho in seconds, so 6000 / 1000 = 6.
     */
    public static final int CONNECT_TIMEOUT = 6000;

    public static final int KEEPALIVEINTERVAL_TIME = 10000;

    /**
     * Used as milliseconds when waiting for the connection and for a collected reply, and divided
     * by 1000 to give a keep-alive interval of 10 seconds.
     */
    public static final int REQUEST_TIMEOUT = 10000;

    /**
     * Default URI scheme, used when connectionInfo names no protocol.
     */
    public static final String PROTOCOL_TCP = "tcp://";

    public static final String KEY_PARAMETER_TOPIC = "KEY_PARAMETER_TOPIC";

    /**
     * Null until runConnect succeeds, and null again after close; isConnected and close both
     * depend on it.
     */
    private MqttAsyncClient client;

    private RegisterInfo registerInfo;

    private String clientInfo;

    protected MqttConnectOptions options;

    /**
     * Set by setRegisterInfo and used as the MQTT client ID, so setRegisterInfo must be called
     * before connecting.
     */
    protected String clientID = null;

    /**
     * Supplies the user, password, protocol and QoS; setConnectionInfo replaces it as a whole.
     */
    protected MqttConnectionInfo connectionInfo = new MqttConnectionInfo();

    /**
     * Exists only while a client does: it is created after a successful connect and dropped by
     * close.
     */
    private MqttWriterThread writerThread;

    public MqttAsyncClient getClient() {
        return client;
    }

    public RegisterInfo getRegisterInfo() {
        return registerInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    /**
     * The client ID is MD5Util.encrypt of the app ID followed by clientInfo, so clientInfo becomes
     * part of the ID.
     */
    public void setRegisterInfo(RegisterInfo registerInfo, String clientInfo) {
        this.registerInfo = registerInfo;
        this.clientInfo = clientInfo;
        clientID = MD5Util.encrypt(this.registerInfo.getAppID() + this.clientInfo);
    }

    /**
     * In this overload the client ID comes from the app ID alone, and clientInfo keeps whatever
     * value it had.
     */
    public void setRegisterInfo(RegisterInfo registerInfo) {
        this.registerInfo = registerInfo;
        clientID = MD5Util.encrypt(this.registerInfo.getAppID());
    }

    public void setConnectionInfo(MqttConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    @Override
    public synchronized int connect(String host, int port) {
        // When already connected, nothing changes; every path that doesn't throw returns 0.
        if (!isConnected()) {
            this.currentHost = host;
            this.currentPort = port;
            options = new MqttConnectOptions();
            if (connectionInfo == null) {
                // These checks run only after host and port are stored; a null connectionInfo or a
                // missing device ID throws instead of connecting.
                throw new UnsupportedOperationException("MQTTConnection info 必须的");
            }
            if (registerInfo == null || StringUtil.isNullOrEmpty(registerInfo.getDeviceId())) {
                throw new UnsupportedOperationException("设备imei必须的");
            }
            // connectionInfo.passwd must be non-null at this point.
            options.setPassword(connectionInfo.passwd.toCharArray());
            options.setUserName(connectionInfo.user);
            // Paho takes seconds, so 10000 ms becomes a keep-alive of 10.
            options.setKeepAliveInterval(REQUEST_TIMEOUT / 1000);
            // With cleanSession false, the broker keeps the session for this client ID,
            // subscriptions included, across reconnects.
            options.setCleanSession(false);
            options.setConnectionTimeout(CONNECT_TIMEOUT / 1000);
            runConnect();
        }
        return 0;
    }

    public String getClientID() {
        return clientID;
    }

    private String getProtocal() {
        return !StringUtil.isNullOrEmpty(connectionInfo.protocol) ? connectionInfo.protocol
                : PROTOCOL_TCP;
    }

    protected void runConnect() {
        try {
            // A client that is already present means a connection was made and not yet closed, so
            // nothing is done.
            if (client == null) {
                String uri = getProtocal() + currentHost + ":" + currentPort;
                Logger.debug("connect:" + uri + "/clientID=" + getClientID());
                client = new MqttAsyncClient(uri, getClientID(), null);
                client.setCallback(new MqttCallback() {

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }

                    @Override
                    public void connectionLost(Throwable cause) {
                        Logger.error("message send messagelosted");
                        close();
                        fireDisconnected(2);
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {
                        try {
                            processReceiveMessage(topic, message);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                });
                // Blocks for up to 10000 ms; if the connection isn't up by then, Paho throws and
                // the catch below reports the failure.
                client.connect(options).waitForCompletion(REQUEST_TIMEOUT);
                // Packets can only be queued after this point, because sendPacket goes through
                // writerThread.
                writerThread = new MqttWriterThread(this, client);
                writerThread.startWriting();
                fireConnected();
            }
        } catch (Exception e) {
            Logger.error(e);
            // Reason -1 marks a failed connect; fireDisconnected also closes, which resets client
            // to null so a later connect can try again.
            fireDisconnected(-1);
        }
    }

    /**
     * The payload bytes are decoded as UTF-8 and parsed with fastjson into the packet's payload;
     * text that fails to parse throws to the callback, where it is logged.
     */
    protected void processReceiveMessage(String topic, MqttMessage message) throws UnsupportedEncodingException {
        String text = new String(message.getPayload(), "utf-8");
        Logger.debug("receive<--" + topic + ":" + text);
        Packet packet = new Packet("ACTION_READ", text == null ? null : JSON.parseObject(text));
        // A packet taken by a waiting request's collector is not handed to the listeners.
        if (!firePacketCollector(packet)) {
            firePacketProcessed(packet);
        }
    }

    @Override
    public void fireDisconnected(int reason) {
        close();
        super.fireDisconnected(reason);
    }

    @Override
    public synchronized void close() {
        try {
            Logger.debug("close client");
            if (writerThread != null) {
                // Interrupting the writer ends its loop; packets still in its queue are not
                // published.
                writerThread.stopWriting();
            }
            if (client != null) {
                client.disconnect();
            }
        } catch (Exception e) {
        } finally {
            client = null;
            writerThread = null;
        }
    }

    @Override
    public boolean isConnected() {
        return client != null ? client.isConnected() : false;
    }

    @Override
    public void addConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.add(connectionListener);
    }

    @Override
    public void removeConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

    @Override
    public String getHost() {
        return currentHost;
    }

    @Override
    public void setHost(String currentHost) {
        this.currentHost = currentHost;
    }

    @Override
    public int getPort() {
        return currentPort;
    }

    @Override
    public void setPort(int currentPort) {
        this.currentPort = currentPort;
    }

    @Override
    public void sendPacket(Packet msg) {
        writerThread.enqueuePacket(msg);
    }

    /**
     * The collector is registered before sending so a fast reply is not missed. The reply must
     * carry the request's "cmd" value, and null is returned if none arrives within 10000 ms. A
     * payload without "cmd" makes PacketCmdFilter throw.
     */
    public Packet sendPacketResponse(Packet msg) throws InterruptedException {
        PacketCollector collector = new PacketCollector(new PacketCmdFilter(msg.getPayload()));
        addPacketCollector(collector);
        sendPacket(msg);
        Packet result = collector.nextPacket(REQUEST_TIMEOUT);
        removePacketCollector(collector);
        return result;
    }

    public void subscribe(String topic) {
        try {
            Logger.debug("监听(" + topic + ")成功");
            // Waits with no time limit for the subscribe to finish; failures, including a null
            // client, are logged and not thrown.
            client.subscribe(topic, connectionInfo.qos).waitForCompletion();
        } catch (Exception e) {
            Logger.error("sub error :" + e.getMessage());
        }
    }

    public void unsubscribe(String topic) throws MqttException {
        // Does nothing when there is no client; the unsubscribe is not waited on.
        if (client != null) {
            client.unsubscribe(topic);
        }
    }

    public void addPacketCollector(PacketCollector collector) {
        packetCollectors.add(collector);
    }

    public void removePacketCollector(PacketCollector collector) {
        packetCollectors.remove(collector);
    }

    @Override
    public boolean firePacketCollector(Packet packet) {
        boolean isHandled = false;
        for (PacketCollector collector : packetCollectors) {
            isHandled = collector.offerPacket(packet) ? true : isHandled;
        }
        return isHandled;
    }

    public MqttWriterThread getWriterThread() {
        return writerThread;
    }

    /**
     * Reuses the stored host, port and options, so connect must have run at least once; close
     * clears client so that runConnect builds a new one.
     */
    public synchronized void reconnect() {
        close();
        runConnect();
    }

    /**
     * Identity transform; the writer thread passes every outgoing message through it before
     * publishing.
     */
    public String encode(String content) {
        return content;
    }

    @Override
    public String decode(String content) {
        return content;
    }

    public MqttConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Example: the connection ID "gw1" gives "Device/gw1/data" here and "Device/gw1/request" as
     * the publish topic.
     */
    private String getSubscriberGatewayResponseTopic(Configuration configuration) {
        return "Device/" + configuration.getString("KEY_MQTT_TOPIC_CONNECTION_ID") + "/data";
    }

    public String getPublishGatewayRequestTopic(Configuration configuration) {
        return "Device/" + configuration.getString("KEY_MQTT_TOPIC_CONNECTION_ID") + "/request";
    }

    @Override
    public int login(Configuration configuration) {
        subscribe(getSubscriberGatewayResponseTopic(configuration));
        return 0;
    }

    @Override
    public String getAppID() {
        return registerInfo.getAppID();
    }

}
