/* Stand-in for the carrier's self-diagnosis back end that the troubleshooting screens call: the
 * products of an account with the trouble items of each kind, detection of a line's faults, remote
 * repair, the detection history with its clearing, and the interactive fault questions. It keeps
 * real state: the faults present on each line (by broadband or iTV account), the trouble items,
 * the question scripts and each user's history. Accounts, their lines and the sessions are the
 * base's (BaseRoutes); a request without a valid token is answered -301 as the app expects. */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PeaceRoutes {
	/** iTV lines have this prodSpecId; any other line is broadband. */
	public static final String ITV = "881";

	/** A fault on a line: the check that finds it and how a repair clears it. */
	public static final class Fault {
		public final String check;
		public final String message;
		/** The repair that clears it; "" when only a technician can. */
		public final String fixCode;
		/** 0 an ordinary fault, 1 an outage in the area, 2 the product is in arrears. */
		public final int severity;

		public Fault(String check, String message, String fixCode, int severity) {
			this.check = check;
			this.message = message;
			this.fixCode = fixCode;
			this.severity = severity;
		}
	}

	/** One step of a question script: the question and its answers, each naming the next step. */
	public static final class Step {
		public final String question;
		/** answer text, next step id */
		public final Map<String, String> answers = new LinkedHashMap<String, String>();

		public Step(String question) {
			this.question = question;
		}
	}

	/** Faults present, by the line's account (netAccount). */
	public final Map<String, List<Fault>> faults = new ConcurrentHashMap<String, List<Fault>>();
	/** Trouble items offered for broadband and for iTV lines. */
	public final JSONArray broadbandTroubles = new JSONArray();
	public final JSONArray itvTroubles = new JSONArray();
	/** Question scripts by trouble id: steps by id, "" the first. */
	public final Map<String, Map<String, Step>> scripts = new ConcurrentHashMap<String, Map<String, Step>>();
	/** Detections and repairs by user (phone), oldest first. */
	public final Map<String, List<JSONObject>> history = new ConcurrentHashMap<String, List<JSONObject>>();

	private final BaseRoutes base;

	public PeaceRoutes(BackEnd server) throws JSONException {
		base = BaseRoutes.of(server);
		server.state.put("peaceRoutes", this);
		broadbandTroubles.put(trouble("无法上网", "1001", null));
		broadbandTroubles.put(trouble("网速慢", "1002", null));
		itvTroubles.put(trouble("iTV无法观看", "2001", new String[][] {{"黑屏", "2001-1", "0"},
				{"提示错误码1302", "2001-2", "0"}, {"其他现象", "2001-9", "1"}}));
		Map<String, Step> script = new ConcurrentHashMap<String, Step>();
		Step first = new Step("请查看光猫上的LOS灯");
		first.answers.put("红灯闪烁", "los");
		first.answers.put("不亮", "reboot");
		script.put("", first);
		script.put("los", new Step("光纤线路中断，请拨打10000报修"));
		script.put("reboot", new Step("请重启光猫，等待两分钟后再试"));
		scripts.put("1001", script);
		server.on("/agent/1/offer/get_products.json", this::products);
		server.on("/agent/1/repair/detectTrouble.json", this::detect);
		server.on("/agent/1/repair/fix_trouble.json", this::fix);
		server.on("/agent/1/repair/history.json", this::history);
		server.on("/agent/1/repair/historyclear.json", this::clearHistory);
		server.on("/agent/1/interactive_script/choise.json", this::choice);
	}

	/** The troubleshooting paths of a running server. */
	public static PeaceRoutes of(BackEnd server) {
		return (PeaceRoutes) server.state.get("peaceRoutes");
	}

	/** Puts a fault on a line. */
	public void addFault(String netAccount, Fault fault) {
		List<Fault> list = faults.get(netAccount);
		if (list == null) {
			list = new CopyOnWriteArrayList<Fault>();
			faults.put(netAccount, list);
		}
		list.add(fault);
	}

	private static JSONObject trouble(String name, String id, String[][] scenes) throws JSONException {
		JSONObject trouble = new JSONObject();
		trouble.put("troubleName", name);
		trouble.put("troubleId", id);
		trouble.put("privilageType", 1);
		trouble.put("businesssType", 1);
		if (scenes != null) {
			JSONArray codes = new JSONArray();
			for (String[] scene : scenes) {
				codes.put(new JSONObject().put("sceneName", scene[0]).put("sceneCode", scene[1])
						.put("privilageType", Integer.parseInt(scene[2])));
			}
			trouble.put("troubleSceneCode", codes);
		}
		return trouble;
	}

	/** The lines an account names: a user's own lines for a phone number, else the line with that account. */
	private List<Map<String, String>> lines(String account) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		BaseRoutes.Account owner = account == null ? null : base.accounts.get(account);
		for (BaseRoutes.Account each : base.accounts.values()) {
			for (Map<String, String> line : each.brandAccounts) {
				if (each == owner || line.get("netAccount").equals(account)) {
					found.add(line);
				}
			}
		}
		return found;
	}

	private Map<String, String> line(String netAccount) {
		List<Map<String, String>> found = netAccount == null ? new ArrayList<Map<String, String>>() : lines(netAccount);
		for (Map<String, String> line : found) {
			if (line.get("netAccount").equals(netAccount)) {
				return line;
			}
		}
		return null;
	}

	/** The line named, or with none named the user's current line: the first bound (where setDefault puts it). */
	private Map<String, String> line(String phone, String netAccount) {
		List<Map<String, String>> own = base.accounts.get(phone).brandAccounts;
		return netAccount == null || netAccount.isEmpty() ? (own.isEmpty() ? null : own.get(0)) : line(netAccount);
	}

	private static String prodSpec(Map<String, String> line) {
		return ITV.equals(line.get("prodSpecId")) ? "3" : "2";
	}

	/** Products: each line as a brand (broadband) or iTV with the trouble items of its kind, and the list the test-account check reads. */
	private BackEnd.Response products(BackEnd.Request request) throws JSONException {
		if (base.sessionPhone(request.param("token")) == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		JSONArray brands = new JSONArray();
		JSONArray itvs = new JSONArray();
		JSONArray prodSpecList = new JSONArray();
		for (Map<String, String> line : lines(request.param("account"))) {
			JSONObject product = new JSONObject();
			product.put("proId", line.get("netAccount"));
			product.put("prodSpecId", line.get("prodSpecId"));
			product.put("accessNumber", line.get("accessNumber"));
			product.put("netAccount", line.get("netAccount"));
			product.put("name", line.get("name"));
			product.put(ITV.equals(line.get("prodSpecId")) ? "areaId" : "areaCode", line.get("areaCode"));
			(ITV.equals(line.get("prodSpecId")) ? itvs : brands).put(product);
			prodSpecList.put(new JSONObject().put("accessNumber", line.get("accessNumber"))
					.put("netAccount", line.get("netAccount")).put("prodSpec", prodSpec(line)));
		}
		JSONObject answer = answer(0, "");
		answer.put("resultCode", 0);
		answer.put("brands", brands);
		answer.put("brandTroubles", broadbandTroubles);
		answer.put("iTVs", itvs);
		answer.put("iTVTroubles", itvTroubles);
		answer.put("prodSpecList", prodSpecList);
		return BackEnd.Response.json(answer.toString());
	}

	/** Detection: reports the line's faults (the first one in detail) and records it in the user's history; without a
	 * line named, of the user's current line (as is a repair). */
	private BackEnd.Response detect(BackEnd.Request request) throws JSONException {
		String phone = base.sessionPhone(request.param("token"));
		if (phone == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		Map<String, String> line = line(phone, request.param("netAccount"));
		if (line == null) {
			return error(-1, "未查到该业务");
		}
		List<Fault> present = faults.get(line.get("netAccount"));
		present = present == null ? new ArrayList<Fault>() : present;
		JSONObject answer = answer(0, "检测完成");
		answer.put("errorCount", present.size());
		answer.put("warningCount", 0);
		JSONArray items = new JSONArray();
		if (present.isEmpty()) {
			items.put(item("线路检测", "正常", 0));
		} else {
			Fault first = present.get(0);
			answer.put("errorCode", 1);
			answer.put("errorMessage", first.message);
			answer.put("fixCode", first.fixCode);
			answer.put("severity", first.severity);
			for (Fault fault : present) {
				items.put(item(fault.check, fault.message, 1));
			}
		}
		record(phone, line, present.size(), items);
		return BackEnd.Response.json(answer.toString());
	}

	/** Repair: clears the fault the repair code names and records it; anything else fails. */
	private BackEnd.Response fix(BackEnd.Request request) throws JSONException {
		String phone = base.sessionPhone(request.param("token"));
		if (phone == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		Map<String, String> line = line(phone, request.param("netAccount"));
		List<Fault> present = line == null ? null : faults.get(line.get("netAccount"));
		String code = request.param("detailsId");
		if (present != null && code != null && code.length() > 0) {
			for (Fault fault : present) {
				if (code.equals(fault.fixCode)) {
					present.remove(fault);
					record(phone, line, present.size(), new JSONArray().put(item(fault.check, "已修复", 2)));
					return BackEnd.Response.json(answer(0, "修复成功").toString());
				}
			}
		}
		return error(-1, "修复失败");
	}

	private BackEnd.Response history(BackEnd.Request request) throws JSONException {
		String phone = base.sessionPhone(request.param("token"));
		if (phone == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		JSONArray records = new JSONArray();
		List<JSONObject> kept = history.get(phone);
		if (kept != null) {
			for (int i = kept.size() - 1; i >= 0; i--) {
				records.put(kept.get(i));
			}
		}
		return BackEnd.Response.json(answer(0, "").put("records", records).toString());
	}

	private BackEnd.Response clearHistory(BackEnd.Request request) throws JSONException {
		String phone = base.sessionPhone(request.param("token"));
		if (phone == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		history.remove(phone);
		return BackEnd.Response.json(answer(0, "已清空").toString());
	}

	/** A question step: the first of the trouble's script, or the one the chosen answer leads to. */
	private BackEnd.Response choice(BackEnd.Request request) throws JSONException {
		if (base.sessionPhone(request.param("token")) == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		Map<String, Step> script = scripts.get(String.valueOf(request.param("scene")));
		String id = request.param("nodeId") == null ? "" : request.param("nodeId");
		Step step = script == null ? null : script.get(id);
		if (step == null) {
			return error(-1, "没有相关提示");
		}
		JSONArray choises = new JSONArray();
		int value = 1;
		for (Map.Entry<String, String> answer : step.answers.entrySet()) {
			choises.put(new JSONObject().put("name", answer.getKey()).put("nodeId", answer.getValue()).put("value", value++));
		}
		return BackEnd.Response.json(answer(0, step.question).put("choises", choises).toString());
	}

	private void record(String phone, Map<String, String> line, int errorCount, JSONArray items) throws JSONException {
		List<JSONObject> kept = history.get(phone);
		if (kept == null) {
			kept = new CopyOnWriteArrayList<JSONObject>();
			history.put(phone, kept);
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		kept.add(new JSONObject().put("code", time).put("time", time).put("errorCount", errorCount)
				.put("productType", Integer.parseInt(prodSpec(line))).put("items", items));
	}

	private static JSONObject item(String name, String result, int state) throws JSONException {
		return new JSONObject().put("name", name).put("result", result).put("state", state);
	}

	private static JSONObject answer(int result, String description) throws JSONException {
		return new JSONObject().put("result", result).put("description", description);
	}

	private static BackEnd.Response error(int result, String description) throws JSONException {
		return BackEnd.Response.json(answer(result, description).toString());
	}
}
