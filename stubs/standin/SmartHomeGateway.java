/* Stand-in for the smart-home gateway and the cloud that relays its sessions (what the
 * cc.talletro.ihome.wan SDK and the SmartHomeHelper plug-in talk to), on loopback:
 * - the session socket (the SDK's port 7002): one line a message each way, the JSON text DES/ECB
 *   encrypted with zero padding and written as hex, keyed by the first 8 characters of MD5 of the
 *   phone's device id. The first line (cmd 01) names the phone; only a paired phone's line can be
 *   read. cmd 03 logs the app into the gateway with the MD5 of its password; then the commands
 *   read and change the gateway's devices, scenes, programs and Wi-Fi, and the gateway pushes
 *   device reports (cmds 13, 16) to every app logged in;
 * - the set-up socket (port 11328): plain JSON lines, the gateway's Wi-Fi list and its setting;
 * - the search (UDP port 7301): a datagram is answered with the gateway id and the datagram's text;
 * - the cloud's alarm history on the back-end stand-in, DES-encrypted with MD5(gwID)'s key.
 * The constructor opens them on free ports and points the SDK's ports at them (the properties
 * mobilemanager.port.N); close() shuts them. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class SmartHomeGateway implements Closeable {
	public static final String ALARM_PATH = "/gateway/device/query";
	static final String[] PORTS = {"7002", "11328", "7301", "7302"};

	private final ServerSocket sessionServer;
	private final ServerSocket setupServer;
	private final DatagramSocket searchSocket;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final List<String> phones = new CopyOnWriteArrayList<String>();

	// the gateway's state
	private String gwID;
	private String passwordMd5;
	private final JSONObject info = new JSONObject(true);
	private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> scenes = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> programs = new LinkedHashMap<String, JSONObject>();
	private final JSONArray wifi = new JSONArray();
	private final List<JSONObject> alarms = new ArrayList<JSONObject>();
	private int nextId = 1;
	private long joinUntil;

	public SmartHomeGateway(BackEnd server) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		sessionServer = new ServerSocket(0, 8, loopback);
		setupServer = new ServerSocket(0, 8, loopback);
		searchSocket = new DatagramSocket(0, loopback);
		String[] ports = {"" + sessionServer.getLocalPort(), "" + setupServer.getLocalPort(), "" + searchSocket.getLocalPort(), "0"};
		for (int i = 0; i < PORTS.length; i++) {
			System.setProperty("mobilemanager.port." + PORTS[i], ports[i]);
		}
		info.put("gwVer", "V2.1.0");
		info.put("gwName", "home");
		info.put("zoneID", "Asia/Shanghai");
		daemon(new Runnable() {
			public void run() {
				accept(sessionServer, false);
			}
		});
		daemon(new Runnable() {
			public void run() {
				accept(setupServer, true);
			}
		});
		daemon(new Runnable() {
			public void run() {
				answerSearch();
			}
		});
		server.on(ALARM_PATH, request -> alarmHistory(request));
	}

	// ---- the gateway's table, set up as an installer would ----

	/** The gateway's id and its password (the app sends the password's MD5). */
	public synchronized SmartHomeGateway gateway(String id, String password) {
		gwID = id;
		passwordMd5 = md5(password);
		return this;
	}

	/** A phone paired with the cloud: its device id keys its session's cipher. */
	public SmartHomeGateway pairPhone(String deviceId) {
		phones.add(deviceId);
		return this;
	}

	public synchronized SmartHomeGateway addDevice(String devID, String type, String name, String rssi) {
		JSONObject device = new JSONObject(true);
		device.put("devID", devID);
		device.put("type", type);
		device.put("name", name);
		device.put("ep", "14");
		device.put("epType", type);
		device.put("epData", "0");
		device.put("rssi", rssi);
		devices.put(devID, device);
		return this;
	}

	public synchronized SmartHomeGateway addScene(String name, String icon, String status) {
		JSONObject scene = new JSONObject(true);
		scene.put("sceneID", "" + nextId++);
		scene.put("name", name);
		scene.put("icon", icon);
		scene.put("status", status);
		scenes.put(scene.getString("sceneID"), scene);
		return this;
	}

	/** A network the gateway's radio hears. */
	public synchronized SmartHomeGateway wifiInRange(String ssid, int signal) {
		JSONObject net = new JSONObject(true);
		net.put("ssid", ssid);
		net.put("signal", signal);
		net.put("connected", false);
		wifi.add(net);
		return this;
	}

	// ---- what happens in the home ----

	/** A device asks to join; only while joining is open (cmd 59) it is added and reported as new. */
	public boolean joinDevice(String devID, String type, String name) {
		JSONObject device;
		synchronized (this) {
			if (System.currentTimeMillis() > joinUntil) {
				return false;
			}
			addDevice(devID, type, name, "-50");
			device = devices.get(devID);
		}
		push(deviceUp(device, "1"));
		return true;
	}

	/** A device's endpoint reports data; "1" from a sensor is an alarm, kept in the history. */
	public void report(String devID, String epData) {
		JSONObject message;
		synchronized (this) {
			JSONObject device = devices.get(devID);
			device.put("epData", epData);
			device.put("time", "" + System.currentTimeMillis());
			message = reply("13");
			message.put("devID", devID);
			message.put("type", device.get("type"));
			message.put("ep", device.get("ep"));
			message.put("epType", device.get("epType"));
			message.put("epData", epData);
			message.put("time", device.get("time"));
			if ("1".equals(epData)) {
				JSONObject alarm = new JSONObject(true);
				alarm.put("devID", devID);
				alarm.put("name", device.get("name"));
				alarm.put("epData", epData);
				alarm.put("time", device.get("time"));
				alarms.add(0, alarm);
			}
		}
		push(message);
	}

	public synchronized JSONObject device(String devID) {
		return devices.get(devID);
	}

	public synchronized JSONObject scene(String sceneID) {
		return scenes.get(sceneID);
	}

	public synchronized JSONArray wifi() {
		return (JSONArray) wifi.clone();
	}

	public synchronized String passwordMd5() {
		return passwordMd5;
	}

	/** The phones with a session open and logged into the gateway. */
	public int loggedIn() {
		int n = 0;
		for (Session session : sessions) {
			n += session.loggedIn ? 1 : 0;
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		for (String port : PORTS) {
			System.clearProperty("mobilemanager.port." + port);
		}
		sessionServer.close();
		setupServer.close();
		searchSocket.close();
		for (Session session : sessions) {
			session.socket.close();
		}
	}

	// ---- the sockets ----

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run, "smart-home-gateway");
		thread.setDaemon(true);
		thread.start();
	}

	private void accept(ServerSocket server, final boolean setup) {
		try {
			while (true) {
				final Socket socket = server.accept();
				daemon(new Runnable() {
					public void run() {
						if (setup) {
							setup(socket);
						} else {
							new Session(socket).run();
						}
					}
				});
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void answerSearch() {
		byte[] buffer = new byte[512];
		try {
			while (true) {
				DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
				searchSocket.receive(probe);
				JSONObject answer = new JSONObject(true);
				synchronized (this) {
					answer.put("gwID", gwID);
				}
				answer.put("probe", new String(buffer, 0, probe.getLength(), StandardCharsets.UTF_8));
				byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
				searchSocket.send(new DatagramPacket(bytes, bytes.length, probe.getSocketAddress()));
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** The set-up socket: a gateway without Wi-Fi lists the networks it hears and joins one. */
	private void setup(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			for (String line; (line = in.readLine()) != null; ) {
				JSONObject request = JSON.parseObject(line);
				JSONObject answer = new JSONObject(true);
				answer.put("cmd", request.getString("cmd"));
				answer.put("msgid", request.getString("msgid"));
				if ("getWifiList".equals(request.getString("cmd"))) {
					answer.put("data", wifi());
				} else if ("setWifi".equals(request.getString("cmd"))) {
					answer.put("result", joinWifi(request.getString("ssid")) ? "0" : "1");
				} else {
					answer.put("result", "-1");
				}
				out.write((answer.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (Exception e) {
			// the app went away or sent no JSON
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private synchronized boolean joinWifi(String ssid) {
		boolean found = false;
		for (int i = 0; i < wifi.size(); i++) {
			JSONObject net = wifi.getJSONObject(i);
			net.put("connected", net.getString("ssid").equals(ssid));
			found |= net.getBooleanValue("connected");
		}
		return found;
	}

	/** One app's session: the phone named by its first line, then the gateway it logged into. */
	private final class Session {
		final Socket socket;
		Des des;
		String appID;
		volatile boolean loggedIn;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			sessions.add(this);
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null; ) {
					JSONObject request = des == null ? hello(line) : JSON.parseObject(des.decrypt(line));
					if (request == null) {
						break;
					}
					for (JSONObject answer : handle(request)) {
						send(answer);
					}
				}
			} catch (Exception e) {
				// the app went away or sent a line that is no message
			} finally {
				sessions.remove(this);
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}

		/** The first line: readable only with a paired phone's key, and it must name that phone. */
		JSONObject hello(String line) {
			for (String phone : phones) {
				Des candidate = new Des(md5(phone).substring(0, 8));
				try {
					JSONObject request = JSON.parseObject(candidate.decrypt(line));
					if ("01".equals(request.getString("cmd")) && phone.equals(request.getString("imeiId"))) {
						des = candidate;
						return request;
					}
				} catch (Exception e) {
					// not this phone's key
				}
			}
			return null;
		}

		synchronized void send(JSONObject message) throws IOException {
			OutputStream out = socket.getOutputStream();
			out.write((des.encrypt(message.toJSONString()) + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		List<JSONObject> handle(JSONObject request) {
			String cmd = request.getString("cmd");
			List<JSONObject> answers = new ArrayList<JSONObject>();
			if ("00".equals(cmd) || "01".equals(cmd)) {
				JSONObject answer = reply(cmd);
				answer.put("data", "0");
				answers.add(answer);
			} else if ("03".equals(cmd)) {
				answers.add(login(request));
			} else if ("04".equals(cmd)) {
				loggedIn = false;
			} else if (loggedIn && gwID.equals(request.getString("gwID"))
					&& (!request.containsKey("appID") || appID.equals(request.getString("appID")))) {
				// a request naming another gateway, or an app other than the one logged in, is not answered
				synchronized (SmartHomeGateway.this) {
					command(cmd, request, answers);
				}
			}
			return answers;
		}

		JSONObject login(JSONObject request) {
			JSONObject gateway = request.getJSONArray("data").getJSONObject(0);
			JSONObject answer = reply("03");
			synchronized (SmartHomeGateway.this) {
				String code = !gateway.getString("gwID").equals(gwID) ? "12"
						: !gateway.getString("gwPwd").equals(passwordMd5) ? "13"
						: request.getString("appID") == null || request.getString("appID").isEmpty() ? "-1" : "0";
				answer.put("gwID", gateway.getString("gwID"));
				answer.put("data", code);
				if ("0".equals(code)) {
					appID = request.getString("appID");
					loggedIn = true;
					answer.put("gwVer", info.get("gwVer"));
					answer.put("zoneID", info.get("zoneID"));
					answer.put("time", "" + System.currentTimeMillis());
				}
			}
			return answer;
		}
	}

	/** The commands of a logged-in session, on the gateway's table. */
	private void command(String cmd, JSONObject request, List<JSONObject> answers) {
		JSONObject answer = reply(cmd);
		if ("05".equals(cmd)) {
			boolean right = request.getString("gwPwd").equals(passwordMd5);
			if (right) {
				passwordMd5 = request.getString("data");
			}
			answer.put("data", right ? "0" : "13");
		} else if ("11".equals(cmd)) {
			for (JSONObject device : devices.values()) {
				if (!request.containsKey("devID") || device.getString("devID").equals(request.getString("devID"))) {
					answers.add(deviceUp(device, "0"));
				}
			}
			return;
		} else if ("21".equals(cmd)) {
			JSONObject device = devices.get(request.getString("devID"));
			if (device == null) {
				return;
			}
			String mode = request.getString("mode");
			if ("2".equals(mode)) {
				device.put("name", request.getString("name"));
			} else if ("3".equals(mode)) {
				devices.remove(device.getString("devID"));
			}
			answer.putAll(device);
			answer.put("cmd", cmd);
			answer.put("mode", mode);
		} else if ("23".equals(cmd)) {
			String mode = request.getString("mode");
			JSONObject scene = "1".equals(mode) ? new JSONObject(true) : scenes.get(request.getString("sceneID"));
			if (scene == null) {
				return;
			}
			if ("1".equals(mode)) {
				scene.put("sceneID", "" + nextId++);
				scenes.put(scene.getString("sceneID"), scene);
			}
			for (String key : Arrays.asList("name", "icon", "status")) {
				if (request.containsKey(key)) {
					scene.put(key, request.getString(key));
				}
			}
			if ("3".equals(mode)) {
				scenes.remove(scene.getString("sceneID"));
			}
			answer.putAll(scene);
			answer.put("mode", mode);
		} else if ("27".equals(cmd)) {
			answer.put("data", new JSONArray(new ArrayList<Object>(scenes.values())));
		} else if ("37".equals(cmd)) {
			String operType = request.getString("operType");
			JSONObject program = "C".equals(operType) ? new JSONObject(true) : programs.get(request.getString("programID"));
			if (program == null) {
				return;
			}
			if ("C".equals(operType)) {
				program.put("programID", "" + nextId++);
				programs.put(program.getString("programID"), program);
			}
			if ("C".equals(operType) || "U".equals(operType)) {
				for (String key : Arrays.asList("programName", "programDesc", "programType", "status", "triggerArray",
						"conditionArray", "actionArray")) {
					if (request.containsKey(key)) {
						program.put(key, request.get(key));
					}
				}
			} else if ("D".equals(operType)) {
				programs.remove(program.getString("programID"));
			}
			answer.putAll(program);
			answer.put("operType", operType);
		} else if ("38".equals(cmd)) {
			JSONArray ruleArray = new JSONArray();
			for (JSONObject program : programs.values()) {
				JSONObject rule = new JSONObject(true);
				for (String key : Arrays.asList("programID", "programName", "programDesc", "status", "programType")) {
					rule.put(key, program.get(key));
				}
				ruleArray.add(rule);
			}
			answer.put("ruleArray", ruleArray);
		} else if ("41".equals(cmd)) {
			for (String key : Arrays.asList("gwName", "gwLocation", "gwPath", "gwChannel", "gwRoomID")) {
				if (request.containsKey(key)) {
					info.put(key, request.getString(key));
				}
			}
			answer.putAll(info);
			answer.put("mode", request.getString("mode"));
		} else if ("56".equals(cmd)) {
			JSONObject device = devices.get(request.getString("devID"));
			if (device == null) {
				return;
			}
			answer.put("devID", device.get("devID"));
			answer.put("data", device.get("rssi"));
			answer.put("uplink", device.get("rssi"));
		} else if ("59".equals(cmd)) {
			joinUntil = System.currentTimeMillis() + 1000L * Integer.parseInt(request.getString("data"));
			answer.put("data", request.getString("data"));
		} else if ("330".equals(cmd)) {
			answer.put("cmdindex", request.getString("cmdindex"));
			answer.put("cmdtype", request.getString("cmdtype"));
			if ("3".equals(request.getString("cmdindex"))) {
				answer.put("data", joinWifi(request.getJSONArray("data").getJSONObject(0).getString("ssid")) ? "0" : "1");
			} else {
				answer.put("data", wifi.toJSONString());
			}
		} else {
			return;
		}
		answers.add(answer);
	}

	private JSONObject deviceUp(JSONObject device, String isNew) {
		JSONObject message = reply("16");
		message.put("devID", device.get("devID"));
		message.put("type", device.get("type"));
		message.put("name", device.get("name"));
		message.put("new", isNew);
		JSONObject ep = new JSONObject(true);
		for (String key : Arrays.asList("ep", "epType", "epData", "time")) {
			ep.put(key, device.get(key));
		}
		message.put("data", Arrays.asList(ep));
		return message;
	}

	private synchronized JSONObject reply(String cmd) {
		JSONObject message = new JSONObject(true);
		message.put("cmd", cmd);
		message.put("gwID", gwID);
		return message;
	}

	private void push(JSONObject message) {
		for (Session session : sessions) {
			if (session.loggedIn) {
				try {
					session.send(message);
				} catch (IOException e) {
					// that app went away
				}
			}
		}
	}

	/** The cloud's alarm history: the alarms before "time" (all when 0), newest first, a page at a time. */
	private BackEnd.Response alarmHistory(BackEnd.Request request) {
		String id = request.param("gwID");
		synchronized (this) {
			if (id == null || !id.equals(gwID)) {
				return BackEnd.Response.text(404, "text/plain", "no gateway " + id);
			}
		}
		Des des = new Des(md5(id).substring(0, 8));
		JSONObject query = JSON.parseObject(des.decrypt(request.text().trim()));
		long before = Long.parseLong(query.getString("time"));
		int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.getString("pageSize")) : 10;
		JSONArray page = new JSONArray();
		synchronized (this) {
			for (JSONObject alarm : alarms) {
				if ((before == 0 || Long.parseLong(alarm.getString("time")) < before) && page.size() < pageSize) {
					page.add(alarm);
				}
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("retData", page);
		return BackEnd.Response.text(200, "text/plain", des.encrypt(answer.toJSONString()));
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** DES/ECB over the text's bytes padded with zeros to whole blocks, as uppercase hex. */
	static final class Des {
		private final javax.crypto.SecretKey key;

		Des(String key) {
			try {
				this.key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		String encrypt(String text) {
			try {
				byte[] clear = text.getBytes(StandardCharsets.UTF_8);
				clear = Arrays.copyOf(clear, (clear.length + 7) / 8 * 8);
				Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				StringBuilder hex = new StringBuilder();
				for (byte b : cipher.doFinal(clear)) {
					hex.append(String.format("%02X", b));
				}
				return hex.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		String decrypt(String hex) {
			try {
				byte[] sealed = new byte[hex.length() / 2];
				for (int i = 0; i < sealed.length; i++) {
					sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				}
				Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, key);
				byte[] clear = cipher.doFinal(sealed);
				int end = clear.length;
				while (end > 0 && clear[end - 1] == 0) {
					end--;
				}
				return new String(clear, 0, end, StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new IllegalArgumentException("not a message under this key", e);
			}
		}
	}
}
