/*
 * Process-wide registry that opens, shares and releases gateway connections. connect tries each
 * custom IP in turn. getOrCreateConnection reuses any connection already at the same host:port,
 * otherwise building an MQTT, TCP or SecureCodec transport from the configuration type, and then
 * logs in; a result of 14 moves on to KEY_OTHER_IP. A connection is indexed by address once its
 * socket connects, and by connection id only after a login returns 0. Results from connect and
 * from each connection's disconnect listener go through notifyConnectResult to the
 * MessageCallback.
 */
package cc.talletro.ihome.wan.core;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.core.mqtt.MqttConnection;
import cc.talletro.ihome.wan.core.network.TcpConnection;
import cc.talletro.ihome.wan.core.codec.SecureCodec;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MqttConnectionInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MapUtil;
import cc.talletro.ihome.wan.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ConnectionManager {

    private static ConnectionManager instance;
    static {
        // Created eagerly in the static initializer, so getInstance never returns null.
        instance = new ConnectionManager();

    }

    private ConnectionManager() {
        connectionsById = new HashMap<String, Connection>();
        connectionsByAddress = new HashMap<String, Connection>();
        flags = new HashMap<String, Boolean>();
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Holds only connections whose login returned 0, keyed by KEY_CONNECTION_ID.
     */
    private Map<String, Connection> connectionsById;
    /**
     * Keyed by "host:port"; one entry can serve several connection ids.
     */
    private Map<String, Connection> connectionsByAddress;
    /**
     * Per-key booleans; a missing key reads as false.
     */
    private Map<String, Boolean> flags;

    public Connection getConnection(String connectionId) {
        return connectionsById.get(connectionId);
    }

    public void removeConnection(String connectionId) {
        // The id entry goes at once, but the connection is closed and its address entry dropped
        // only when this was its last configuration.
        Connection connection = getConnection(connectionId);
        if (connection != null) {
            connectionsById.remove(connectionId);
            releaseConnection(connection, connectionId);
        }
    }

    public void closeAll() {
        // A failing close is logged and the loop carries on, so one bad connection does not stop
        // the rest from closing before all three maps are cleared.
        for (Connection connection : getConnections()) {
            try {
                connection.close();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        connectionsById.clear();
        connectionsByAddress.clear();
        flags.clear();
    }

    private void releaseConnection(Connection connection, String connectionId) {
        connection.removeConfiguration(connectionId);
        // A connection shared by other configurations stays open and registered until the last one
        // is released.
        if (connection.configurationSize() == 0) {
        	Logger.debug("检查到该链接为空，断开");
            connectionsByAddress.remove(connection.getHost() + ":" + connection.getPort());
            connection.close();
        }
    }

    public void setFlag(String key, boolean value) {
        flags.put(key, value);
    }

    public boolean getFlag(String key) {
        Boolean flag = flags.get(key);
        // Null maps to false, which also avoids unboxing a null Boolean.
        return flag == null ? false : flag;
    }

    public void removeFlag(String key) {
        flags.remove(key);
    }

    protected String[] getCustomIps(Configuration configuration) {
        // The configuration must hold KEY_CUSTOM_IP as a JSON array of strings.
        return configuration.getJSONArray("KEY_CUSTOM_IP").toArray(new String[0]);
    }

    public void connect(String host, Configuration configuration, PacketListener packetListener, MessageCallback callback) {
        // fastjson's getIntValue gives 0 when KEY_CUSTOM_PORT is missing.
        int port = configuration.getIntValue("KEY_CUSTOM_PORT");
        String connectionId = configuration.getString("KEY_CONNECTION_ID");

        // Stays -1 when no address connects, which notifyConnectResult reports as a failure and
        // clears state for.
        int code = -1;
        // 1.配置IP连接
        String[] customIps = getCustomIps(configuration);
        Connection connection = null;
        for (String ip : customIps) {
            connection = getOrCreateConnection(configuration, ip, port, packetListener, callback);
            // Only a socket that connects is registered by address and tried for login; a nonzero
            // result moves on to the next IP with code unchanged.
            if (connection.connect(ip, port) == 0) {
                connectionsByAddress.put(ip + ":" + port, connection);
                code = connection.login(configuration);
                // A failed login detaches this configuration and closes the connection if nothing
                // else uses it.
                if (code != 0) {
                    releaseConnection(connection, connectionId);
                }

                // -1 and 11 try the next IP, and any other code stops the loop. E.g. with IPs A
                // and B, A gives 11 and B gives 0, so the loop ends holding B's connection with
                // code 0. If 11 is still the final code it is later reported as -1.
                if (code == -1 || code == 11) {
                	//尝试链接下一个地址；
                    continue;
                } else {
                    break;
                }
            }
        }

        // 2.返回14时，改用KEY_OTHER_IP连接
        if (14 == code) {
            // Reached only when the loop ended on 14. If this connect fails, code stays 14 and
            // that is what the callback receives.
            String otherIp = configuration.getString("KEY_OTHER_IP");
            connection = getOrCreateConnection(configuration, otherIp, port, packetListener, callback);
            if (connection.connect(otherIp, port) == 0) {
                connectionsByAddress.put(otherIp + ":" + port, connection);
                code = connection.login(configuration);
                if (code != 0) {
                    releaseConnection(connection, connectionId);
                }
            }
        }

        // 成功
        if (code == 0) {
            // connection here is always the one whose login returned 0, since the loop breaks on 0
            // and the fallback only changes code by logging in on otherIp.
            connectionsById.put(connectionId, connection);
        }

        // 11按-1通知
        code = (code == 11) ? -1 : code;
        // 通知结果
        notifyConnectResult(code, configuration, callback);
    }

    /**
     * Matches by comparing "host:port" strings against each registered connection. The
     * configuration is put on the result whether it was found or newly created.
     */
    public Connection getOrCreateConnection(Configuration configuration, String host, int port, PacketListener packetListener, MessageCallback callback) {
        Connection connection = null;
        // 查找连接
        for (Connection conn : connectionsByAddress.values()) {
            if (StringUtil.equals(host + ":" + port, conn.getHost() + ":" + conn.getPort())) {
                connection = conn;
                break;
            }
        }
        // 创建新连接
        if (connection == null) {
            connection = createConnection(configuration, packetListener, callback);
        }
        // 连接存在多个用户配置
        connection.putConfiguration(configuration);
        return connection;
    }

    /**
     * 返回一个连接对象，不进入任何连接逻辑操作
     */
    private Connection createConnection(Configuration configuration, PacketListener packetListener, final MessageCallback callback) {
        // The type picks the transport. MQTT needs both register info and MQTT connection info,
        // both socket types use TcpConnection, and the third-party type uses SecureCodec.
        String type = configuration.getConnectionType();
        Connection connection;
        if ("CONNECTION_TYPE_MQTT_TALLETRO".equals(type)) {
            MqttConnection mqttConnection = new MqttConnection();
            RegisterInfo registerInfo = configuration.getObject("KEY_GATEWAY_REGISTERINFO", RegisterInfo.class);
            MqttConnectionInfo connectionInfo = configuration.getObject("KEY_MQTT_CONNECTION_INFO", MqttConnectionInfo.class);
            // The topic is "WLPush/Gateway/" plus the device id, so KEY_GATEWAY_REGISTERINFO must
            // be present for MQTT.
            mqttConnection.setRegisterInfo(registerInfo, "WLPush/Gateway/" + registerInfo.getDeviceId());
            mqttConnection.setConnectionInfo(connectionInfo);
            connection = mqttConnection;
        } else if ("CONNECTION_TYPE_SOCKET_TALLETRO".equals(type) || "CONNECTION_TYPE_SOCKET_LAN".equals(type)) {
            RegisterInfo registerInfo = configuration.getObject("KEY_GATEWAY_REGISTERINFO", RegisterInfo.class);
            TcpConnection tcpConnection = new TcpConnection();
            tcpConnection.setRegisterInfo(registerInfo);
            connection = tcpConnection;
        } else if ("CONNECTION_TYPE_SOCKET_THIRD".equals(type)) {
            RegisterInfo registerInfo = configuration.getObject("KEY_GATEWAY_REGISTERINFO", RegisterInfo.class);
            SecureCodec secureCodec = new SecureCodec();
            secureCodec.setRegisterInfo(registerInfo);
            connection = secureCodec;
        } else {
            // Any other or missing type throws before any listener is attached.
            throw new UnsupportedOperationException("unset connection type in configuration");
        }
        	// 监听收报文
        connection.addPacketListener(packetListener);
        // On disconnect, each reported configuration's registered connection loses its address
        // entry, and its code is passed to notifyConnectResult; -1 or 2 there also clears the flag
        // and the id entry.
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected(int code, List<Configuration> list) {

                // 遍历所有配置项，
                for (Configuration config : list) {
                    String connectionId = config.getString("KEY_CONNECTION_ID");
                    Connection connection = connectionsById.get(connectionId);
                    if (connection != null) {
                        connectionsByAddress.remove(connection.getHost() + ":" + connection.getPort());

                    }
                    notifyConnectResult(code, config, callback);
                }
            }
        });
        return connection;
    }

    public void notifyConnectResult(int code, Configuration configuration, MessageCallback callback) {
        // Both stay null for an unrecognised type, and the callback then receives nulls.
        GatewayInfo gatewayInfo = null;
        String gwID = null;
        String type = configuration.getConnectionType();
        if ("CONNECTION_TYPE_MQTT_TALLETRO".equals(type)) {
            gwID = configuration.getString("KEY_GATEWAY_ID");
            // For MQTT the GatewayInfo is built fresh, with the time as current milliseconds in
            // text and the default time-zone id, and stored back under KEY_GATEWAYINFO. The socket
            // types instead read the one already stored.
            gatewayInfo = new GatewayInfo();
            gatewayInfo.setGwID(gwID);
            gatewayInfo.setGwSerIP(configuration.getObject("KEY_MQTT_CONNECTION_INFO", MqttConnectionInfo.class).host);
            gatewayInfo.setTime("" + System.currentTimeMillis());
            gatewayInfo.setZoneID(TimeZone.getDefault().getID());
            gatewayInfo.setGwPwd(configuration.getString("KEY_GATEWAY_PASSWORD"));
            configuration.put("KEY_GATEWAYINFO", gatewayInfo);
        } else if ("CONNECTION_TYPE_SOCKET_TALLETRO".equals(type) || "CONNECTION_TYPE_SOCKET_LAN".equals(type)) {
            gatewayInfo = configuration.getObject("KEY_GATEWAYINFO", GatewayInfo.class);
            gwID = configuration.getString("KEY_GATEWAY_ID");
        } else if ("CONNECTION_TYPE_SOCKET_THIRD".equals(type)) {
            gatewayInfo = configuration.getObject("KEY_GATEWAYINFO", GatewayInfo.class);
            gwID = configuration.getString("KEY_GATEWAY_ID");
        }

        // Flag and registry entry are cleared before the callback runs, so the callback already
        // sees the gateway as gone.
        if (code == -1 || code == 2) {
            // 清除标志和连接
            removeFlag(gwID);
            removeConnection(gwID);
        }
        callback.ConnectGateway(code, gwID, gatewayInfo);
    }

    public List<Connection> getConnections() {
        // List of the address map's connections; closeAll iterates it before clearing the maps.
        return MapUtil.toList(connectionsByAddress);
    }
}
