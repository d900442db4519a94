/*
 * Plain public fields with no defaults: strings start null, port and qos start at 0, and both
 * flags start false.
 */
package cc.talletro.ihome.wan.entity;

/**
 * Where and how to reach an MQTT broker.
 */
public class MqttConnectionInfo {

    public String user;
    public String passwd;
    public String host;
    public int port;
    public int qos;
    public String deskey;
    /** URI scheme with its "://", tcp:// when empty. */
    public String protocol;
    public boolean isSSL;
    public boolean isEncrpt;
}
