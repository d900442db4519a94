/* Stand-in for the carrier's back end, the part the roaming and traffic screens call: the roaming
 * country list, the country a position lies in, a country's roaming tariffs and how to call and text
 * from there for a signed-in number (with that number's roaming service and balance), and the data
 * plan of a number (its packages, what is used and left, the daily average left for the month).
 * Every path needs a live session of the base's sign-in (else -301, which makes the app sign in
 * again). The per-number state (roaming service, balance, packages) is kept here for tests to set. */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RoamRoutes {
	/** Roaming service of a number: voice, SMS and data open. */
	public static final int OPEN = 1;
	/** Roaming supported but not opened. */
	public static final int NOT_OPENED = 2;
	/** Voice and SMS open, data not. */
	public static final int NO_DATA = 4;

	/** A roaming country: name, pinyin and index letter as the list shows them, where it lies, its
	 * calling code, the networks it roams on (1 CDMA, 2 GSM; none: no roaming) and their rates. */
	static final class Country {
		final String code;
		final String name;
		final String pinyin;
		final boolean popular;
		final double lat;
		final double lon;
		final String callingCode;
		final int[] networks;
		final double callRate;
		final double smsRate;
		final double flowRate;

		Country(String code, String name, String pinyin, boolean popular, double lat, double lon, String callingCode,
				int[] networks, double callRate, double smsRate, double flowRate) {
			this.code = code;
			this.name = name;
			this.pinyin = pinyin;
			this.popular = popular;
			this.lat = lat;
			this.lon = lon;
			this.callingCode = callingCode;
			this.networks = networks;
			this.callRate = callRate;
			this.smsRate = smsRate;
			this.flowRate = flowRate;
		}
	}

	static final Country[] COUNTRIES = {
			new Country("CN", "中国", "zhongguo", false, 35.0, 103.0, "86", new int[0], 0, 0, 0),
			new Country("JP", "日本", "riben", true, 36.2, 138.3, "81", new int[] {1, 2}, 0.99, 0.69, 0.01),
			new Country("KR", "韩国", "hanguo", true, 36.5, 127.9, "82", new int[] {1, 2}, 0.99, 0.69, 0.01),
			new Country("TH", "泰国", "taiguo", true, 15.9, 100.9, "66", new int[] {2}, 0.99, 0.69, 0.01),
			new Country("US", "美国", "meiguo", true, 39.8, -98.6, "1", new int[] {1, 2}, 0.99, 0.69, 0.01),
			new Country("AU", "澳大利亚", "aodaliya", false, -25.3, 133.8, "61", new int[] {2}, 2.99, 1.29, 0.02),
			new Country("BR", "巴西", "baxi", false, -14.2, -51.9, "55", new int[] {2}, 2.99, 1.29, 0.02),
			new Country("DE", "德国", "deguo", false, 51.2, 10.4, "49", new int[] {2}, 1.99, 0.99, 0.02),
			new Country("FR", "法国", "faguo", false, 46.2, 2.2, "33", new int[] {2}, 1.99, 0.99, 0.02),
			new Country("CA", "加拿大", "jianada", false, 56.1, -106.3, "1", new int[] {1, 2}, 0.99, 0.69, 0.01),
			new Country("KP", "朝鲜", "chaoxian", false, 40.3, 127.5, "850", new int[0], 0, 0, 0),
			new Country("SG", "新加坡", "xinjiapo", true, 1.35, 103.8, "65", new int[] {2}, 0.99, 0.69, 0.01),
			new Country("GB", "英国", "yingguo", false, 55.4, -3.4, "44", new int[] {2}, 1.99, 0.99, 0.02)};

	/** A data package of a number, in MB. */
	public static final class DataPackage {
		public final String name;
		public final String offerName;
		public final double totalMb;
		public volatile double usedMb;

		public DataPackage(String name, String offerName, double totalMb, double usedMb) {
			this.name = name;
			this.offerName = offerName;
			this.totalMb = totalMb;
			this.usedMb = usedMb;
		}
	}

	/** Roaming service by number; a number not here has it not opened. */
	public final Map<String, Integer> roamingService = new ConcurrentHashMap<String, Integer>();
	/** Balance in yuan by number; a number not here has 100.00. */
	public final Map<String, String> balances = new ConcurrentHashMap<String, String>();
	/** Data packages by number. */
	public final Map<String, List<DataPackage>> packages = new ConcurrentHashMap<String, List<DataPackage>>();

	private final BackEnd server;

	public RoamRoutes(BackEnd server) {
		this.server = server;
		server.state.put("roamRoutes", this);
		server.on("/agent/2/roaming/show_countries.json", this::countries);
		server.on("/agent/1/roaming/find_country.json", this::findCountry);
		server.on("/agent/2/roaming/country_roaming.json", this::countryRoaming);
		server.on("/agent/1/package/get_flow_balance.json", this::flowBalance);
		server.on("/agent/1/package/get_flow_balance_detail.json", this::flowBalanceDetail);
	}

	/** The roaming and traffic paths of a running server. */
	public static RoamRoutes of(BackEnd server) {
		return (RoamRoutes) server.state.get("roamRoutes");
	}

	/** The packages of a number, made when first asked for. */
	public List<DataPackage> packagesOf(String phone) {
		List<DataPackage> list = packages.get(phone);
		if (list == null) {
			list = new CopyOnWriteArrayList<DataPackage>();
			packages.put(phone, list);
		}
		return list;
	}

	/** The number signed in with the request's token, or null. */
	private String session(BackEnd.Request request) {
		BaseRoutes base = BaseRoutes.of(server);
		return base == null ? null : base.sessionPhone(request.param("token"));
	}

	private BackEnd.Response countries(BackEnd.Request request) throws JSONException {
		if (session(request) == null) {
			return expired();
		}
		// in pinyin order, which the list's index letters follow
		List<Country> sorted = new ArrayList<Country>(Arrays.asList(COUNTRIES));
		Collections.sort(sorted, new Comparator<Country>() {
			@Override
			public int compare(Country a, Country b) {
				return a.pinyin.compareTo(b.pinyin);
			}
		});
		JSONArray list = new JSONArray();
		for (Country country : sorted) {
			JSONObject item = new JSONObject();
			item.put("countryCode", country.code);
			item.put("countryName", country.name);
			item.put("icoUrl", "");
			item.put("isPopular", country.popular ? 1 : 0);
			item.put("pinyin", country.pinyin);
			item.put("index", country.pinyin.substring(0, 1).toUpperCase());
			list.put(item);
		}
		return BackEnd.Response.json(answer(0, "").put("countries", list).toString());
	}

	/** The country whose centre is nearest to "latlng" (latitude,longitude). */
	private BackEnd.Response findCountry(BackEnd.Request request) throws JSONException {
		if (session(request) == null) {
			return expired();
		}
		String[] latlng = String.valueOf(request.param("latlng")).split(",");
		double lat;
		double lon;
		try {
			lat = Double.parseDouble(latlng[0]);
			lon = Double.parseDouble(latlng[1]);
		} catch (RuntimeException e) {
			return BackEnd.Response.json(answer(-1, "位置无效").toString());
		}
		Country nearest = null;
		double best = Double.MAX_VALUE;
		for (Country country : COUNTRIES) {
			double distance = distance(lat, lon, country.lat, country.lon);
			if (distance < best) {
				best = distance;
				nearest = country;
			}
		}
		return BackEnd.Response.json(answer(0, "").put("countryCode", nearest.code).put("countryName", nearest.name).toString());
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	/**
	 * Roaming in a country for the signed-in number: 3 where the country has no roaming, else the
	 * number's service (1, 2 or 4); the card with balance and the data left; a charge per network;
	 * how to call and text from there.
	 */
	private BackEnd.Response countryRoaming(BackEnd.Request request) throws JSONException {
		String phone = session(request);
		if (phone == null || !phone.equals(request.param("phone"))) {
			return expired();
		}
		Country country = null;
		for (Country c : COUNTRIES) {
			if (c.code.equals(request.param("countryCode"))) {
				country = c;
			}
		}
		if (country == null) {
			return BackEnd.Response.json(answer(-1, "没有该国家的漫游信息").toString());
		}
		JSONObject reply = answer(0, "");
		Integer service = roamingService.get(phone);
		reply.put("roaming", country.networks.length == 0 ? 3 : service == null ? NOT_OPENED : service);
		reply.put("phone", phone);
		reply.put("countryCode", country.code);
		double total = 0;
		double left = 0;
		for (DataPackage p : packagesOf(phone)) {
			total += p.totalMb;
			left += p.totalMb - p.usedMb;
		}
		String balance = balances.get(phone);
		reply.put("card", new JSONObject().put("cardType", country.networks.length > 1 ? 3 : 2)
				.put("balance", balance == null ? "100.00" : balance).put("cumulationTotal", (int) total)
				.put("cumulationLeft", left));
		JSONArray charges = new JSONArray();
		for (int network : country.networks) {
			charges.put(new JSONObject().put("type", network).put("flow", country.flowRate)
					.put("callCharge", new JSONObject().put("callMainland", country.callRate).put("callOther", country.callRate * 2)
							.put("calllocal", country.callRate).put("receive", country.callRate))
					.put("smsCharge", new JSONObject().put("sendMainland", country.smsRate).put("sendOther", country.smsRate)
							.put("sendLocal", country.smsRate).put("receive", 0)));
		}
		reply.put("charge", charges);
		if (country.networks.length > 0) {
			reply.put("frequency", country.networks.length > 1 ? "该地区C网频段为 800M，G网频段为 900/1800M" : "该地区G网频段为 900/1800M");
			reply.put("useMethod", new JSONObject()
					.put("callMethod", new JSONObject().put("callLocal", "直接拨打当地号码")
							.put("callOtherPhone", "+86 + 区号(去掉首位0) + 固话号码")
							.put("callOtherPhoneExample", "+862584000001")
							.put("callOtherMobile", "+86 + 手机号码")
							.put("callOtherMobileExampl", "+86" + phone))
					.put("sendMethod", new JSONObject().put("sendMainland", "+86 + 手机号码")
							.put("sendOther", "+" + country.callingCode + " + 当地号码")));
		}
		return BackEnd.Response.json(reply.toString());
	}

	/** The number's data in MB: all packages together. */
	private BackEnd.Response flowBalance(BackEnd.Request request) throws JSONException {
		String phone = session(request);
		if (phone == null || !phone.equals(request.param("phone"))) {
			return expired();
		}
		double total = 0;
		double left = 0;
		for (DataPackage p : packagesOf(phone)) {
			total += p.totalMb;
			left += Math.max(p.totalMb - p.usedMb, 0);
		}
		return BackEnd.Response.json(answer(0, "").put("flowTotal", total).put("flowLeft", left).toString());
	}

	/** Each package of the number, with what is left spread over the days left in the month. */
	private BackEnd.Response flowBalanceDetail(BackEnd.Request request) throws JSONException {
		String phone = session(request);
		if (phone == null || !phone.equals(request.param("phone"))) {
			return expired();
		}
		Calendar today = Calendar.getInstance();
		int daysLeft = today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) + 1;
		List<JSONObject> details = new ArrayList<JSONObject>();
		for (DataPackage p : packagesOf(phone)) {
			double left = Math.max(p.totalMb - p.usedMb, 0);
			details.add(new JSONObject().put("accuName", p.name).put("offerName", p.offerName).put("flowTotal", p.totalMb)
					.put("flowLeft", left).put("dayAvg", Math.round(left / daysLeft * 10) / 10.0));
		}
		return BackEnd.Response.json(answer(0, "").put("flowDetailsList", new JSONArray(details)).toString());
	}

	private static JSONObject answer(int result, String description) throws JSONException {
		return new JSONObject().put("result", result).put("description", description);
	}

	private static BackEnd.Response expired() throws JSONException {
		return BackEnd.Response.json(answer(-301, "登录已失效，请重新登录").toString());
	}
}
