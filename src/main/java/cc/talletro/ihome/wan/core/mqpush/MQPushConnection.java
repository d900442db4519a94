/*
 * Holds an MQTT link used only for push delivery. connect fills fresh connect options from
 * connectionInfo, which must be set first, and hands off to runConnect. Incoming payloads are
 * decoded as UTF-8 and passed to the callback registered through setIPushConnectCallBack.
 */
package cc.talletro.ihome.wan.core.mqpush;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.mqtt.MqttConnection;
import cc.talletro.ihome.wan.util.Logger;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQPushConnection extends MqttConnection {

    private static String MQTT_PUSH_SERVER_ADDR_D = "push-v2.example";
    private static int MQTT_PUSH_SERVER_PORT_D = 52180;

    private IPushConnectCallBack mIPushConnectCallBack;

    @Override
    public int login(Configuration configuration) {
        return 0;
    }

    public synchronized int connect() {
        return connect(MQTT_PUSH_SERVER_ADDR_D,MQTT_PUSH_SERVER_PORT_D);
    }
    @Override
    public synchronized int connect(String host, int port) {
        // Calls made while already connected change nothing, including the stored host and port.
        if(!isConnected()) {
            currentHost = host;
            currentPort = port;

            options = new MqttConnectOptions();
            if (connectionInfo == null) {
                throw new UnsupportedOperationException("MQTTConnection info 必须的");
            } else {
                options.setPassword(connectionInfo.passwd.toCharArray());
                options.setUserName(connectionInfo.user);
                options.setConnectionTimeout(10);
                // A persistent session lets the broker keep this client's subscriptions and queued
                // messages across reconnects, keyed by the client ID.
                options.setCleanSession(false);
                options.setKeepAliveInterval(6);
                runConnect();
            }

        }
        // Returns 0 on every path; the outcome of runConnect is not reflected here.
        return 0;
    }
    @Override
    public String getClientID() {
        if (this.clientID == null) {
            // Used only when no client ID was set beforehand.
            this.clientID = "push test";
        }
        return this.clientID;
    }
    @Override
    protected void processReceiveMessage(String topic, MqttMessage message) throws UnsupportedEncodingException {
        String content = new String(message.getPayload(), "utf-8");
        Logger.debug("----------->receive" + topic + ":" + content);

        // The callback must be registered before any message arrives.
        mIPushConnectCallBack.postExec(content);
    }

    public void setIPushConnectCallBack(IPushConnectCallBack mIPushConnectCallBack) {
        this.mIPushConnectCallBack = mIPushConnectCallBack;
    }

    public interface IPushConnectCallBack{
        void postExec(String content);
    }
}
