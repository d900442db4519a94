/* Stand-in for the carrier's web back end, the part the interception and backup screens call: the
 * contact book backup (a multipart upload whose file is checked against the MD5 the app sends) and
 * its download, the backup and download of the interception settings (black list, white list and
 * mode), the SMS reports and the version check. Backups and reports are kept per signed-in phone,
 * the sessions being the base's (BaseRoutes); a request without a valid token gets -301. */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class InterceptRoutes {
	/** Contact book backups (the uploaded file, a JSON array of contacts) by phone. */
	public final Map<String, String> contactBackups = new ConcurrentHashMap<String, String>();
	/** Settings backups ({blacklist, whitelist, policy}) by phone. */
	public final Map<String, JSONObject> settingBackups = new ConcurrentHashMap<String, JSONObject>();
	/** Reported messages, each with the phone that reported it. */
	public final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();
	/** The newest client the version check offers; null when there is none. */
	public volatile JSONObject latestClient;

	private final BackEnd server;

	public InterceptRoutes(BackEnd server) {
		this.server = server;
		server.state.put("interceptRoutes", this);
		server.on("/agent/2/contacts/backup.json", this::backupContacts);
		server.on("/agent/2/contacts/download.json", this::downloadContacts);
		server.on("/agent/1/setting/backup.json", this::backupSetting);
		server.on("/agent/1/setting/get.json", this::getSetting);
		server.on("/agent/2/complain/sms_update.json", this::reportSms);
		server.on("/agent/1/version/get.json", this::version);
	}

	/** This area's paths of a running server. */
	public static InterceptRoutes of(BackEnd server) {
		return (InterceptRoutes) server.state.get("interceptRoutes");
	}

	private String phone(Map<String, String> params) {
		return BaseRoutes.of(server).sessionPhone(params.get("token"));
	}

	private BackEnd.Response backupContacts(BackEnd.Request request) throws Exception {
		Map<String, String> parts = multipart(request);
		String phone = phone(parts);
		if (phone == null) {
			return answer(-301, "登录已失效，请重新登录");
		}
		String file = parts.get("file");
		if (file == null) {
			return answer(-1, "没有收到通讯录文件");
		}
		if (!md5(file).equals(parts.get("verify"))) {
			return answer(-1, "通讯录文件校验失败");
		}
		try {
			new JSONArray(file);
		} catch (JSONException e) {
			return answer(-1, "通讯录文件格式错误");
		}
		contactBackups.put(phone, file);
		return answer(0, "备份成功");
	}

	private BackEnd.Response downloadContacts(BackEnd.Request request) throws Exception {
		String phone = phone(request.params);
		if (phone == null) {
			return answer(-301, "登录已失效，请重新登录");
		}
		String file = contactBackups.get(phone);
		if (file == null) {
			return answer(-1, "云端没有您的通讯录备份");
		}
		JSONObject json = result(0, "");
		json.put("list", new JSONArray(file));
		return BackEnd.Response.json(json.toString());
	}

	private BackEnd.Response backupSetting(BackEnd.Request request) throws Exception {
		String phone = phone(request.params);
		if (phone == null) {
			return answer(-301, "登录已失效，请重新登录");
		}
		JSONObject setting = new JSONObject();
		setting.put("blacklist", new JSONArray(request.param("blacklist")));
		setting.put("whitelist", new JSONArray(request.param("whitelist")));
		setting.put("policy", Integer.parseInt(request.param("policy")));
		settingBackups.put(phone, setting);
		return answer(0, "备份成功");
	}

	private BackEnd.Response getSetting(BackEnd.Request request) throws Exception {
		String phone = phone(request.params);
		if (phone == null) {
			return answer(-301, "登录已失效，请重新登录");
		}
		JSONObject setting = settingBackups.get(phone);
		if (setting == null) {
			return answer(-1, "云端没有您的设置备份");
		}
		JSONObject json = result(0, "");
		json.put("blacklist", setting.getJSONArray("blacklist"));
		json.put("whitelist", setting.getJSONArray("whitelist"));
		json.put("policy", setting.getInt("policy"));
		return BackEnd.Response.json(json.toString());
	}

	private BackEnd.Response reportSms(BackEnd.Request request) throws Exception {
		String phone = phone(request.params);
		if (phone == null) {
			return answer(-301, "登录已失效，请重新登录");
		}
		JSONArray messages = new JSONArray(request.param("param"));
		if (messages.length() == 0) {
			return answer(-1, "请选择要举报的短信");
		}
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			message.put("reporter", phone);
			reports.add(message);
		}
		return answer(0, "举报成功");
	}

	/** hasNewVersion 1 with the newest client when it is newer than the version sent. */
	private BackEnd.Response version(BackEnd.Request request) throws Exception {
		JSONObject latest = latestClient;
		JSONObject json = result(0, "");
		if (latest != null && newer(latest.getString("verson"), request.param("version"))) {
			for (Iterator<String> keys = latest.keys(); keys.hasNext(); ) {
				String key = keys.next();
				json.put(key, latest.get(key));
			}
			json.put("hasNewVersion", "1");
		} else {
			json.put("hasNewVersion", "0");
		}
		return BackEnd.Response.json(json.toString());
	}

	private static boolean newer(String latest, String current) {
		String[] a = latest.split("\\.");
		String[] b = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	/** The parts of a multipart/form-data body by name (text as UTF-8); the boundary is its first line. */
	private static Map<String, String> multipart(BackEnd.Request request) throws UnsupportedEncodingException {
		Map<String, String> parts = new ConcurrentHashMap<String, String>();
		String body = new String(request.body, "ISO-8859-1");
		int lineEnd = body.indexOf("\r\n");
		if (!body.startsWith("--") || lineEnd < 0) {
			return parts;
		}
		String boundary = body.substring(0, lineEnd);
		for (String part : body.split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headersEnd + 4, part.length() - 2);
			parts.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
		}
		return parts;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static JSONObject result(int result, String description) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("result", result);
		json.put("description", description);
		return json;
	}

	private static BackEnd.Response answer(int result, String description) throws JSONException {
		return BackEnd.Response.json(result(result, description).toString());
	}
}
