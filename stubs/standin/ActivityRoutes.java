/* Stand-in for the carrier's web back end, the part the older native screens (activity/**) call:
 * each bound broadband line's home gateway (its Wi-Fi, connected devices, LAN and phone ports,
 * restart and diagnosis), the broadband switch and terminal count, the parents-control modes, the
 * one-key check, the MAC vendor lookup (from the app's own OUI tables), feedback and complaints;
 * and the map's place search around a point. It keeps real state: lines by broadband account (a line
 * is made with its defaults when a signed-in account first uses a broadband account bound to it),
 * their operation logs, the feedback by phone, the complaints, the places. Requests need a session
 * of BaseRoutes (token) and a broadband account bound to that session's account. */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityRoutes {
	static final String AGENT = "/agent/2/broadband/";
	static final String IN_USE = "在用";
	static final String DEFAULT_MODEL = "默认模式（不限制）";

	/** One broadband line and its home gateway. */
	public static final class Line {
		public final String netAccount;
		public volatile boolean online = true;
		/** 1 Wi-Fi on, 0 off */
		public volatile int wifiStatus = 1;
		public volatile String ssid;
		public volatile String wifiPassword = "88888888";
		/** MAC addresses of the devices on the gateway */
		public final List<String> devices = new CopyOnWriteArrayList<String>();
		/** LAN ports 1..4 and phone ports 1..2: 1 when in use */
		public final int[] lan = {1, 0, 0, 0};
		public final int[] voip = {1, 0};
		public volatile int terminals = 2;
		/** broadband switch: 1 running (may be paused), 0 paused */
		public volatile int operate = 1;
		public volatile int effect = 1;
		/** the bound broadband account's status (在用 when in use) */
		public volatile String status;
		public volatile int restarts;
		public volatile long loginTime = System.currentTimeMillis();
		public final List<JSONObject> wifiLogs = new CopyOnWriteArrayList<JSONObject>();
		public final List<JSONObject> switchLogs = new CopyOnWriteArrayList<JSONObject>();
		public final List<JSONObject> modelLogs = new CopyOnWriteArrayList<JSONObject>();
		/** parents-control modes: code, modelName, modelType, isChecked, weekParam, timeParam */
		public final List<JSONObject> models = new CopyOnWriteArrayList<JSONObject>();

		Line(String netAccount) throws JSONException {
			this.netAccount = netAccount;
			ssid = "ChinaNet-" + netAccount.substring(Math.max(0, netAccount.length() - 4));
			devices.add("30:FB:B8:12:34:56");
			JSONObject all = new JSONObject();
			all.put("code", "m0");
			all.put("modelName", DEFAULT_MODEL);
			all.put("modelType", "0");
			all.put("isChecked", 1);
			all.put("weekParam", "0;1;2;3;4;5;6;");
			all.put("timeParam", "00:00-23:59;");
			models.add(all);
		}
	}

	public final Map<String, Line> lines = new ConcurrentHashMap<String, Line>();
	/** feedback by phone: suggestion, registerDate, kind, email, details (replies: suggest) */
	public final Map<String, List<JSONObject>> suggestions = new ConcurrentHashMap<String, List<JSONObject>>();
	/** complaints: phone, type, content, longitude, dimensions */
	public final List<JSONObject> complaints = new CopyOnWriteArrayList<JSONObject>();
	/** places for the map search: uid, name, kind, address, city, telephone, lat, lng */
	public final List<JSONObject> places = new CopyOnWriteArrayList<JSONObject>();
	/** one-key check processes: session id to broadband account */
	public final Map<String, String> checks = new ConcurrentHashMap<String, String>();
	/** MAC prefix (AA-BB-CC) to vendor, and the prefixes of wireless devices */
	final Map<String, String> vendors = new ConcurrentHashMap<String, String>();
	final List<String> wireless = new CopyOnWriteArrayList<String>();
	private final BackEnd server;

	public ActivityRoutes(BackEnd server) throws IOException {
		this.server = server;
		server.state.put("activityRoutes", this);
		readVendors("oui_fix_wireless.txt", true);
		readVendors("oui_fix_others.txt", false);
		server.on(AGENT + "family_getway2.json", this::gateway);
		server.on(AGENT + "wifi_info_layer.json", this::gateway);
		server.on(AGENT + "wifi_info.json", this::gateway);
		server.on(AGENT + "family_getway_lan.json", this::lanStates);
		server.on(AGENT + "family_getway_voip.json", this::voipStates);
		server.on(AGENT + "index.json", this::onlineStatus);
		server.on(AGENT + "device_check.json", this::diagnose);
		server.on(AGENT + "device_restart.json", this::restart);
		server.on(AGENT + "wifi_ctrl.json", this::wifiSwitch);
		server.on(AGENT + "modifyWifi_name.json", this::rename);
		server.on(AGENT + "network_mdpwd.json", this::wifiPassword);
		server.on(AGENT + "wifi_logs.json", this::wifiLogs);
		server.on(AGENT + "wifi_devMacs.json", this::devices);
		server.on("/agent/2/ieeeMac/ieeeMacList.json", this::vendorsOf);
		server.on(AGENT + "network.json", this::switchState);
		server.on(AGENT + "network_ctrl.json", this::switchLine);
		server.on(AGENT + "query_dev_info.json", this::deviceInfo);
		server.on(AGENT + "update_how_terminal.json", this::terminalCount);
		server.on(AGENT + "model_ctrl2.json", this::familyControl);
		server.on(AGENT + "select_model.json", this::selectModel);
		server.on(AGENT + "save_model.json", this::saveModel);
		server.on(AGENT + "delete_model.json", this::deleteModel);
		server.on(AGENT + "model_logs.json", this::modelLogs);
		server.on(AGENT + "check_item.json", this::checkItems);
		server.on(AGENT + "network_check.json", this::check);
		server.on("/agent/2/suggestion/get.json", this::suggestionList);
		server.on("/agent/2/suggestion/post.json", this::suggest);
		server.on("/agent/1/3g/signal_complain.json", this::complain);
		server.on("/place/search", this::placeSearch);
	}

	/** The paths of a running server. */
	public static ActivityRoutes of(BackEnd server) {
		return (ActivityRoutes) server.state.get("activityRoutes");
	}

	/** A place the map search finds: kind is what a search word must name (such as 营业厅). */
	public void addPlace(String name, String kind, String address, String city, double lat, double lng) throws JSONException {
		JSONObject place = new JSONObject();
		place.put("uid", UUID.randomUUID().toString());
		place.put("name", name);
		place.put("kind", kind);
		place.put("address", address);
		place.put("city", city);
		place.put("lat", lat);
		place.put("lng", lng);
		places.add(place);
	}

	private void readVendors(String file, boolean isWireless) throws IOException {
		File table = new File("src/main/assets", file);
		if (!table.exists()) {
			return;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(table), "UTF-8"));
		try {
			for (String row; (row = in.readLine()) != null;) {
				int eq = row.indexOf('=');
				if (eq == 8) {
					String prefix = row.substring(0, 8).toUpperCase(Locale.ROOT).replace(':', '-');
					vendors.put(prefix, row.substring(9).trim());
					if (isWireless) {
						wireless.add(prefix);
					}
				}
			}
		} finally {
			in.close();
		}
	}

	// ---- who is asking

	/** The signed-in phone, or null. */
	private String phone(BackEnd.Request request) {
		return BaseRoutes.of(server).sessionPhone(request.param("token"));
	}

	/** The line of the broadband account the request names, when it is bound to the signed-in account. */
	private Line line(BackEnd.Request request) throws JSONException {
		String phone = phone(request);
		String netAccount = request.param("brandAccount");
		BaseRoutes.Account account = phone == null ? null : BaseRoutes.of(server).accounts.get(phone);
		if (account == null || netAccount == null) {
			return null;
		}
		for (Map<String, String> brand : account.brandAccounts) {
			if (netAccount.equals(brand.get("netAccount"))) {
				Line line = lines.get(netAccount);
				if (line == null) {
					line = new Line(netAccount);
					lines.put(netAccount, line);
				}
				line.status = brand.get("status");
				return line;
			}
		}
		return null;
	}

	private BackEnd.Response refused(BackEnd.Request request) throws JSONException {
		return phone(request) == null ? error(-301, "登录已失效，请重新登录") : error(-1, "宽带账号不存在");
	}

	// ---- home gateway

	private BackEnd.Response gateway(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		JSONObject answer = answer(0, "成功");
		String serial = line.netAccount.replaceAll("\\D", "");
		answer.put("brandAccount", line.netAccount);
		answer.put("devSN", "HW" + serial);
		answer.put("devVendor", "华为");
		answer.put("devModel", "HG8245");
		answer.put("devSoftwareversion", "V3R017");
		answer.put("devMac", "30:FB:B8:00:" + String.format(Locale.ROOT, "%02X:%02X", serial.length(), line.restarts & 0xFF));
		answer.put("frameip", "192.168.1.1");
		answer.put("isRouteDesc", "路由");
		answer.put("devOnlineStus", line.online ? "0" : "1");
		answer.put("hasWifi", "1");
		answer.put("netPortNum", String.valueOf(line.lan.length));
		answer.put("voicePortNum", String.valueOf(line.voip.length));
		answer.put("ssidName", line.ssid);
		answer.put("wifiPower", line.wifiStatus == 1 ? "100%" : "0%");
		answer.put("wifiDevNum", line.wifiStatus == 1 ? line.devices.size() : 0);
		answer.put("wifiStatus", line.wifiStatus);
		return json(answer);
	}

	private BackEnd.Response lanStates(BackEnd.Request request) throws Exception {
		Line line = line(request);
		return line == null ? refused(request) : ports("lanStates", line.lan, line.online);
	}

	private BackEnd.Response voipStates(BackEnd.Request request) throws Exception {
		Line line = line(request);
		return line == null ? refused(request) : ports("voipStates", line.voip, line.online);
	}

	private BackEnd.Response ports(String name, int[] ports, boolean online) throws JSONException {
		JSONArray states = new JSONArray();
		for (int i = 0; i < ports.length; i++) {
			JSONObject port = new JSONObject();
			port.put("num", i + 1);
			port.put("state", online ? ports[i] : 0);
			states.put(port);
		}
		JSONObject answer = answer(0, "成功");
		answer.put(name, states);
		return json(answer);
	}

	private BackEnd.Response onlineStatus(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		JSONObject answer = answer(0, "成功");
		answer.put("onlineStatus", line.online ? 1 : 0);
		answer.put("loginTime", time(line.loginTime));
		return json(answer);
	}

	/** Diagnosis: 0 when the gateway answers (is online). */
	private BackEnd.Response diagnose(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		return line.online ? json(answer(0, "网关在线")) : error(-1, "网关不在线");
	}

	/** A restart brings the gateway back online. */
	private BackEnd.Response restart(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		line.restarts++;
		line.online = true;
		line.loginTime = System.currentTimeMillis();
		return json(answer(0, "重启指令已发送"));
	}

	// ---- Wi-Fi

	private BackEnd.Response wifiSwitch(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		String operate = request.param("operate");
		if (!"0".equals(operate) && !"1".equals(operate)) {
			return error(-1, "操作类型错误");
		}
		line.wifiStatus = Integer.parseInt(operate);
		line.wifiLogs.add(0, log(line.wifiStatus == 1 ? "开启WiFi" : "关闭WiFi", line.wifiStatus == 1 ? "1" : "2"));
		return json(answer(0, "操作成功"));
	}

	private BackEnd.Response rename(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		String ssid = request.param("ssid");
		if (ssid == null || ssid.trim().isEmpty() || ssid.length() > 32) {
			return error(-1, "WiFi名称应为1到32个字符");
		}
		line.ssid = ssid;
		return json(answer(0, "修改成功"));
	}

	private BackEnd.Response wifiPassword(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		String password = request.param("brandPassword");
		if (password == null || password.length() < 8 || password.length() > 63) {
			return error(-1, "WiFi密码应为8到63位");
		}
		line.wifiPassword = password;
		return json(answer(0, "修改成功"));
	}

	private BackEnd.Response wifiLogs(BackEnd.Request request) throws Exception {
		Line line = line(request);
		return line == null ? refused(request) : logs(line.wifiLogs);
	}

	private BackEnd.Response devices(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		JSONArray macs = new JSONArray();
		for (String mac : line.devices) {
			macs.put(new JSONObject().put("mac", mac));
		}
		JSONObject answer = answer(0, "成功");
		answer.put("devMacs", macs);
		return json(answer);
	}

	/** Vendors of MAC prefixes (AA-BB-CC, comma separated); macList is the list as JSON text. */
	private BackEnd.Response vendorsOf(BackEnd.Request request) throws Exception {
		if (phone(request) == null) {
			return refused(request);
		}
		JSONArray found = new JSONArray();
		String macs = request.param("mac");
		for (String prefix : macs == null ? new String[0] : macs.split(",")) {
			String key = prefix.trim().toUpperCase(Locale.ROOT);
			String vendor = vendors.get(key);
			if (vendor != null) {
				JSONObject device = new JSONObject();
				device.put("mac", key);
				device.put("deviceName", vendor);
				device.put("company", vendor);
				device.put("deviceType", wireless.contains(key) ? "无线设备" : "其它设备");
				found.put(device);
			}
		}
		JSONObject answer = answer(0, "成功");
		answer.put("macList", found.toString());
		return json(answer);
	}

	// ---- broadband switch and terminals

	private BackEnd.Response switchState(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		JSONObject answer = answer(0, "成功");
		answer.put("operate", line.operate);
		answer.put("effect", line.effect);
		answer.put("startTime", "00:00");
		answer.put("endTime", "23:59");
		answer.put("operateLogs", new JSONArray(line.switchLogs));
		return json(answer);
	}

	/** brandOperate 1 pauses the line, 2 resumes it; only lines in use may be switched. */
	private BackEnd.Response switchLine(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		if (!IN_USE.equals(line.status)) {
			return error(-1, "该宽带账号当前状态不能使用宽带开关");
		}
		String operate = request.param("brandOperate");
		if ("1".equals(operate)) {
			line.operate = 0;
			line.switchLogs.add(0, log("暂停上网", "2"));
		} else if ("2".equals(operate)) {
			line.operate = 1;
			line.switchLogs.add(0, log("恢复上网", "1"));
		} else {
			return error(-1, "操作类型错误");
		}
		line.effect = "1".equals(request.param("effectFlag")) ? 1 : 0;
		return json(answer(0, line.operate == 0 ? "已暂停上网" : "已恢复上网"));
	}

	private BackEnd.Response deviceInfo(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		JSONObject answer = answer(0, "成功");
		answer.put("terminalNum", String.valueOf(line.terminals));
		answer.put("status", line.status);
		answer.put("operate", line.operate);
		answer.put("effect", line.effect);
		answer.put("devInfo", "最多可同时上网终端数：" + line.terminals);
		return json(answer);
	}

	private BackEnd.Response terminalCount(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		int count;
		try {
			count = Integer.parseInt(request.param("count"));
		} catch (NumberFormatException e) {
			count = 0;
		}
		if (count < 1 || count > 8) {
			return error(-1, "终端数应为1到8");
		}
		line.terminals = count;
		return json(answer(0, "修改成功"));
	}

	// ---- parents control

	private BackEnd.Response familyControl(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		JSONObject answer = answer(0, "成功");
		answer.put("brandStus", "1");
		answer.put("funcDest", "按时段控制家中终端上网");
		answer.put("brandAccount", line.netAccount);
		answer.put("onlineStatus", line.online ? 1 : -1);
		answer.put("loginTime", time(line.loginTime));
		answer.put("onlineTime", String.valueOf((System.currentTimeMillis() - line.loginTime) / 3600000L));
		answer.put("setModels", new JSONArray(line.models));
		answer.put("tips", "");
		return json(answer);
	}

	private JSONObject model(Line line, String key, String value) throws JSONException {
		for (JSONObject model : line.models) {
			if (model.getString(key).equals(value)) {
				return model;
			}
		}
		return null;
	}

	private BackEnd.Response selectModel(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		JSONObject chosen = model(line, "modelName", String.valueOf(request.param("modelName")));
		if (chosen == null) {
			return error(-1, "模式不存在");
		}
		for (JSONObject model : line.models) {
			model.put("isChecked", model == chosen ? 1 : 0);
		}
		line.modelLogs.add(0, log(chosen.getString("timeParam") + "<br>" + chosen.getString("weekParam") + "<br>切换到"
				+ chosen.getString("modelName"), "1"));
		return json(answer(0, "切换成功"));
	}

	/** A new mode when code is empty, else the mode with that code; name, periods and days are needed. */
	private BackEnd.Response saveModel(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		String code = request.param("code");
		String name = request.param("modelName");
		String time = request.param("time");
		String week = request.param("week");
		if (name == null || name.isEmpty() || time == null || time.isEmpty() || week == null || week.isEmpty()) {
			return error(-1, "模式名、时段与星期都不能为空");
		}
		JSONObject model = code == null || code.isEmpty() ? null : model(line, "code", code);
		JSONObject sameName = model(line, "modelName", name);
		if (sameName != null && sameName != model) {
			return error(-1, "模式名已存在");
		}
		if (model == null) {
			if (code != null && !code.isEmpty()) {
				return error(-1, "模式不存在");
			}
			model = new JSONObject();
			model.put("code", "m" + UUID.randomUUID().toString().substring(0, 8));
			model.put("modelType", "4");
			model.put("isChecked", 0);
			line.models.add(model);
		}
		model.put("modelName", name);
		model.put("timeParam", time);
		model.put("weekParam", week);
		line.modelLogs.add(0, log(time + "<br>" + week + "<br>保存" + name, "3"));
		return json(answer(0, "保存成功"));
	}

	/** The default mode and the mode in use stay. */
	private BackEnd.Response deleteModel(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		JSONObject model = model(line, "code", String.valueOf(request.param("code")));
		if (model == null) {
			return error(-1, "模式不存在");
		}
		if (DEFAULT_MODEL.equals(model.getString("modelName")) || model.getInt("isChecked") == 1) {
			return error(-1, "正在使用的模式不能删除");
		}
		line.models.remove(model);
		line.modelLogs.add(0, log(model.getString("timeParam") + "<br>" + model.getString("weekParam") + "<br>删除"
				+ model.getString("modelName"), "2"));
		return json(answer(0, "删除成功"));
	}

	private BackEnd.Response modelLogs(BackEnd.Request request) throws Exception {
		Line line = line(request);
		return line == null ? refused(request) : logs(line.modelLogs);
	}

	// ---- one-key check

	/** Starts a check process and lists its items. */
	private BackEnd.Response checkItems(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		String session = UUID.randomUUID().toString();
		checks.put(session, line.netAccount);
		JSONObject answer = answer(0, "成功");
		answer.put("sessionId", session);
		answer.put("processId", "broadband-check");
		answer.put("processInstanceId", UUID.randomUUID().toString());
		JSONArray items = new JSONArray();
		String[][] names = {{"line", "线路检测"}, {"gateway", "网关检测"}, {"wifi", "无线检测"}, {"account", "账号检测"}};
		for (String[] item : names) {
			items.put(new JSONObject().put("code", item[0]).put("name", item[1]));
		}
		answer.put("items", items);
		return json(answer);
	}

	/** One item of a started check: code 0 (正常) or -1 (异常) from the line's state. */
	private BackEnd.Response check(BackEnd.Request request) throws Exception {
		Line line = line(request);
		if (line == null) {
			return refused(request);
		}
		if (!line.netAccount.equals(checks.get(String.valueOf(request.param("sessionId"))))) {
			return error(-1, "检测已失效，请重新体检");
		}
		String item = String.valueOf(request.param("code"));
		boolean ok;
		if (item.equals("line") || item.equals("gateway")) {
			ok = line.online;
		} else if (item.equals("wifi")) {
			ok = line.wifiStatus == 1;
		} else if (item.equals("account")) {
			ok = IN_USE.equals(line.status) && line.operate == 1;
		} else {
			return error(-1, "检测项不存在");
		}
		JSONObject answer = answer(0, "成功");
		answer.put("code", ok ? "0" : "-1");
		answer.put("name", ok ? "正常" : "异常");
		return json(answer);
	}

	// ---- feedback and complaints

	private BackEnd.Response suggestionList(BackEnd.Request request) throws Exception {
		String phone = phone(request);
		if (phone == null) {
			return refused(request);
		}
		JSONObject answer = answer(0, "成功");
		List<JSONObject> mine = suggestions.get(phone);
		answer.put("suggestions", new JSONArray(mine == null ? new ArrayList<JSONObject>() : mine));
		return json(answer);
	}

	private BackEnd.Response suggest(BackEnd.Request request) throws Exception {
		String phone = phone(request);
		if (phone == null) {
			return refused(request);
		}
		String text = request.param("suggestion");
		if (text == null || text.trim().isEmpty()) {
			return error(-1, "反馈意见不能为空");
		}
		JSONObject suggestion = new JSONObject();
		suggestion.put("suggestion", text);
		suggestion.put("registerDate", time(System.currentTimeMillis()));
		suggestion.put("kind", request.param("kind"));
		suggestion.put("email", request.param("email"));
		suggestion.put("details", new JSONArray());
		List<JSONObject> mine = suggestions.get(phone);
		if (mine == null) {
			mine = new CopyOnWriteArrayList<JSONObject>();
			suggestions.put(phone, mine);
		}
		mine.add(0, suggestion);
		return json(answer(0, "提交成功"));
	}

	private BackEnd.Response complain(BackEnd.Request request) throws Exception {
		String phone = phone(request);
		if (phone == null) {
			return refused(request);
		}
		JSONObject complaint = new JSONObject();
		complaint.put("phone", phone);
		complaint.put("type", request.param("type"));
		complaint.put("content", request.param("content"));
		complaint.put("longitude", request.param("longitude"));
		complaint.put("dimensions", request.param("dimensions"));
		complaints.add(complaint);
		return json(answer(0, "申告已受理"));
	}

	// ---- map place search

	/** Places whose kind the query names within radius metres of location (lat,lng); when there are
	 * none, the cities that hold such places. */
	private BackEnd.Response placeSearch(BackEnd.Request request) throws Exception {
		String query = String.valueOf(request.param("query"));
		String[] at = String.valueOf(request.param("location")).split(",");
		double lat = Double.parseDouble(at[0]);
		double lng = Double.parseDouble(at[1]);
		double radius = Double.parseDouble(String.valueOf(request.param("radius")));
		JSONArray results = new JSONArray();
		Map<String, Integer> cities = new ConcurrentHashMap<String, Integer>();
		for (JSONObject place : places) {
			if (!query.contains(place.getString("kind"))) {
				continue;
			}
			if (distance(lat, lng, place.getDouble("lat"), place.getDouble("lng")) <= radius) {
				JSONObject found = new JSONObject(place.toString());
				found.put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")));
				results.put(found);
			} else {
				Integer num = cities.get(place.getString("city"));
				cities.put(place.getString("city"), num == null ? 1 : num + 1);
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("status", 0);
		answer.put("results", results);
		JSONArray cityList = new JSONArray();
		if (results.length() == 0) {
			for (Map.Entry<String, Integer> city : cities.entrySet()) {
				cityList.put(new JSONObject().put("name", city.getKey()).put("num", city.getValue()));
			}
		}
		answer.put("cities", cityList);
		return json(answer);
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ---- answers

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
	}

	/** A log entry, for lists kept newest first. */
	private static JSONObject log(String dest, String type) throws JSONException {
		JSONObject log = new JSONObject();
		log.put("operateTime", time(System.currentTimeMillis()));
		log.put("operateDest", dest);
		log.put("optyType", type);
		return log;
	}

	private static BackEnd.Response logs(List<JSONObject> logs) throws JSONException {
		JSONObject answer = answer(0, "成功");
		answer.put("operateLogs", new JSONArray(logs));
		return json(answer);
	}

	private static JSONObject answer(int result, String description) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("result", result);
		json.put("description", description);
		return json;
	}

	private static BackEnd.Response json(JSONObject answer) {
		return BackEnd.Response.json(answer.toString());
	}

	private static BackEnd.Response error(int result, String description) throws JSONException {
		return json(answer(result, description));
	}
}
