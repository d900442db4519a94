/*
 * Static entry point that connects an app to home gateways and turns their JSON messages into
 * callbacks. Callers first hand a MessageCallback to init. The connect variants then build a
 * Configuration keyed by strings (connection type, gateway ID, password, register info, host list,
 * port) and pass it to the shared ConnectionManager together with a packet listener. Each received
 * packet with a non-null payload is routed through handleRcvMsg, which switches on the "cmd"
 * field, builds entity objects from the payload and calls the matching callback method. Outgoing
 * packets go through sendPacket, while search and connectPushServer handle LAN discovery and push
 * subscription separately.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.ConnectionManager;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.PacketListener;
import cc.talletro.ihome.wan.core.mqpush.MQPushConnection;
import cc.talletro.ihome.wan.core.mqpush.PushClient;
import cc.talletro.ihome.wan.entity.AutoActionInfo;
import cc.talletro.ihome.wan.entity.AutoConditionInfo;
import cc.talletro.ihome.wan.entity.AutoProgramTaskInfo;
import cc.talletro.ihome.wan.entity.ConditionNode;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.MqttConnectionInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.RulesGroupInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;
import cc.talletro.ihome.wan.sdk.user.AMServiceStub;
import cc.talletro.ihome.wan.util.ConstUtil;
import cc.talletro.ihome.wan.util.GzipBase64Util;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class BasicNetSDK {
	/**
	 * Shared singleton; every connect, lookup, send and disconnect in this class goes through it,
	 * keyed by gateway ID.
	 */
	protected static ConnectionManager connectionManager = ConnectionManager.getInstance();

	/**
	 * Set only by init; handleRcvMsg and the connect path call it without a null check, so init
	 * must run before any connect.
	 */
	private static MessageCallback messageCallback;

	/**
	 * Selects the alternate connection type and port in connect(gwID, key, ...) and makes
	 * connectSpecial throw; it is never assigned in this class.
	 */
	private static boolean isThird = false;

	/**
	 * Used only by connectV2 to fetch the device topic key that carries the MQTT connection
	 * settings.
	 */
	private static AMServiceStub userManager = new AMServiceStub();

	/**
	 * Listener handed to ConnectionManager.connect; packets whose payload is null are dropped here
	 * and never reach the dispatcher.
	 */
	private static PacketListener packetListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			JSONObject jsonStr = packet.getPayload();
			if (jsonStr != null) {
				handleRcvMsg(jsonStr);
			}
		}
	};

	/**
	 * Reports whether init has been called with a non-null callback.
	 */
	public static boolean isValid() {
		return messageCallback != null;
	}

	/**
	 * SDK初始化(其实只是记一下和数据接口相关的回掉接口,给Connection用)
	 * 
	 * @param msgCallback
	 */
	public static void init(MessageCallback msgCallback) {

		// Replaces any earlier callback; connections made before this call were given the old
		// reference when connect ran.
		messageCallback = msgCallback;

	}

	/**
	 * 检测此网关是否连接 ,如果想知道是在回调中(ConnectGateway)
	 * 
	 * @param gwID
	 * @return true连上且握手,false没有
	 */
	public static boolean isConnected(String gwID) {

		// A connection is found by gwID, but it also has to be connected and hold a configuration
		// for that same gwID to count as logged in.
		Connection connection = connectionManager.getConnection(gwID);

		if (connection == null || !connection.isConnected() || !connection.containsConfiguration(gwID)) {
			return false;
		}

		return true;
	}

	/**
	 * 判断网关是否正在连接
	 * @param gwID
	 * @return
	 */
	public static boolean isConnecting(String gwID) {
		// Reads the in-progress flag that the private connect sets before connecting and clears in
		// its finally block.
		return connectionManager.getFlag(gwID);
	}

	/**
	 * 查找局域网内的网关
	 *
	 * @return 发现的局域网内网关
	 */
	public static List<JSONObject> search() {

		// Collects one JSON object per valid reply; the list is empty if nothing answers before
		// the receive timeout.
		List<JSONObject> result = new ArrayList<JSONObject>();

		// The same bytes serve as the request payload and, decoded into str, as the marker a reply
		// must contain to be accepted.
		byte[] cmd = {119, 117, 108, 105, 97, 110, 99, 99};
		String str = new String(cmd);
		MulticastSocket ms = null;
		try {
			// 发现小网关
			ms = new MulticastSocket(ConstUtil.port(7302));
			// Each receive call waits at most 500 ms; the resulting SocketTimeoutException is an
			// IOException and is the normal way the loop below ends.
			ms.setSoTimeout(500);
			// The group addresses give way to the server setting's host, which is not joined.
			InetAddress mAdress = InetAddress.getByName(ConstUtil.host("224.0.0.1"));
			// Joining happens only for real multicast addresses, so a configured unicast host is
			// still sent the request without a join.
			if (mAdress.isMulticastAddress()) ms.joinGroup(mAdress);
			ms.send(new DatagramPacket(cmd, cmd.length, mAdress, ConstUtil.port(7301)));

			// 发现无连大网关
			InetAddress mAdress2 = InetAddress.getByName(ConstUtil.host("239.255.255.250"));
			if (mAdress2.isMulticastAddress()) ms.joinGroup(mAdress2);
			ms.send(new DatagramPacket(cmd, cmd.length, mAdress2, ConstUtil.port(1900)));
			// One buffer is reused for every reply; only the first dp.getLength() bytes of each
			// datagram are decoded.
			byte[] byteBf = new byte[100];
			// Loops until a receive times out or fails, gathering replies from all gateways that
			// answer within 500 ms of the previous one.
			while (true) {
				DatagramPacket dp = new DatagramPacket(byteBf, byteBf.length);
				ms.receive(dp);
				String jsonStr = new String(byteBf, 0, dp.getLength()).trim();
				// Datagrams lacking the marker string are ignored without parsing.
				if (jsonStr.contains(str)) {
					try {
						JSONObject json = JSONObject.parseObject(jsonStr);
						// Adds the sender's IP as "gwSerIP" so the caller can connect to that
						// gateway over LAN, for example through connectLan.
						json.put("gwSerIP", dp.getAddress().getHostAddress());
						Logger.debug("lan gw::" + jsonStr + "lan ip:" + json.get("gwSerIP"));

						result.add(json);
					} catch (JSONException e) {
						// A reply that contains the marker but is not valid JSON is logged and
						// skipped, and the search goes on.
						Logger.error(e);
					}
				}
			}
		} catch (IOException e) {
			// 接收超时或出错,结束查找
		} finally {
			if (ms != null) {
				// Closing in finally releases the socket whether the loop ended by timeout or by
				// another I/O error.
				ms.close();
			}
		}
		return result;
	}

	/**
	 * 用用户名去连接MQ，接收APP推送过来的消息
	 * 
	 * @param userID
	 */
	public static void connectPushServer(String userID) {
		// A new push connection is created on every call; no reference is kept, so this method
		// cannot later unsubscribe or close it.
		MQPushConnection pushConnection = new MQPushConnection();
		MqttConnectionInfo mqttInfo = new MqttConnectionInfo();
		mqttInfo.user = "mq_user";
		mqttInfo.passwd = "YOUR_MQ_PASSWORD";
		mqttInfo.qos = 1;

		pushConnection.setConnectionInfo(mqttInfo);
		// A result of 0 is treated as success; any other value is only logged and no topics are
		// subscribed.
		int result = pushConnection.connect(ConstUtil.host("203.0.113.1"), ConstUtil.port(52186));// mq地址同mqtt的
		Logger.info("------------>" + result);
		if (result == 0) {
			// The per-user topic is subscribed only when a userID is given, while the public topic
			// is subscribed in every successful case.
			if (userID != null) {
				pushConnection.subscribe("WLPush/User/" + userID);
				Logger.info("------------>WLPush/User/" + userID);
			}
			pushConnection.subscribe("WLPush/Public");
			Logger.info("------------>WLPush/Public");
		}
	}

	/**
	 * @param gwID
	 *            如000CD835505D
	 * @param ips
	 *            IP地址数组
	 * @param password
	 *            网关密码
	 */
	public static void connectSpecial(String gwID, List<String> ips, String password, RegisterInfo registerInfo) {

		// This LAN variant is refused outright when isThird is set, before any configuration is
		// built.
		if (isThird) {
			throw new UnsupportedOperationException("当前SDK不支持");
		}
		Configuration configuration = new Configuration();
		configuration.put("KEY_CONNECTION_TYPE", "CONNECTION_TYPE_SOCKET_LAN");
		configuration.put("KEY_GATEWAY_ID", gwID);
		configuration.put("KEY_GATEWAY_PASSWORD", password);
		configuration.put("KEY_GATEWAY_REGISTERINFO", registerInfo);
		configuration.put("KEY_CONNECTION_ID", gwID);

		JSONArray jsonArray = new JSONArray();
		// A null ips list leaves an empty host array rather than failing here.
		if (ips != null) {
			for (String ip : ips) {
				jsonArray.add(ip);
			}
		}
		configuration.put("KEY_CUSTOM_IP", jsonArray);
		configuration.put("KEY_CUSTOM_PORT", Integer.valueOf(ConstUtil.port(7002)));
		connect(configuration);
	}

	/**
	 * 连接网关(公网),gwID即connectionId
	 * 
	 * @param gwID
	 * @param key
	 */
	public static void connect(String gwID, String key, RegisterInfo registerInfo) {
		// Register info goes to the PushClient singleton before the configuration is built, as
		// well as into the configuration itself.
		PushClient.getInstance().setRegisterInfo(registerInfo);
		Configuration configuration = new Configuration();
		// The isThird flag picks both the connection type and the port, which are always set
		// together.
		if (isThird) {
			configuration.put("KEY_CONNECTION_TYPE", "CONNECTION_TYPE_SOCKET_THIRD");
			configuration.put("KEY_CUSTOM_PORT", Integer.valueOf(ConstUtil.port(12002)));
		} else {
			configuration.put("KEY_CONNECTION_TYPE", "CONNECTION_TYPE_SOCKET_TALLETRO");
			configuration.put("KEY_CUSTOM_PORT", Integer.valueOf(ConstUtil.port(7002)));
		}
		configuration.put("KEY_GATEWAY_ID", gwID);
		configuration.put("KEY_GATEWAY_PASSWORD", key);
		configuration.put("KEY_GATEWAY_REGISTERINFO", registerInfo);
		configuration.put("KEY_CONNECTION_ID", gwID);
		
		JSONArray jsonArray = new JSONArray();
		// The host list is taken from ConstUtil.SVR_HOST_ARR, so the gateway is reached through
		// the configured servers and not directly.
		for (String ip : ConstUtil.SVR_HOST_ARR) {
			jsonArray.add(ip);
		}
		configuration.put("KEY_CUSTOM_IP", jsonArray);
		connect(configuration);
	}

	/**
	 * Connects over LAN to a known IP, with the configured server hosts also listed after it.
	 */
	public static void connectLan(String gwID, String ip, String key, RegisterInfo registerInfo) {
		Configuration configuration = new Configuration();
		configuration.put("KEY_CONNECTION_TYPE", "CONNECTION_TYPE_SOCKET_LAN");
		configuration.put("KEY_GATEWAY_ID", gwID);
		configuration.put("KEY_GATEWAY_PASSWORD", key);
		configuration.put("KEY_GATEWAY_REGISTERINFO", registerInfo);
		configuration.put("KEY_CONNECTION_ID", gwID);
		// The IP is checked only after the configuration is filled; a non-internal address throws
		// before any connection work or flag change happens.
		if (!StringUtil.isInnerIP(ip)) {
			throw new UnsupportedOperationException("ip地址有误");
		}
		JSONArray jsonArray = new JSONArray();
		// The LAN address is added first, ahead of the server hosts from SVR_HOST_ARR.
		jsonArray.add(ip);
		for (String h : ConstUtil.SVR_HOST_ARR) {
			jsonArray.add(h);
		}
		configuration.put("KEY_CUSTOM_IP", jsonArray);
		configuration.put("KEY_CUSTOM_PORT", Integer.valueOf(ConstUtil.port(7002)));
		connect(configuration);
	}
	
	/**
	 * Connects over MQTT using settings fetched per device through userManager; the topic key must
	 * contain "mqsUrl", otherwise this throws.
	 */
	public static void connectV2(String mID, RegisterInfo registerInfo) {
		
		JSONObject topicKey = userManager.getDeviceTopicKey(mID);
		if (topicKey == null || !topicKey.containsKey("mqsUrl")) {
			throw new UnsupportedOperationException("没有登入，不可以连接");
		}
		MqttConnectionInfo mqttInfo = new MqttConnectionInfo();
		JSONObject mqsUrl = topicKey.getJSONObject("mqsUrl");
		// Each MQTT field is copied from "mqsUrl"; fastjson's getIntValue and getBooleanValue
		// return 0 and false for missing keys, so an absent port or qos becomes 0.
		mqttInfo.deskey = mqsUrl.getString("deskey");
		mqttInfo.host = mqsUrl.getString("host");
		mqttInfo.passwd = mqsUrl.getString("passwd");
		mqttInfo.port = mqsUrl.getIntValue("port");
		mqttInfo.qos = mqsUrl.getIntValue("qos");
		mqttInfo.user = mqsUrl.getString("user");
		// The protocol is read from the key "protocal", spelled exactly as the payload sends it.
		mqttInfo.protocol = mqsUrl.getString("protocal");
		mqttInfo.isSSL = mqsUrl.getBooleanValue("ssl");
		mqttInfo.isEncrpt = mqsUrl.getBooleanValue("encrypt");
		Logger.debug("gateway mq address:" + mqttInfo.host + ":" + mqttInfo.port);
		
		// deviceKey becomes the topic connection ID, kept apart from the mID used as gateway and
		// connection ID.
		String topicID = topicKey.getString("deviceKey");
		
		Configuration configuration = new Configuration();
		configuration.setConnectionType("CONNECTION_TYPE_MQTT_TALLETRO");
		// mID is stored as the password as well as the gateway and connection IDs; no separate key
		// is used for MQTT.
		configuration.put("KEY_GATEWAY_PASSWORD", mID);
		configuration.put("KEY_GATEWAY_REGISTERINFO", registerInfo);
		configuration.put("KEY_GATEWAY_ID", mID);
		configuration.put("KEY_CONNECTION_ID", mID);
		configuration.put("KEY_MQTT_CONNECTION_INFO", mqttInfo);
		configuration.put("KEY_MQTT_TOPIC_CONNECTION_ID", topicID);
		JSONArray jsonArray = new JSONArray();
		// The broker host and port from "mqsUrl" fill the same custom IP and port keys that the
		// socket variants use.
		jsonArray.add(mqttInfo.host);
		configuration.put("KEY_CUSTOM_IP", jsonArray);
		configuration.put("KEY_CUSTOM_PORT", Integer.valueOf(mqttInfo.port));
		connect(configuration);
	}
	
	/**
	 * @param configuration
	 */
	private static void connect(Configuration configuration) {

		// All public connect variants end here; the gateway ID is the key for the duplicate checks
		// and the in-progress flag.
		String gwID = configuration.getString("KEY_GATEWAY_ID");
		// 检查是否合法,和是否已登录,(但是未登录的时候检查正在登录,然后才登录)
		if (StringUtil.isNullOrEmpty(gwID)) {
			throw new UnsupportedOperationException("网关ID必须的");
		} else if (isConnected(gwID)) {
			throw new UnsupportedOperationException("网关ID已登入,不要重复登入");
		} else if (isConnecting(gwID)) {
			throw new UnsupportedOperationException("网关ID 正在登入,不要重复登入");
		}
		// Setting the flag before connecting makes a second concurrent call for the same gwID hit
		// the "already logging in" check above.
		connectionManager.setFlag(gwID, true);
		try {
			// Result code 3 is reported to the callback before the connection attempt starts.
			connectionManager.notifyConnectResult(3, configuration, messageCallback);

			connectionManager.connect(gwID, configuration, packetListener, messageCallback);
		} catch (Exception e) {
			// Failures are only logged, so callers get no exception once the validation checks
			// above have passed.
			Logger.error(e);
		} finally {
			// Clearing the flag in finally keeps a failed attempt from leaving the gateway marked
			// as connecting, which would make every later connect throw.
			connectionManager.setFlag(gwID, false);
		}
	}

	/**
	 * 断开网关
	 * 
	 * @param gwID
	 */
	public static void disconnect(String gwID) {
		// Builds a cmd "04" packet; the empty appID is replaced with the connection's own appID in
		// sendPacket because the key is present.
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", "04");
			obj.put("appID", "");
			obj.put("gwID", gwID);
		} catch (JSONException e) {
			Logger.error(e);
		}
		Packet pkt = new Packet("ACTION_WRITE", obj);
		pkt.setGwId(gwID);
		// Sent before removeConnection, so sendPacket's lookup by gwID runs while the connection
		// is still registered.
		sendPacket(gwID, pkt);
		connectionManager.removeConnection(gwID);
	}

	/**
	 * 关闭所有连接
	 */
	public static void disconnectAll() {
		connectionManager.closeAll();
	}

	/**
	 * Sends through the connection's callback path and returns its reply, or null when the gateway
	 * has no connection or it is not connected.
	 */
	protected static Packet sendPacketCallBack(String gwID, Packet pkt) {
		Connection connection = connectionManager.getConnection(gwID);
		if (connection != null && connection.isConnected()) {
			return connection.sendPacketCallBack(pkt);
		}
		return null;
	}

	protected static void sendPacket(String gwID, Packet pkt) {
		Connection connection = connectionManager.getConnection(gwID);
		JSONObject data = pkt.getPayload();

		// Only payloads that already carry an "appID" key get it overwritten, for example
		// disconnect's empty value becomes connection.getAppID().
		if (data.containsKey("appID") && connection!=null) {// 自适应appID
			data.put("appID", connection.getAppID());
		}
		sendPacket(gwID, pkt, connection);
	}

	/**
	 * @param gwID
	 * @param pkt
	 * @param connection
	 */
	protected static void sendPacket(String gwID, Packet pkt, Connection connection) {
		// Packets for an unknown or disconnected gateway are silently dropped, with no error or
		// callback.
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(pkt);
		}
	}

	/**
	 * Accepts exactly 12 uppercase hex characters whose second character is an even hex digit; for
	 * example "000CD835505D" matches, while the lowercase form or "010CD835505D" (second digit 1)
	 * does not.
	 */
	public static boolean checkGwId(String gwId) {
		if (StringUtil.isNullOrEmpty(gwId)) {
			return false;
		}

		// The pattern is compiled on every call, and null or empty IDs are already rejected above.
		final Pattern p = Pattern.compile("[0-9A-F][02468ACE][0-9A-F]{10}");
		return p.matcher(gwId).matches();
	}

	/**
	 * 换成json对象,根据CMD来取得数据（或数据集合），回调到相应的方法中
	 * 
	 * @param jsonObj
	 */
	private static void handleRcvMsg(JSONObject jsonObj) {
		// Any exception raised in a branch below, including a NullPointerException when a branch
		// calls size() on a missing "data" array, is logged and passed to HandleException.
		try {
			String cmd = jsonObj.getString("cmd");
			// Reads the configuration before removing the connection so that the stored gateway
			// info can still go into ConnectGateway with status -1.
			if ("04".equals(cmd)) {
				String gwID = jsonObj.getString("gwID");
				String code = jsonObj.getString("data");
				int status = StringUtil.toInteger(code);
				Connection connection = connectionManager.getConnection(gwID);
				// A "04" for a gateway without a registered connection is ignored, with no
				// callback.
				if (connection != null) {
					Configuration configuration = connection.getConfiguration(gwID);
					connectionManager.removeConnection(gwID);
					messageCallback.ConnectGateway(-1, gwID,
							configuration.getObject("KEY_GATEWAYINFO", GatewayInfo.class));
				}

			} else if ("05".equals(cmd)) {
				GatewayInfo gateinfo = new GatewayInfo(jsonObj);
				// The gateway's data field is turned into the status integer passed to
				// GatewayData.
				int status = StringUtil.toInteger(gateinfo.getData());
				messageCallback.GatewayData(status, gateinfo.getGwID());
			} else if ("13".equals(cmd)) {
				String gwID = jsonObj.getString("gwID");
				String deviceID = jsonObj.getString("devID");
				String type = jsonObj.getString("type");
				String epMsg = jsonObj.getString("epMsg");
				// The endpoint info is built from the whole message, not from a nested object.
				DeviceEPInfo deviceEPInfo = new DeviceEPInfo(jsonObj);

				messageCallback.DeviceData(gwID, deviceID, type, deviceEPInfo);
			}

			else if ("15".equals(cmd)) {
				// 15命令
				String gwID = jsonObj.getString("gwID");
				// Like "04", this reads the configuration before removal, but reports
				// ConnectGateway with status 2.
				Connection connection = connectionManager.getConnection(gwID);
				if (connection != null) {
					Configuration configuration = connection.getConfiguration(gwID);
					connectionManager.removeConnection(gwID);
					messageCallback.ConnectGateway(2, gwID,
							configuration.getObject("KEY_GATEWAYINFO", GatewayInfo.class));
				}

			} else if ("16".equals(cmd)) {
				// 0016{设备上报}
				String operate = jsonObj.getString("new");// 1 new 0 modify 操作
				// The device comes from the top-level fields and each entry of the "data" array
				// becomes one endpoint in the set.
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);

				JSONArray deviceEPInfoArr = jsonObj.getJSONArray("data");
				int len = deviceEPInfoArr.size();
				Set<DeviceEPInfo> deviceEpInfoSet = new HashSet<DeviceEPInfo>();
				for (int i = 0; i < len; i++) {
					JSONObject epObj = deviceEPInfoArr.getJSONObject(i);
					DeviceEPInfo deviceEPInfo = new DeviceEPInfo(epObj);
					deviceEpInfoSet.add(deviceEPInfo);
				}

				// "new" equal to "1" reports an added device, and any other value or a missing key
				// reports a modification.
				messageCallback.DeviceUp(deviceInfo, deviceEpInfoSet, StringUtil.equals(operate, "1"));// 是new

			} else if ("17".equals(cmd)) {
				String gwID = jsonObj.getString("gwID");
				String devID = jsonObj.getString("devID");
				String status = jsonObj.getString("status");

				messageCallback.DeviceDown(gwID, devID, status);

			} else if ("20".equals(cmd)) {
				String gwID = jsonObj.getString("gwID");
				String opint = jsonObj.getString("mode");
				String devID = jsonObj.getString("devID");
				String ep = jsonObj.getString("ep");
				String irType = jsonObj.getString("irType");
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				// A missing "data" array is treated as empty here, so the callback still fires
				// with an empty set.
				int size = jsonArray == null ? 0 : jsonArray.size();

				Set<DeviceIRInfo> deviceIRInfos = new HashSet<DeviceIRInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject deviceIRInfoObj = jsonArray.getJSONObject(i);
					DeviceIRInfo deviceIRInfo = new DeviceIRInfo(deviceIRInfoObj);
					// Each IR entry is stamped with the gateway, device and endpoint from the
					// message header, since the array items do not supply them.
					deviceIRInfo.setDeviceID(devID);
					deviceIRInfo.setGwID(gwID);
					deviceIRInfo.setEp(ep);

					deviceIRInfos.add(deviceIRInfo);
				}

				messageCallback.SetDeviceIRInfo(gwID, opint, devID, ep, irType, deviceIRInfos);

			} else if ("21".equals(cmd)) {
				// 设置设备回掉
				String operate = jsonObj.getString("mode");
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				DeviceEPInfo deviceEPInfo = new DeviceEPInfo(jsonObj);

				messageCallback.SetDeviceInfo(operate, deviceInfo, deviceEPInfo);

			} else if ("22".equals(cmd)) {
				String operate = jsonObj.getString("mode");
				RoomInfo roomInfo = new RoomInfo(jsonObj);

				messageCallback.SetRoomInfo(operate, roomInfo);

			} else if ("23".equals(cmd)) {
				String operate = jsonObj.getString("mode");
				SceneInfo sceneInfo = new SceneInfo(jsonObj);

				messageCallback.SetSceneInfo(operate, sceneInfo);

			} else if ("24".equals(cmd)) {
				// The top-level fields are parsed once as a TaskInfo header and copied onto every
				// task in the array, so each child carries the same gwID, version, sceneID, devID,
				// type, ep and epType.
				TaskInfo taskInfo = new TaskInfo(jsonObj);
				String gwID = taskInfo.getGwID();
				String version = taskInfo.getVersion();
				String sceneID = taskInfo.getSceneID();
				String devID = taskInfo.getDevID();
				String type = taskInfo.getType();
				String ep = taskInfo.getEp();
				String epType = taskInfo.getEpType();
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				int size = jsonArray.size();
				// A HashSet is used, so callbacks must not rely on array order.
				Set<TaskInfo> taskInfos = new HashSet<TaskInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject taskInfoObj = jsonArray.getJSONObject(i);
					TaskInfo t = new TaskInfo(taskInfoObj);
					t.setGwID(gwID);
					t.setVersion(version);
					t.setSceneID(sceneID);
					t.setDevID(devID);
					t.setType(type);
					t.setEp(ep);
					t.setEpType(epType);
					taskInfos.add(t);
				}
				messageCallback.SetTaskInfo(gwID, version, sceneID, devID, type, ep, epType, taskInfos);

			} else if ("25".equals(cmd)) {
				MonitorInfo monitorInfo = new MonitorInfo(jsonObj);

				messageCallback.SetMonitorInfo(monitorInfo);

			} else if ("26".equals(cmd)) {
				// The header RoomInfo supplies only the gwID that is copied onto each room from
				// the array.
				RoomInfo roomInfo = new RoomInfo(jsonObj);
				String gwID = roomInfo.getGwID();
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				int size = jsonArray.size();
				Set<RoomInfo> roomInfos = new HashSet<RoomInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject roomInfoObj = jsonArray.getJSONObject(i);
					RoomInfo r = new RoomInfo(roomInfoObj);
					r.setGwID(gwID);
					roomInfos.add(r);
				}

				messageCallback.GetRoomInfo(gwID, roomInfos);

			} else if ("27".equals(cmd)) {
				SceneInfo sceneInfo = new SceneInfo(jsonObj);
				String gwID = sceneInfo.getGwID();
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				int size = jsonArray.size();
				Set<SceneInfo> sceneInfos = new HashSet<SceneInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject sceneInfoObj = jsonArray.getJSONObject(i);
					SceneInfo s = new SceneInfo(sceneInfoObj);
					s.setGwID(gwID);
					sceneInfos.add(s);
				}

				messageCallback.GetSceneInfo(gwID, sceneInfos);

			} else if ("28".equals(cmd)) {
				// Only gwID and version are copied onto each task, and sceneID goes to the
				// callback separately.
				TaskInfo taskInfo = new TaskInfo(jsonObj);
				String gwID = taskInfo.getGwID();
				String version = taskInfo.getVersion();
				String sceneID = taskInfo.getSceneID();
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				int size = jsonArray.size();
				Set<TaskInfo> taskInfos = new HashSet<TaskInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject taskInfoObj = jsonArray.getJSONObject(i);
					TaskInfo t = new TaskInfo(taskInfoObj);
					t.setGwID(gwID);
					t.setVersion(version);
					taskInfos.add(t);
				}

				messageCallback.GetTaskInfo(gwID, version, sceneID, taskInfos);

			} else if ("29".equals(cmd)) {
				MonitorInfo monitorInfo = new MonitorInfo(jsonObj);
				String gwID = monitorInfo.getGwID();
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				int size = jsonArray.size();
				Set<MonitorInfo> monitorInfos = new HashSet<MonitorInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject monitorInfoObj = jsonArray.getJSONObject(i);
					MonitorInfo m = new MonitorInfo(monitorInfoObj);
					m.setGwID(gwID);
					monitorInfos.add(m);
				}

				messageCallback.GetMonitorInfo(gwID, monitorInfos);

			} else if ("30".equals(cmd)) {
				String gwID = jsonObj.getString("gwID");
				String devID = jsonObj.getString("devID");
				String ep = jsonObj.getString("ep");
				String mode = jsonObj.getString("mode");
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				// As with "20", a missing "data" array gives an empty set instead of an exception.
				int size = jsonArray == null ? 0 : jsonArray.size();

				Set<DeviceIRInfo> deviceIRInfos = new HashSet<DeviceIRInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject deviceIRInfoObj = jsonArray.getJSONObject(i);
					DeviceIRInfo deviceIRInfo = new DeviceIRInfo(deviceIRInfoObj);
					deviceIRInfo.setGwID(gwID);
					deviceIRInfo.setEp(ep);
					deviceIRInfo.setDeviceID(devID);
					deviceIRInfos.add(deviceIRInfo);
				}

				messageCallback.GetDeviceIRInfo(gwID, devID, ep, mode, deviceIRInfos);

			} else if ("31".equals(cmd)) {
				String mode = jsonObj.getString("mode");
				// The header SceneInfo supplies gwID, groupID, name and status, while the raw
				// "data" array is passed through unparsed.
				SceneInfo sceneInfo = new SceneInfo(jsonObj);
				String gwID = sceneInfo.getGwID();
				String groupID = sceneInfo.getGroupID();
				String msg = sceneInfo.getGroupName();
				String enable = sceneInfo.getStatus();
				JSONArray jsonArray = jsonObj.getJSONArray("data");

				messageCallback.SetTimerSceneInfo(gwID, mode, groupID, msg, enable, jsonArray);

			} else if ("32".equals(cmd)) {
				String gwID = jsonObj.getString("gwID");
				JSONArray jsonArray = jsonObj.getJSONArray("data");

				messageCallback.GetTimerSceneInfo(gwID, jsonArray);

			} else if ("33".equals(cmd)) {
				SceneInfo sceneInfo = new SceneInfo(jsonObj);
				String gwID = sceneInfo.getGwID();
				JSONArray jsonArray = jsonObj.getJSONArray("data");

				messageCallback.ReportTimerSceneInfo(gwID, jsonArray);
			} else if ("34".equals(cmd)) {
				String mode = jsonObj.getString("mode");
				String gwID = jsonObj.getString("gwID");
				String devID = jsonObj.getString("devID");
				String ep = jsonObj.getString("ep");
				JSONArray taskArrau = jsonObj.getJSONArray("data");

				messageCallback.reqeustOrSetTwoStateConfigration(mode, gwID, devID, ep, taskArrau);
			} else if ("35".equals(cmd)) {
				// 查询离线设备
				String gwID = jsonObj.getString("gwID");
				String status = jsonObj.getString("status");

				messageCallback.readOfflineDevices(gwID, status);
			} else if ("36".equals(cmd)) {
				// The device comes from the top-level fields, and each "data" entry becomes an
				// endpoint, as in "16" but without the new or modify flag.
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				int size = jsonArray.size();
				Set<DeviceEPInfo> deviceEPs = new HashSet<DeviceEPInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					DeviceEPInfo d = new DeviceEPInfo(obj);
					deviceEPs.add(d);
				}

				messageCallback.offlineDevicesBack(deviceInfo, deviceEPs);

			} else if ("37".equals(cmd)) {
				// 设置程序自动化
				AutoProgramTaskInfo apti = new AutoProgramTaskInfo();

				String gwID = jsonObj.getString("gwID");
				String operateType = jsonObj.getString("operType");
				String programID = jsonObj.getString("programID");
				String programName = jsonObj.getString("programName");
				String programDesc = jsonObj.getString("programDesc");
				String status = jsonObj.getString("status");
				String programType = jsonObj.getString("programType");

				apti.setGwID(gwID);
				apti.setProgramID(programID);
				apti.setProgramName(programName);
				// The description is set only when non-empty, so an empty string leaves the
				// entity's default in place.
				if (!StringUtil.isNullOrEmpty(programDesc)) {
					apti.setProgramDesc(programDesc);
				}

				apti.setStatus(status);
				apti.setProgramType(programType);

				// 触发处理
				JSONArray triggerArray = jsonObj.getJSONArray("triggerArray");
				// A missing triggerArray leaves the program with no triggers rather than failing.
				if (triggerArray != null) {
					for (int i = 0; i < triggerArray.size(); i++) {
						JSONObject t = triggerArray.getJSONObject(i);
						String type = t.getString("type");
						String object = t.getString("object");
						String exp = t.getString("exp");
						AutoConditionInfo aci = new AutoConditionInfo();
						aci.setType(type);
						aci.setObject(object);
						aci.setExp(exp);
						apti.addTrigger(aci);
					}
				}
				// 触发关系处理
				JSONArray conditionArray = jsonObj.getJSONArray("conditionArray");

				// The condition strings are collected in array order and turned into a tree by
				// ConditionNode.createTree; without the array no root is set.
				if (conditionArray != null) {
					List<String> conditions = new ArrayList<String>();

					for (int i = 0; i < conditionArray.size(); i++) {
						conditions.add(conditionArray.getString(i));
					}
					ConditionNode root = ConditionNode.createTree(conditions);
					apti.setRoot(root);
				}
				// 命令处理
				JSONArray actionArray = jsonObj.getJSONArray("actionArray");
				if (actionArray != null) {
					for (int i = 0; i < actionArray.size(); i++) {
						JSONObject action = actionArray.getJSONObject(i);
						String sortNum = action.getString("sortNum");
						String type = action.getString("type");
						String object = action.getString("object");
						String epData = action.getString("epData");
						String description = action.getString("description");
						String delay = action.getString("delay");
						String cancelDelay = action.getString("cancelDelay");
						JSONArray etrDataArr = action.getJSONArray("etrDataArr");
						AutoActionInfo aacti = new AutoActionInfo();
						aacti.setType(type);
						aacti.setEpData(epData);
						aacti.setObject(object);

						// The optional action fields are applied only when non-empty, unlike type,
						// epData and object, which are always set even when null.
						if (!StringUtil.isNullOrEmpty(description)) {
							aacti.setDescription(description);
						}

						if (!StringUtil.isNullOrEmpty(delay)) {
							aacti.setDelay(delay);
						}
						if (!StringUtil.isNullOrEmpty(cancelDelay)) {
							aacti.setCancelDelay(cancelDelay);
						}

						if (etrDataArr != null) {
							aacti.setEtrDataArr(etrDataArr);
						}
						// Actions are appended in array order through addActionTask.
						apti.addActionTask(aacti);
					}
				}
				messageCallback.SetAutoProgramTaskInfo(gwID, operateType, apti);
			} else if ("38".equals(cmd)) {
				// 获取自动化程序列表信息的回调
				List<AutoProgramTaskInfo> autoList = new ArrayList<AutoProgramTaskInfo>();
				String gwID = jsonObj.getString("gwID");
				// Builds a summary list in array order; programDesc is set even when empty, unlike
				// in "37".
				JSONArray resultArray = jsonObj.getJSONArray("ruleArray");
				if (resultArray != null) {
					for (int i = 0; i < resultArray.size(); i++) {
						JSONObject obj = resultArray.getJSONObject(i);
						String programID = obj.getString("programID");
						String programName = obj.getString("programName");
						String programDesc = obj.getString("programDesc");
						String status = obj.getString("status");
						String programType = obj.getString("programType");
						AutoProgramTaskInfo apti = new AutoProgramTaskInfo();
						apti.setGwID(gwID);
						apti.setProgramID(programID);
						apti.setProgramName(programName);
						apti.setProgramDesc(programDesc);
						apti.setStatus(status);
						apti.setProgramType(programType);

						autoList.add(apti);
					}

				}

				messageCallback.GetAutoProgramTaskInfo(gwID, autoList);

			} else if ("39".equals(cmd)) {
				// 获取时区信息的回调
				String gwID = jsonObj.getString("gwID");
				// Only keys present in the message are copied, so a payload with just "time" and
				// "zone" gives a two-key result.
				JSONObject resultJson = new JSONObject();

				try {
					String time = jsonObj.getString("time");
					if (time != null) {
						resultJson.put("time", time);
					}

					String zoneID = jsonObj.getString("zoneID");
					if (zoneID != null) {
						resultJson.put("zoneID", zoneID);
					}

					String zoneName = jsonObj.getString("zoneName");
					if (zoneName != null) {
						resultJson.put("zoneName", zoneName);
					}

					String zone = jsonObj.getString("zone");
					if (zone != null) {
						resultJson.put("zone", zone);
					}

					String timeInZone = jsonObj.getString("timeInZone");
					if (timeInZone != null) {
						resultJson.put("timeInZone", timeInZone);
					}

				} catch (Exception e) {
					Logger.error(e);
				}

				String cmdType = jsonObj.getString("cmdtype");
				messageCallback.getTimezonConfigMsg(gwID, cmdType, resultJson);
			} else if ("40".equals(cmd)) {
				// 获取自动化程序分组开关信息的回调
				List<RulesGroupInfo> rulesList = new ArrayList<RulesGroupInfo>();
				String gwID = jsonObj.getString("gwID");
				String cmdType = jsonObj.getString("cmdtype");
				JSONArray groupArray = jsonObj.getJSONArray("groups");
				if (groupArray != null) {
					for (int i = 0; i < groupArray.size(); i++) {
						JSONObject obj = groupArray.getJSONObject(i);
						String groupID = obj.getString("groupID");
						String status = obj.getString("status");

						JSONArray programArray = obj.getJSONArray("programIDArray");
						List<String> programIDArray = new ArrayList<String>();
						if (programArray != null) {
							for (int j = 0; j < programArray.size(); j++) {
								programIDArray.add(programArray.getString(j));
							}
						}

						RulesGroupInfo rgi = new RulesGroupInfo();
						rgi.setGroupID(groupID);
						rgi.setStatus(status);
						// The program ID list is set only when non-empty, so a group with a
						// missing or empty "programIDArray" keeps the entity's default list.
						if (!programIDArray.isEmpty()) {
							rgi.setProgramIDList(programIDArray);
						}
						rulesList.add(rgi);
					}

				}

				messageCallback.getAutoProgramRulesEffectStatus(gwID, cmdType, rulesList);

			} else if ("41".equals(cmd)) {
				// 设置网关信息
				String operate = jsonObj.getString("mode");
				String gwID = jsonObj.getString("gwID");
				String gwVer = jsonObj.getString("gwVer");
				String gwName = jsonObj.getString("gwName");
				String gwLocation = jsonObj.getString("gwLocation");
				String gwPath = jsonObj.getString("gwPath");
				String gwChannel = jsonObj.getString("gwChannel");
				String gwRoomID = jsonObj.getString("gwRoomID");
				String tutkUID = jsonObj.getString("tutkUID");
				String tutkPASSWD = jsonObj.getString("tutkPASSWD");

				messageCallback.setGatewayInfo(gwID, operate, gwVer, gwName, gwRoomID, gwLocation, gwPath, gwChannel, tutkUID, tutkPASSWD);

			} else if ("48".equals(cmd)) {

				// 组合设备,修改添加删除的回调
				String gwID = jsonObj.getString("gwID");
				String operate = jsonObj.getString("mode");
				String bindDevID = jsonObj.getString("bindID");
				String bindDevName = jsonObj.getString("name");
				String roomID = jsonObj.getString("roomID");
				String devID1 = jsonObj.getString("bindDevID1");
				String devID2 = jsonObj.getString("bindDevID2");

				messageCallback.SetCombindDevInfo(gwID, operate, bindDevID, bindDevName, roomID, devID1, devID2);

			} else if ("49".equals(cmd)) {

				// 获取组合设备的回调
				String gwID = jsonObj.getString("gwID");
				JSONArray devArray = jsonObj.getJSONArray("data");

				messageCallback.GetCombindDevInfo(gwID, devArray);

			}

			else if ("50".equals(cmd)) {
				// 回调分组控制EP设备
				String gwID = jsonObj.getString("gwID");
				String group = jsonObj.getString("group");
				String mode = jsonObj.getString("mode");
				String ep = jsonObj.getString("data");
				// Writes the value it just read back under the same key.
				jsonObj.put("data", ep);
				messageCallback.sendControlGroupDevices(gwID, group, mode, ep);

			} else if ("51".equals(cmd)) {
				// 回调设置设备绑定情景
				String mode = jsonObj.getString("mode");
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.SetBindSceneInfo(deviceInfo.getGwID(), mode, deviceInfo.getDevID(), jsonObj.getJSONArray("data"));
			} else if ("52".equals(cmd)) {
				// 回调获取设备绑定情景
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.GetBindSceneInfo(deviceInfo.getGwID(), deviceInfo.getDevID(), jsonObj.getJSONArray("data"));
			} else if ("53".equals(cmd)) {
				// 回调设置绑定设备
				String mode = jsonObj.getString("mode");
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.SetBindDevInfo(deviceInfo.getGwID(), mode, deviceInfo.getDevID(), jsonObj.getJSONArray("data"));
			} else if ("54".equals(cmd)) {
				// 回调获取绑定设备列表
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.GetBindDevInfo(deviceInfo.getGwID(), deviceInfo.getDevID(), jsonObj.getJSONArray("data"));

			}

			else if ("55".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.QueryDevRelaInfo(deviceInfo.getGwID(), deviceInfo.getDevID(), jsonObj.getString("data"));

			} else if ("56".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.QueryDevRssiInfo(deviceInfo.getGwID(), deviceInfo.getDevID(), jsonObj.getString("data"), jsonObj.getString("uplink"));

			}

			else if ("57".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.DeviceHardData(deviceInfo.getGwID(), deviceInfo.getDevID(), deviceInfo.getType(), jsonObj.getString("data"));

			} else if ("59".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.PermitDevJoin(deviceInfo.getGwID(), deviceInfo.getDevID(), jsonObj.getString("data"));
			} else if ("61".equals(cmd)) {
				String userID = jsonObj.getString("userID");
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.GetDevAlarmNum(deviceInfo.getGwID(), userID, deviceInfo.getDevID(), jsonObj.getString("data"));
			} else if ("62".equals(cmd)) {
				String mode = jsonObj.getString("mode");
				String count = jsonObj.getString("count");
				DeviceInfo deviceInfo = new DeviceInfo(jsonObj);
				messageCallback.GetDevRecordInfo(deviceInfo.getGwID(), mode, count, jsonObj.getJSONArray("data"));
			} else if ("90".equals(cmd) || "91".equals(cmd) || "92".equals(cmd)) {
				// 用户聊天消息推送
				String gwID = jsonObj.getString("gwID");
				String userType = jsonObj.getString("userType");
				String userID = jsonObj.getString("userID");
				String from = jsonObj.getString("from");
				String alias = jsonObj.getString("alias");
				String to = jsonObj.getString("to");
				String time = jsonObj.getString("time");
				String chatData = jsonObj.getString("data");

				if ("90".equals(cmd)) {
					messageCallback.PushUserChatAll(gwID, userType, userID, from, alias, time, chatData);
				} else if ("91".equals(cmd)) {
					messageCallback.PushUserChatSome(gwID, userType, userID, from, alias, to, time, chatData);
				} else if ("92".equals(cmd)) {
					messageCallback.PushUserChatMsg(gwID, userType, userID, from, alias, time, chatData);
				}
			}

			else if ("401".equals(cmd)) {
				// 回调设置云智能路由
				String gwID = jsonObj.getString("gwID");
				String CmdIndex = jsonObj.getString("cmdindex");
				String CmdType = jsonObj.getString("cmdtype");
				messageCallback.GetRouterConfigMsg(gwID, CmdIndex, CmdType, jsonObj);
			} else if ("402".equals(cmd)) {
				// 获取梦想网关配置信息
				String gwID = jsonObj.getString("gwID");
				String CmdIndex = jsonObj.getString("cmdindex");
				String CmdType = jsonObj.getString("cmdtype");
				messageCallback.getDreamFlowerConfigMsg(gwID, CmdIndex, CmdType, jsonObj);
			} else if ("403".equals(cmd)) {
				String gwID = jsonObj.getString("gwID");
				String data = jsonObj.getString("data");
				String cmdType = jsonObj.getString("cmdtype");

				messageCallback.GetMigrationTaskMsg(gwID, data, cmdType);
			} else if ("404".equals(cmd)) {
				Logger.debug("CMD_MINI_GATEWAY_WIFI_SETTING = " + jsonObj.toString());
				String gwID = jsonObj.getString("gwID");
				String operateType = jsonObj.getString("operType");
				String devID = jsonObj.getString("devID");
				JSONObject data = jsonObj.getJSONObject("data");
				messageCallback.NewDoorLockAccountSetting(gwID, devID, operateType, data);
			} else if ("405".equals(cmd)) {
				String gwID = jsonObj.getString("gwID");
				String cmdIndex = jsonObj.getString("cmdindex");
				// The cmd value itself is forwarded along with the whole message.
				messageCallback.cloudConfigMsg(gwID, cmd, cmdIndex, jsonObj);

			} else if ("330".equals(cmd)) {
				Logger.debug("CMD_MINI_GATEWAY_WIFI_SETTING = " + jsonObj.toString());
				String gwID = jsonObj.getString("gwID");
				String cmdIndex = jsonObj.getString("cmdindex");
				String cmdType = jsonObj.getString("cmdtype");
				String data = jsonObj.getString("data");
				String disable = jsonObj.getString("disable");
				messageCallback.MiniGatewayWifiSetting(gwID, data, cmdType, cmdIndex, disable);

			} else if ("406".equals(cmd)) {

				String gwID = jsonObj.getString("gwID");
				String devID = jsonObj.getString("d");
				String cmdType = jsonObj.getString("m");
				// A missing or empty "t" leaves the timestamp at 0; a non-numeric value makes
				// Long.parseLong throw, which the outer catch reports through HandleException.
				long timestamp = 0;
				if (jsonObj.containsKey("t")) {
					String time = jsonObj.getString("t");
					if (!StringUtil.isNullOrEmpty(time)) {
						timestamp = Long.parseLong(time);
					}
				}

				String key = jsonObj.getString("k");
				String value = jsonObj.getString("v");
				String jsonStr = null;
				// "v" is decompressed through GzipBase64Util only when non-empty; otherwise null
				// is passed as the configuration string.
				if (value != null && !StringUtil.isNullOrEmpty(value)) {
					jsonStr = GzipBase64Util.deCompress(value);
				}

				messageCallback.commondDeviceConfiguration(gwID, devID, cmdType, timestamp, key, jsonStr);

			}

			else {
				// Any cmd not matched above is reported as an UnsupportedCmdException carrying the
				// cmd value, rather than being ignored.
				messageCallback.HandleException(new UnsupportedCmdException("cmd not support:" + cmd));
			}

		} catch (Exception e) {
			Logger.error(e);
			// The callback gets the same exception that was logged, so parse failures in a branch
			// reach the app instead of stopping the listener.
			messageCallback.HandleException(e);
		}

	}

}
