/*
 * Publishes queued Packets for an MqttConnection on its own thread. enqueuePacket adds to an
 * unbounded queue and releases a semaphore permit. run waits on the semaphore, then drains the
 * whole queue, so one wake-up can publish several packets and later permits may find the queue
 * empty. A packet is sent only if its action is ACTION_WRITE, it has a payload and the connection
 * reports connected; all other packets are dropped. Sent packets go to the request topic of the
 * configuration stored under the packet's gateway ID. Interrupting the thread ends it.
 */
package cc.talletro.ihome.wan.core.mqtt;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttWriterThread extends Thread {

    private LinkedBlockingQueue<Packet> packetQueue = new LinkedBlockingQueue<Packet>();

    private MqttConnection connection;

    /**
     * Starts with one permit, so the first pass runs straight away even with an empty queue.
     */
    private Semaphore semaphore = new Semaphore(1);

    private MqttAsyncClient mqttClient;

    public MqttWriterThread(MqttConnection connection, MqttAsyncClient client) {
        this.connection = connection;
        this.mqttClient = client;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                semaphore.acquire();
                while (!packetQueue.isEmpty()) {
                    Packet packet = packetQueue.poll();
                    if (packet != null && packet.getPayload() != null) {
                        if (connection.isConnected()) {
                            Configuration configuration = connection.getConfiguration(packet.getGwId());
                            String publishTopic = connection.getPublishGatewayRequestTopic(configuration);
                            String action = packet.getAction();
                            JSONObject message = packet.getPayload();
                            if (!StringUtil.isNullOrEmpty(publishTopic) && "ACTION_WRITE".equals(action)
                                    && message != null) {
                                publish(publishTopic, message);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            Logger.debug("writethread: stop Thread");
        }
    }

    private void publish(String topic, JSONObject message) {
        try {
            MqttMessage mqttMessage = new MqttMessage();
            // The text comes from the connection's encode of the JSON and is turned into bytes
            // with the platform default charset.
            mqttMessage.setPayload(connection.encode(message.toString()).getBytes());
            mqttMessage.setQos(connection.getConnectionInfo().qos);
            mqttClient.publish(topic, mqttMessage);
            Logger.debug("publish->" + topic + ":" + message.toString());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void enqueuePacket(Packet msg) {
        packetQueue.offer(msg);
        semaphore.release();
    }

    public void startWriting() {
        this.start();
    }

    public void stopWriting() {
        this.interrupt();
    }

}
