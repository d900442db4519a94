/* Stand-in for the part of the carrier's back end that the v2 screens call beyond the base's
 * sign-in: the broadband lines on record for a phone number and linking/unlinking them to the
 * signed-in account, the default line and its contract (access type, bandwidth, payment), the QR
 * code of a user (an image of the link it carries), referrals made by scanning such a code or
 * typing a phone number, the home screen's menus and share text, speed-test records with the
 * speed-test red pack (one a day for each account while the campaign runs), and the carrier's
 * recognition of the phone number behind a mobile-data device (none unless a test's own call
 * records one). State lives with the base's accounts in the server's state. */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class V2Routes {
	/** A broadband line on the carrier's record. */
	public static final class Line {
		public final String account;
		public final String areaCode;
		public final String accessNumber;
		/** The line's broadband password, for linking it by account and password; none unless set. */
		public volatile String password;

		public Line(String account, String areaCode, String accessNumber) {
			this.account = account;
			this.areaCode = areaCode;
			this.accessNumber = accessNumber;
		}
	}

	/** A bound line's contract; made with these defaults when first asked for. */
	public static final class Contract {
		/** FTTH, FTTB or ADSL */
		public volatile String accessType = "FTTH";
		public volatile String downloadBrand = "100M";
		/** 0 paid up, else in arrears */
		public volatile int payState;
		/** a repair order is open on the line */
		public volatile boolean repairOrder;
	}

	private final BackEnd server;
	/** The contracts of the bound lines, by broadband account. */
	public final Map<String, Contract> contracts = new ConcurrentHashMap<String, Contract>();
	/** Whether the speed-test red pack campaign runs (the redPack switch of the resources). */
	public volatile boolean redPack = true;
	/** The day (yyyy-MM-dd) each phone number last got a red pack. */
	public final Map<String, String> redPacks = new ConcurrentHashMap<String, String>();
	/** The lines on record for each phone number. */
	public final Map<String, List<Line>> lines = new ConcurrentHashMap<String, List<Line>>();
	/** Who referred whom: the referred phone number to the referrer's. */
	public final Map<String, String> referrers = new ConcurrentHashMap<String, String>();
	/** The phone number the mobile network shows for a device (by the device info it sends). */
	public final Map<String, String> mobileLines = new ConcurrentHashMap<String, String>();
	/** Speed-test records as uploaded. */
	public final List<Map<String, String>> speedRecords = new CopyOnWriteArrayList<Map<String, String>>();

	public V2Routes(BackEnd server) {
		this.server = server;
		server.state.put("v2Routes", this);
		server.on("/agent/3/ucAuth/queryBrandList.json", this::queryLines);
		server.on("/agent/3/ucAuth/bindBrandList.json", this::bind);
		server.on("/agent/3/ucAuth/unbindBrand.json", this::unbind);
		server.on("/agent/3/ucAuth/setDefault.json", this::setDefault);
		server.on("/agent/3/uc/ewm.html", this::qrCode);
		server.on("/agent/3/ucAuth/tjm.json", this::referByCode);
		server.on("/agent/3/ucAuth/tjr.json", this::referByPhone);
		server.on("/agent/3/ucAuth/tjc.json", this::referrer);
		server.on("/agent/3/ucAuth/queryMaintenanceCount.json", this::counts);
		server.on("/agent/3/velocity/upload.json", this::speedRecord);
		server.on("/agent/3/redpack/a.json", this::giveRedPack);
		server.on("/agent/1/offertrouble/getBrandInfoModel.json", this::contract);
		server.on("/agent/3/dynamicconfig/menu_list.json", request -> ok());
		server.on("/agent/3/dynamicconfig/service_mall.json", request -> ok());
		server.on("/agent/3/dynamicconfig/resources.json", request -> BackEnd.Response.json(
				answer(0, "").put("serverTime", System.currentTimeMillis()).put("redPack", redPack ? 1 : 0).toString()));
		server.on("/agent/2/app/share.json", this::share);
		server.on("/agent/2/app/checkOnline.json", this::mobileLine);
	}

	public static V2Routes of(BackEnd server) {
		return (V2Routes) server.state.get("v2Routes");
	}

	/** The signed-in account of a request (token), or null. */
	private BaseRoutes.Account account(BackEnd.Request request) {
		BaseRoutes base = BaseRoutes.of(server);
		String phone = base.sessionPhone(request.param("token"));
		return phone == null ? null : base.accounts.get(phone);
	}

	private BackEnd.Response queryLines(BackEnd.Request request) throws Exception {
		if (account(request) == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		JSONArray list = new JSONArray();
		List<Line> found = lines.get(String.valueOf(request.param("phone")));
		if (found != null) {
			for (Line line : found) {
				list.put(new JSONObject().put("account", line.account).put("areaCode", line.areaCode)
						.put("accessNumber", line.accessNumber));
			}
		}
		return BackEnd.Response.json(answer(0, "").put("list", list).toString());
	}

	/** Links the chosen lines of the queried phone (brandType 1), or one line by its account and password
	 * (2) or by the text-message code sent to the phone number it is on record for (3), to the signed-in account. */
	private BackEnd.Response bind(BackEnd.Request request) throws Exception {
		BaseRoutes.Account account = account(request);
		if (account == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		JSONObject form = new JSONObject(String.valueOf(request.param("req_param")));
		if (form.optInt("brandType") == 2 || form.optInt("brandType") == 3) {
			return bindOne(account, form);
		}
		List<Line> found = lines.get(form.optString("queryAccount"));
		JSONArray chosen = new JSONArray(form.optString("brandAccounts", "[]"));
		if (form.optInt("brandType") != 1 || found == null || chosen.length() == 0) {
			return error(-1, "宽带账号验证失败");
		}
		for (int i = 0; i < chosen.length(); i++) {
			Line line = find(found, chosen.getJSONObject(i).optString("account"));
			if (line == null) {
				return error(-1, "该宽带账号不属于此号码");
			}
			if (bound(account, line.account) == null) {
				account.bindBroadband(line.account, line.accessNumber);
			}
		}
		return BackEnd.Response.json(answer(0, "关联成功").put("brandAccounts", brands(account)).toString());
	}

	private BackEnd.Response bindOne(BaseRoutes.Account account, JSONObject form) throws JSONException {
		Line line = null;
		if (form.optInt("brandType") == 2) {
			for (List<Line> held : lines.values()) {
				Line found = find(held, form.optString("account"));
				if (found != null && found.password != null && found.password.equals(form.optString("password"))) {
					line = found;
				}
			}
		} else {
			String phone = form.optString("randomAndPwd");
			List<Line> held = lines.get(phone);
			if (held != null && form.optString("sysCode").equals(BaseRoutes.of(server).sentCodes.get(phone))) {
				BaseRoutes.of(server).sentCodes.remove(phone);
				line = find(held, form.optString("account"));
			}
		}
		if (line == null) {
			return error(-1, form.optInt("brandType") == 2 ? "宽带账号或密码错误" : "验证码错误或宽带账号不属于此号码");
		}
		if (bound(account, line.account) == null) {
			account.bindBroadband(line.account, line.accessNumber);
		}
		return BackEnd.Response.json(answer(0, "关联成功").put("brandAccounts", brands(account)).toString());
	}

	private BackEnd.Response unbind(BackEnd.Request request) throws Exception {
		BaseRoutes.Account account = account(request);
		if (account == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		Map<String, String> brand = bound(account, request.param("netAccount"));
		if (brand == null) {
			return error(-1, "未关联该宽带账号");
		}
		account.brandAccounts.remove(brand);
		return BackEnd.Response.json(answer(0, "已解除关联").put("brandAccounts", brands(account)).toString());
	}

	private BackEnd.Response setDefault(BackEnd.Request request) throws Exception {
		BaseRoutes.Account account = account(request);
		if (account == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		Map<String, String> brand = bound(account, request.param("brandAccount"));
		if (brand == null) {
			return error(-1, "未关联该宽带账号");
		}
		account.brandAccounts.remove(brand);
		account.brandAccounts.add(0, brand);
		return ok();
	}

	/** The user's QR code: a PNG of the address asked for, which carries the user's passport code. */
	private BackEnd.Response qrCode(BackEnd.Request request) throws Exception {
		StringBuilder link = new StringBuilder(server.url()).append(request.path).append('?');
		for (Map.Entry<String, String> param : request.params.entrySet()) {
			link.append(param.getKey()).append('=').append(param.getValue()).append('&');
		}
		BitMatrix code = new QRCodeWriter().encode(link.substring(0, link.length() - 1), BarcodeFormat.QR_CODE, 240, 240);
		return new BackEnd.Response(200, "image/png", png(code));
	}

	/** Scanned code: the owner of the passport code in it becomes the scanning user's referrer. */
	private BackEnd.Response referByCode(BackEnd.Request request) throws Exception {
		BaseRoutes.Account account = account(request);
		if (account == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		String code = request.param("code");
		for (BaseRoutes.Account owner : BaseRoutes.of(server).accounts.values()) {
			if (owner.passportCode.equals(code)) {
				return refer(account, owner);
			}
		}
		return error(-1, "无效的二维码");
	}

	private BackEnd.Response referByPhone(BackEnd.Request request) throws Exception {
		BaseRoutes.Account account = account(request);
		if (account == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		BaseRoutes.Account owner = BaseRoutes.of(server).accounts.get(String.valueOf(request.param("phone")));
		return owner == null ? error(-1, "推荐人不存在") : refer(account, owner);
	}

	private BackEnd.Response refer(BaseRoutes.Account account, BaseRoutes.Account owner) throws JSONException {
		if (owner == account) {
			return error(-1, "不能推荐自己");
		}
		if (referrers.containsKey(account.phone)) {
			return error(-1, "已有推荐人");
		}
		referrers.put(account.phone, owner.phone);
		return BackEnd.Response.json(answer(0, "提交成功").toString());
	}

	private BackEnd.Response referrer(BackEnd.Request request) throws Exception {
		BaseRoutes.Account account = account(request);
		String phone = account == null ? null : referrers.get(account.phone);
		return BackEnd.Response.json(answer(0, "").put("phone", phone == null ? "" : phone).toString());
	}

	private BackEnd.Response counts(BackEnd.Request request) throws Exception {
		BaseRoutes.Account account = account(request);
		if (account == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		int referred = 0;
		for (String referrer : referrers.values()) {
			if (referrer.equals(account.phone)) {
				referred++;
			}
		}
		return BackEnd.Response.json(answer(0, "").put("recommendCount", referred).put("maintenanceCount", 0).toString());
	}

	private BackEnd.Response speedRecord(BackEnd.Request request) throws Exception {
		if (account(request) == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		speedRecords.add(new ConcurrentHashMap<String, String>(request.params));
		return ok();
	}

	/** The red pack after a speed test: the form comes as JSON in req_param. */
	private BackEnd.Response giveRedPack(BackEnd.Request request) throws Exception {
		JSONObject form = new JSONObject(String.valueOf(request.param("req_param")));
		String phone = BaseRoutes.of(server).sessionPhone(form.optString("token"));
		if (phone == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		if (!redPack) {
			return error(-1, "活动已结束");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		if (today.equals(redPacks.put(phone, today))) {
			return error(-1, "今天的测速红包已领取");
		}
		return BackEnd.Response.json(answer(0, "恭喜您获得一个测速红包").toString());
	}

	/** The contract of the current line (brandAccount), when it is bound to the signed-in account. */
	private BackEnd.Response contract(BackEnd.Request request) throws Exception {
		BaseRoutes.Account account = account(request);
		if (account == null) {
			return error(-301, "登录已失效，请重新登录");
		}
		Map<String, String> brand = bound(account, request.param("brandAccount"));
		if (brand == null) {
			return error(-1, "未关联该宽带账号");
		}
		Contract contract = contracts.get(brand.get("netAccount"));
		if (contract == null) {
			contract = new Contract();
			contracts.put(brand.get("netAccount"), contract);
		}
		return BackEnd.Response.json(answer(0, "").put("brandName", brand.get("name"))
				.put("accessNumber", brand.get("accessNumber")).put("accessType", contract.accessType)
				.put("downloadBrand", contract.downloadBrand).put("payState", contract.payState)
				.put("functionState", contract.payState == 0 ? "正常" : "欠费停机")
				.put("hasRepairedMenu", contract.repairOrder).toString());
	}

	private BackEnd.Response share(BackEnd.Request request) throws Exception {
		return BackEnd.Response.json(answer(0, "").put("tips", "邀请好友").put("description",
				"我在用宽带助手管理家里的宽带，推荐给你：" + server.url() + "/agent/3/uc/ewm.html").toString());
	}

	private BackEnd.Response mobileLine(BackEnd.Request request) throws Exception {
		String phone = mobileLines.get(String.valueOf(request.param("deviceInfo")));
		return phone == null ? error(-1, "未识别到本机号码")
				: BackEnd.Response.json(answer(0, "").put("account", phone).put("roleType", "1").toString());
	}

	private static Line find(List<Line> lines, String account) {
		for (Line line : lines) {
			if (line.account.equals(account)) {
				return line;
			}
		}
		return null;
	}

	private static Map<String, String> bound(BaseRoutes.Account account, String netAccount) {
		for (Map<String, String> brand : account.brandAccounts) {
			if (brand.get("netAccount").equals(netAccount)) {
				return brand;
			}
		}
		return null;
	}

	private static JSONArray brands(BaseRoutes.Account account) {
		JSONArray brands = new JSONArray();
		for (Map<String, String> brand : account.brandAccounts) {
			brands.put(new JSONObject(brand));
		}
		return brands;
	}

	/** A black-on-white greyscale PNG of the matrix, 2 pixels a module. */
	private static byte[] png(BitMatrix matrix) throws Exception {
		int width = matrix.getWidth(), height = matrix.getHeight();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(matrix.get(x, y) ? 0 : 255);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
				(byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 0, 0, 0, 0});
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		int n = data.length;
		out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}

	private static JSONObject answer(int result, String description) throws JSONException {
		return new JSONObject().put("result", result).put("description", description);
	}

	private static BackEnd.Response ok() throws JSONException {
		return BackEnd.Response.json(answer(0, "").put("list", new JSONArray()).toString());
	}

	private static BackEnd.Response error(int result, String description) throws JSONException {
		return BackEnd.Response.json(answer(result, description).toString());
	}
}
