/*
 * Singleton that keeps one push subscription alive for an app. registerPushTopic builds a topic
 * from the register info's app ID and tears down any previous connection. It then opens a new
 * MQPushConnection with fixed credentials, subscribes to the public and app topics, and schedules
 * a periodic check that reconnects when the link drops. Incoming messages flow through the
 * connection's callback to the listener, so setRegisterInfo and setPushMessageReceiveListener must
 * be called before registerPushTopic.
 */
package cc.talletro.ihome.wan.core.mqpush;

import cc.talletro.ihome.wan.entity.MqttConnectionInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;
import cc.talletro.ihome.wan.util.TaskExecutor;

import java.util.concurrent.TimeUnit;

public class PushClient {

    private static volatile PushClient instance;
    /**
     * Static and replaced on each successful registration; the constructor's instance lets
     * isPushClientConnected and PushClientReconnect work before registration.
     */
    private static MQPushConnection pushConnection = null;
    private PushMessageReceiveListener pushMessageReceiveListener;
    private static String MQTT_PUSH_SERVER_ADDR_D = "push-v2.example";
    private static int MQTT_PUSH_SERVER_PORT_D = 52180;
    private static final String TALLETRO_PUSH_USER = "<push-user>";
    private static final String TALLETRO_PUSH_PASSWORD = "<push-password>";
    private static final int TALLETRO_PUSH_QOS = 1;
    private  RegisterInfo registerInfo;
    private String topic = null;
    /**
     * Seconds between health checks; read only when a topic is registered, so a later change
     * applies to the next registration.
     */
    private int peroid = 30;
    private boolean isTestnMode = false;

    private PushClient() {
        pushConnection = new MQPushConnection();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static PushClient getInstance() {
        if (instance == null) {
            synchronized (PushClient.class) {
                if (instance == null) {
                    instance = new PushClient();
                }
            }
        }
        return instance;
    }

    public void registerPushTopic() {
        final String pushTopic = generateTopic();
        // Re-registering the same topic does nothing, and a missing app ID yields a null topic
        // that is skipped.
        if (!StringUtil.isNullOrEmpty(pushTopic) && !pushTopic.equals(topic)) {
            closeCurrentPushTopicConnection();
            if (isTestnMode) {
                // This overwrites the static address, so test mode stays in effect for later
                // registrations.
                MQTT_PUSH_SERVER_ADDR_D = "push-test.example";
                MQTT_PUSH_SERVER_PORT_D = 52180;
            }
            if (connectPushServer(pushTopic)) {
                topic = pushTopic;
                pushConnection.subscribe(pushTopic);
                Logger.error("===pushTopic===" + pushTopic);

                // The first check runs immediately, then every peroid seconds.
                TaskExecutor.getInstance().addScheduled(runnable, 0, peroid, TimeUnit.SECONDS);
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only a dropped link triggers reconnect; the log line records each check's result.
            if (pushConnection != null && !pushConnection.isConnected()) {
                pushConnection.reconnect();
                Logger.error("===pushServerConnect===false");
            } else {
                Logger.error("===pushServerConnect===true");
            }

        }
    };

    private boolean connectPushServer(String topic) {
        boolean ret = true;
        pushConnection = new MQPushConnection();
        MqttConnectionInfo info = new MqttConnectionInfo();
        info.user = TALLETRO_PUSH_USER;
        info.passwd = TALLETRO_PUSH_PASSWORD;
        info.qos = TALLETRO_PUSH_QOS;
        pushConnection.setConnectionInfo(info);
        pushConnection.setRegisterInfo(registerInfo, topic);
        pushConnection.setIPushConnectCallBack(new MQPushConnection.IPushConnectCallBack() {
            @Override
            public void postExec(String content) {

                pushMessageReceiveListener.onPushMessageArrive(content);
            }
        });
        if (pushConnection.connect(MQTT_PUSH_SERVER_ADDR_D, MQTT_PUSH_SERVER_PORT_D) != 0) {
            ret = false;
            Logger.error("===pushservice===Can't connect push server:" + MQTT_PUSH_SERVER_ADDR_D + ". Can't receive push message.");
            pushConnection = null;
        }else{
            // Every connection also listens on the shared public topic before the caller adds the
            // app topic.
            pushConnection.subscribe("WLPush/Public");
        }
        return ret;
    }

    /**
     * 产生普通推送topic
     */
    private String generateTopic() {
        String command = null;
        String clientID = registerInfo.getAppID();
        // For app ID abc the topic is WLPush/AppID/abc; null or empty IDs give null.
        if (clientID != null && !clientID.equals("")) {
            command = "WLPush/AppID/" + clientID;
            Logger.info("===generateTopic===" + command);
        }
        return command;
    }

    /**
     * mqtt 连接是否正常
     */
    public boolean isPushClientConnected() {

        return pushConnection.isConnected();
    }

    /**
     * mqtt重连
     */
    public void PushClientReconnect() {

        pushConnection.reconnect();
    }

    /**
     * 关闭当前的连接
     */
    private void closeCurrentPushTopicConnection() {
        if (pushConnection != null) {
            try {
                // Close errors are ignored, so the scheduled check is always removed afterward.
                pushConnection.close();
            } catch (Exception e) {

            }
        }
        // Stops the old check from reconnecting the connection that was just closed.
        TaskExecutor.getInstance().removeScheduled(runnable);
    }

    /**
     * 结束连接
     */
    public void closePushConnection() {
        if (pushConnection != null) {
            try {
                pushConnection.close();
            } catch (Exception e) {

            }
        }
        TaskExecutor.getInstance().removeScheduled(runnable);
        // The next getInstance builds a new client, which also replaces the static connection.
        instance = null;
    }

    public void setTestMode(boolean testnMode) {
        isTestnMode = testnMode;
    }
    public void setRegisterInfo(RegisterInfo registerInfo) {
        this.registerInfo = registerInfo;
    }
    public void setCheckPushServerPeroid(int mPeroid) {
        this.peroid = mPeroid;
    }
    /** 设置推送消息到达时的监听 */
    public void setPushMessageReceiveListener(PushMessageReceiveListener listener) {
        this.pushMessageReceiveListener = listener;
    }
    public interface PushMessageReceiveListener{
         void onPushMessageArrive(String msg);
    }
}
