/* Stand-in for the carrier's web back end, the part the shared base of the older native screens
 * calls: random codes (the text message is kept in an outbox instead of being sent), sign-in with a
 * password or a random code, sign-out, registration and password reset. It keeps real state in the
 * server's state: the accounts with their passwords and bound broadband accounts, the sessions, and
 * a record of each sign-in and sign-out. Requests are checked as the app signs and encrypts them. */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BaseRoutes {
	/** The app's placeholder key for the password it sends (3DES over the reversed password). */
	private static final String PASSWORD_KEY = "KEY_PLACEHOLDER_24_CHARS";
	/** A session lasts this long. */
	private static final long SESSION_MILLIS = 2 * 60 * 60 * 1000L;

	/** One account, by its phone number. */
	public static final class Account {
		public final String phone;
		public volatile String password;
		public volatile String areaCode = "025";
		public volatile String areaName = "南京";
		/** Stable user id the back end hands out with every session. */
		public final String passportCode = UUID.randomUUID().toString().replace("-", "");
		/** Bound broadband accounts, each with the keys of a brandAccounts entry of the sign-in answer. */
		public final List<Map<String, String>> brandAccounts = new CopyOnWriteArrayList<Map<String, String>>();

		public Account(String phone, String password) {
			this.phone = phone;
			this.password = password;
		}

		/** Binds a broadband account (prodSpecId "9") with its access number. */
		public void bindBroadband(String netAccount, String accessNumber) {
			Map<String, String> brand = new ConcurrentHashMap<String, String>();
			brand.put("netAccount", netAccount);
			brand.put("accessNumber", accessNumber);
			brand.put("prodSpecId", "9");
			brand.put("areaCode", areaCode);
			brand.put("status", "1");
			brand.put("name", "宽带");
			brandAccounts.add(brand);
		}
	}

	/** A signed-in session. */
	static final class Session {
		final String phone;
		final long until;

		Session(String phone, long until) {
			this.phone = phone;
			this.until = until;
		}
	}

	/** Accounts by phone number. */
	public final Map<String, Account> accounts;
	/** The last random code sent to each phone number (the text message outbox). */
	public final Map<String, String> sentCodes;
	/** "login 138..." and "logout 138..." in the order they happened. */
	public final List<String> records;
	final Map<String, Session> sessions;
	private final SecureRandom random = new SecureRandom();

	@SuppressWarnings("unchecked")
	public BaseRoutes(BackEnd server) {
		accounts = (Map<String, Account>) shared(server, "accounts", new ConcurrentHashMap<String, Account>());
		sentCodes = (Map<String, String>) shared(server, "sentCodes", new ConcurrentHashMap<String, String>());
		records = (List<String>) shared(server, "records", new CopyOnWriteArrayList<String>());
		sessions = (Map<String, Session>) shared(server, "sessions", new ConcurrentHashMap<String, Session>());
		server.state.put("baseRoutes", this);
		server.on("/agent/1/authention/get_random.json", this::randomCode);
		server.on("/agent/1/authention/get_random2.json", this::randomCode);
		server.on("/agent/1/authention/login.json", this::login);
		server.on("/agent/1/authention/logout.json", this::logout);
		server.on("/agent/3/uc/login.json", this::accountLogin);
		server.on("/agent/3/uc/reg.json", this::register);
		server.on("/agent/3/uc/resetPassword.json", this::resetPassword);
	}

	/** The base's paths of a running server. */
	public static BaseRoutes of(BackEnd server) {
		return (BaseRoutes) server.state.get("baseRoutes");
	}

	/** The phone number a valid token belongs to, or null. */
	public String sessionPhone(String token) {
		Session session = token == null ? null : sessions.get(token);
		return session == null || session.until < System.currentTimeMillis() ? null : session.phone;
	}

	private static Object shared(BackEnd server, String name, Object empty) {
		Object present = server.state.get(name);
		if (present == null) {
			server.state.put(name, empty);
			return empty;
		}
		return present;
	}

	private BackEnd.Response randomCode(BackEnd.Request request) throws Exception {
		String phone = request.param("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return error(-1, "请输入有效手机号码");
		}
		if (!signed(request)) {
			return error(-1, "签名错误");
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		sentCodes.put(phone, code);
		return BackEnd.Response.json(answer(0, "验证码已发送").toString());
	}

	/** Sign-in with the password (passwordType 1) or the last random code (2), both encrypted. */
	private BackEnd.Response login(BackEnd.Request request) throws Exception {
		String phone = request.param("phone");
		if (!signed(request)) {
			return error(-1, "签名错误");
		}
		Account account = phone == null ? null : accounts.get(phone);
		String sent = request.param("password");
		if ("2".equals(request.param("passwordType"))) {
			String code = phone == null ? null : sentCodes.get(phone);
			if (code == null || !encrypt(code).equals(sent)) {
				return error(-1, "验证码错误");
			}
			sentCodes.remove(phone);
			if (account == null) {
				return error(-1, "该号码尚未注册");
			}
		} else if (account == null || !encrypt(account.password).equals(sent)) {
			return error(-1, "账号或密码错误");
		}
		return signIn(account);
	}

	/** Account sign-in: the form comes as JSON in req_param, with the password or random code as typed. */
	private BackEnd.Response accountLogin(BackEnd.Request request) throws Exception {
		String param = request.param("req_param");
		JSONObject form = new JSONObject(param == null ? "{}" : param);
		String phone = form.optString("account");
		Account account = accounts.get(phone);
		if (form.has("randCode")) {
			String code = sentCodes.get(phone);
			if (code == null || !code.equals(form.optString("randCode"))) {
				return error(-1, "验证码错误");
			}
			sentCodes.remove(phone);
			if (account == null) {
				return error(-1, "该号码尚未注册");
			}
		} else if (account == null || !account.password.equals(form.optString("password"))) {
			return error(-1, "账号或密码错误");
		}
		return signIn(account);
	}

	private BackEnd.Response signIn(Account account) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		long now = System.currentTimeMillis();
		sessions.put(token, new Session(account.phone, now + SESSION_MILLIS));
		records.add("login " + account.phone);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.ROOT);
		JSONObject answer = answer(0, "登录成功");
		answer.put("token", token);
		answer.put("passportCode", account.passportCode);
		answer.put("areaCode", account.areaCode);
		answer.put("areaName", account.areaName);
		answer.put("currentTime", time.format(new Date(now)));
		answer.put("failtime", time.format(new Date(now + SESSION_MILLIS)));
		JSONArray brands = new JSONArray();
		for (Map<String, String> brand : account.brandAccounts) {
			brands.put(new JSONObject(brand));
		}
		answer.put("brandAccounts", brands);
		return BackEnd.Response.json(answer.toString());
	}

	private BackEnd.Response logout(BackEnd.Request request) throws Exception {
		String token = request.param("token");
		String phone = sessionPhone(token);
		if (phone == null || !phone.equals(request.param("phone"))) {
			return error(-301, "登录已失效，请重新登录");
		}
		sessions.remove(token);
		records.add("logout " + phone);
		return BackEnd.Response.json(answer(0, "已退出").toString());
	}

	private BackEnd.Response register(BackEnd.Request request) throws Exception {
		String phone = request.param("phone");
		String password = request.param("password");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return error(-1, "请输入有效手机号码");
		}
		if (!request.params.containsKey("randomCode") || !request.param("randomCode").equals(sentCodes.get(phone))) {
			return error(-1, "验证码错误");
		}
		if (password == null || password.length() < 6) {
			return error(-1, "请控制密码长度在6~50位");
		}
		if (accounts.containsKey(phone)) {
			return error(-1, "该号码已注册");
		}
		sentCodes.remove(phone);
		accounts.put(phone, new Account(phone, password));
		JSONObject answer = answer(0, "注册成功");
		answer.put("brandAccounts", new JSONArray());
		return BackEnd.Response.json(answer.toString());
	}

	private BackEnd.Response resetPassword(BackEnd.Request request) throws Exception {
		String phone = request.param("phone");
		Account account = phone == null ? null : accounts.get(phone);
		String code = phone == null ? null : sentCodes.get(phone);
		if (code == null || !code.equals(request.param("randomCode"))) {
			return error(-1, "验证码错误");
		}
		if (account == null) {
			return error(-1, "该号码尚未注册");
		}
		String password = request.param("password");
		if (password == null || password.length() < 6) {
			return error(-1, "请控制密码长度在6~50位");
		}
		sentCodes.remove(phone);
		account.password = password;
		return BackEnd.Response.json(answer(0, "密码已重置").toString());
	}

	/** verifySign: Base64 (URL-safe) of MD5 over the byte-reversed MD5 of phone + timestamp + clientType. */
	private static boolean signed(BackEnd.Request request) throws GeneralSecurityException, UnsupportedEncodingException {
		String sign = request.param("verifySign");
		String source = request.param("phone") + request.param("timestamp") + request.param("clientType");
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = md5.digest(source.getBytes("UTF-8"));
		for (int i = 0, j = digest.length - 1; i < j; i++, j--) {
			byte b = digest[i];
			digest[i] = digest[j];
			digest[j] = b;
		}
		String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(md5.digest(digest));
		return expected.equals(sign);
	}

	/** The form the app sends a password or code in: 3DES with the app's key over the reversed text. */
	private static String encrypt(String text) throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY.getBytes("UTF-8"), "DESede"));
		byte[] reversed = new StringBuilder(text).reverse().toString().getBytes("UTF-8");
		return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(reversed));
	}

	private static JSONObject answer(int result, String description) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("result", result);
		json.put("description", description);
		return json;
	}

	private static BackEnd.Response error(int result, String description) throws JSONException {
		return BackEnd.Response.json(answer(result, description).toString());
	}
}
