/*
 * Builds the parameter sets for the app's network calls. Most builders return a fresh mutable list
 * of name-value pairs and append request fields to it in a fixed order; callers may append more.
 * Each list starts with the common header pairs from buildDefaultHeaders or buildAuthHeaders, or
 * with whatever a RequestData helper returns. Interfaces that take a single req_param value get
 * their fields serialised to JSON with Gson and URL-encoded through encode. Several names are
 * overloaded, so the argument types decide which set is built.
 */
package com.zalvilio.mobilemanager.business;

import android.content.Context;

import com.google.gson.Gson;
import com.v2.util.DeviceInfo;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.model.AuthModel;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提供网络请求所需要的参数列表(RequestData 之外的接口). 以 req_param 方式提交的接口返回 URL 编码后的 JSON 文字.
 */
public class RequestParams {
	/**
	 * Sent as appId in every header set built below.
	 */
	private static final String APP_ID = "e10000_1.0";
	private static final String CLIENT_TYPE = "android";

	/**
	 * 通用请求头参数
	 */
	public static List<NameValuePair> buildDefaultHeaders() {
		// Returns a new list on every call, so callers can append freely. The timestamp is the
		// current time in milliseconds as decimal text, so calls made at different moments differ
		// in that pair.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("appId", APP_ID));
		list.add(new BasicNameValuePair("clientType", CLIENT_TYPE));
		list.add(new BasicNameValuePair("timestamp", System.currentTimeMillis() + ""));
		return list;
	}

	/**
	 * 带认证的请求头参数
	 */
	public static List<NameValuePair> buildAuthHeaders(String token, String passportCode) {
		// Reuses the default headers, so the order is appId, clientType, timestamp, token,
		// passportCode. Null token or passport values are added as they are.
		List<NameValuePair> list = buildDefaultHeaders();
		list.add(new BasicNameValuePair("token", token));
		list.add(new BasicNameValuePair("passportCode", passportCode));
		return list;
	}

	/**
	 * 账号登录(uc/login.json 的 req_param)
	 */
	public static String buildLoginParams(AuthModel am) {
		// Gson serialises the AuthModel's fields, and encode makes the JSON safe to send as one
		// form value.
		return encode(new Gson().toJson(am));
	}

	/**
	 * 产品登录: 登录参数加上用户类型、登录方式(module)、区号与终端信息
	 */
	public static List<NameValuePair> buildLoginParams(String account, String password, int passwordType,
			int userType, Context context, String module, String cityCode, String deviceInfo) {
		// Passes -1 where the auto-login overload passes loginSource, then adds the product-login
		// fields after the login pairs.
		List<NameValuePair> list = RequestData.login(account, password, passwordType, -1);
		list.add(new BasicNameValuePair("userType", userType + ""));
		list.add(new BasicNameValuePair("loginType", module));
		list.add(new BasicNameValuePair("areaCode", cityCode));
		list.add(new BasicNameValuePair("deviceInfo", deviceInfo));
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		return list;
	}

	/**
	 * 自动登录
	 */
	public static List<NameValuePair> buildLoginParams(String account, String password, int passwordType,
			int loginSource, Context context, String roleType) {
		// Same base as the product login, but with the caller's loginSource, followed by roleType
		// and the device id.
		List<NameValuePair> list = RequestData.login(account, password, passwordType, loginSource);
		list.add(new BasicNameValuePair("roleType", roleType));
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		return list;
	}

	/**
	 * 手机号获取宽带账号(免登录)
	 */
	public static List<NameValuePair> buildMobileParams(String deviceInfo) {
		// Only the default headers plus the device info text; there is no account or token pair.
		List<NameValuePair> list = buildDefaultHeaders();
		list.add(new BasicNameValuePair("deviceInfo", deviceInfo));
		return list;
	}

	/**
	 * 账号注册
	 */
	public static List<NameValuePair> buildRegisterParams(String phone, String password, String randomCode,
			Context context) {
		// Default headers first, then the registration fields, the device id and the channel
		// value, in that order.
		List<NameValuePair> list = buildDefaultHeaders();
		list.add(new BasicNameValuePair("phone", phone));
		list.add(new BasicNameValuePair("password", password));
		list.add(new BasicNameValuePair("randomCode", randomCode));
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		list.add(new BasicNameValuePair("channel", Utils.getChannelValue(context)));
		return list;
	}

	/**
	 * 重置密码
	 */
	public static List<NameValuePair> buildResetParams(String phone, String randomCode, String newPassword) {
		// The new password is sent under the name password, the same key used at registration.
		List<NameValuePair> list = buildDefaultHeaders();
		list.add(new BasicNameValuePair("phone", phone));
		list.add(new BasicNameValuePair("randomCode", randomCode));
		list.add(new BasicNameValuePair("password", newPassword));
		return list;
	}

	/**
	 * 查询手机号可绑定的宽带账号
	 */
	public static List<NameValuePair> buildBrandListParams(String phone, String passportCode, String token,
			Context context) {
		// Unlike registration, this starts from the auth headers, so token and passportCode come
		// right after the timestamp.
		List<NameValuePair> list = buildAuthHeaders(token, passportCode);
		list.add(new BasicNameValuePair("phone", phone));
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		return list;
	}

	/**
	 * 绑定宽带账号(bindBrandList.json 的 req_param)
	 */
	public static String buildBindBrandParams(String account, String password, Object brandAccounts,
			int brandType, String cityCode, String cityName, String sysCode, String randCode, String randomAndPwd,
			String areaCode, String accessNumber, String queryAccount) {
		// LinkedHashMap keeps keys in insertion order, so the JSON lists them exactly as they are
		// put below.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("account", account);
		map.put("password", password);
		// String.valueOf stores the object's text rather than a nested JSON value; a null argument
		// becomes the text "null".
		map.put("brandAccounts", String.valueOf(brandAccounts));
		// Unlike the other entries, brandType is an int and is written as a JSON number.
		map.put("brandType", brandType);
		map.put("cityCode", cityCode);
		map.put("cityName", cityName);
		map.put("sysCode", sysCode);
		map.put("randCode", randCode);
		map.put("randomAndPwd", randomAndPwd);
		map.put("areaCode", areaCode);
		map.put("accessNumber", accessNumber);
		map.put("queryAccount", queryAccount);
		return encode(new Gson().toJson(map));
	}

	/**
	 * 解绑宽带账号
	 */
	public static List<NameValuePair> buildUnbindParams(String account, String areaCode, String netAccount,
			String passportCode, String token, Context context) {
		// Auth headers first, then the account to unbind, its area code, its net account and the
		// device id.
		List<NameValuePair> list = buildAuthHeaders(token, passportCode);
		list.add(new BasicNameValuePair("account", account));
		list.add(new BasicNameValuePair("areaCode", areaCode));
		list.add(new BasicNameValuePair("netAccount", netAccount));
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		return list;
	}

	/**
	 * 设置默认宽带
	 */
	public static List<NameValuePair> buildSetDefaultParams(Context context, PreferenceStore store,
			String bandAccount) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The empty list goes to RequestData.needLogin with store first, so anything needLogin
		// adds comes before brandAccount and uuid.
		RequestData.needLogin(list, store);
		list.add(new BasicNameValuePair("brandAccount", bandAccount));
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		return list;
	}

	/**
	 * 推荐人认证(扫码)
	 */
	public static List<NameValuePair> buildAuthParams(Context context, PreferenceStore store, String code,
			String channel, String accountType, String phone, String userType) {
		// Same pattern as buildSetDefaultParams: needLogin's pairs come first, then the scan
		// fields in this order, with the device id last.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		RequestData.needLogin(list, store);
		list.add(new BasicNameValuePair("code", code));
		list.add(new BasicNameValuePair("channel", channel));
		list.add(new BasicNameValuePair("accountType", accountType));
		list.add(new BasicNameValuePair("phone", phone));
		list.add(new BasicNameValuePair("userType", userType));
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		return list;
	}

	/**
	 * 推荐人维护数量
	 */
	public static List<NameValuePair> buildMaintenanceParams(Context context, PreferenceStore store) {
		// Only needLogin's pairs and the device id; there are no request fields.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		RequestData.needLogin(list, store);
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		return list;
	}

	/**
	 * 推荐人信息
	 */
	public static List<NameValuePair> buildRecommenderParams() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Takes no Context argument because the store is built from UIApplication.getInstance(),
		// so it can be called where no Context is at hand.
		RequestData.needLogin(list, new PreferenceStore(UIApplication.getInstance()));
		return list;
	}

	/**
	 * 提交推荐人号码
	 */
	public static List<NameValuePair> buildRecommendAddParams(String phone) {
		// Reuses the recommender list, so the phone pair comes after needLogin's pairs.
		List<NameValuePair> list = buildRecommenderParams();
		list.add(new BasicNameValuePair("phone", phone));
		return list;
	}

	/**
	 * 分享
	 */
	public static List<NameValuePair> buildShareParams(UserInfo userInfo) {
		// userParams supplies the default headers plus passportCode and token; account and
		// areaCode follow.
		List<NameValuePair> list = userParams(userInfo);
		list.add(new BasicNameValuePair("account", userInfo.getAccount()));
		list.add(new BasicNameValuePair("areaCode", userInfo.getAreaCode()));
		return list;
	}

	/**
	 * 签到
	 */
	public static List<NameValuePair> buildParams(Context context, PreferenceStore store, int type) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// type is the only request field; for example, type 2 is sent as the text "2".
		RequestData.needLogin(list, store);
		list.add(new BasicNameValuePair("type", type + ""));
		list.add(new BasicNameValuePair("uuid", DeviceInfo.getDeviceId(context)));
		return list;
	}

	/**
	 * 上传测速结果
	 */
	public static List<NameValuePair> buildParams(PreferenceStore store, UserInfo userInfo, Object speed,
			Object simOperator, Object networkMode) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		RequestData.needLogin(list, store);
		// When no current brand account is found, the brandAccount pair is an empty string rather
		// than missing.
		BrandAccountItem item = userInfo.getCurrentBrandAccountItem(store, userInfo);
		list.add(new BasicNameValuePair("brandAccount", item == null ? "" : item.getBandAccount()));
		// String.valueOf turns a null measurement into the text "null" instead of throwing.
		list.add(new BasicNameValuePair("speed", String.valueOf(speed)));
		list.add(new BasicNameValuePair("simOperator", String.valueOf(simOperator)));
		list.add(new BasicNameValuePair("networkMode", String.valueOf(networkMode)));
		return list;
	}

	/**
	 * 带认证的请求头参数(token, passportCode 可为空)
	 */
	public static List<NameValuePair> buildParams(String token, String passportCode) {
		// Same result as buildAuthHeaders: the default headers plus token and passportCode.
		return buildAuthHeaders(token, passportCode);
	}

	/**
	 * 红包(a.json 的 req_param)
	 */
	public static String buildParams(Context context, UserInfo userInfo) {
		// The LinkedHashMap fixes the key order of the JSON, which encode then turns into one
		// req_param value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("account", userInfo.getAccount());
		map.put("passportCode", userInfo.getPassportCode());
		map.put("token", userInfo.getToken());
		map.put("areaCode", userInfo.getAreaCode());
		map.put("uuid", DeviceInfo.getDeviceId(context));
		return encode(new Gson().toJson(map));
	}

	/**
	 * 网关信息(按端口)
	 */
	public static List<NameValuePair> buildInfoParams(UserInfo userInfo, PreferenceStore store, String wanPortKey) {
		// Like the next four builders, this appends a single pair to the current broadband's
		// gateway parameters.
		return gateWayParams(userInfo, store, "wanPortKey", wanPortKey);
	}

	/**
	 * 打开或关闭无线
	 */
	public static List<NameValuePair> buildCtrlParams(UserInfo userInfo, PreferenceStore store, int operate) {
		// operate is sent as decimal text; for example, 1 becomes "1".
		return gateWayParams(userInfo, store, "operate", operate + "");
	}

	/**
	 * 修改无线名称
	 */
	public static List<NameValuePair> buildSsidParams(UserInfo userInfo, PreferenceStore store, String ssid) {
		return gateWayParams(userInfo, store, "ssid", ssid);
	}

	/**
	 * 修改终端数
	 */
	public static List<NameValuePair> buildUpdateTerminalParams(UserInfo userInfo, PreferenceStore store, int count) {
		return gateWayParams(userInfo, store, "count", count + "");
	}

	/**
	 * 网关操作(诊断、重启)
	 */
	public static List<NameValuePair> buildWithType(UserInfo userInfo, PreferenceStore store, String type) {
		return gateWayParams(userInfo, store, "type", type);
	}

	/**
	 * 家长控制: 选用模式
	 */
	public static List<NameValuePair> buildFamilySelectParams(UserInfo userInfo, String band, String modelName) {
		// RequestData.getParentsControlParam supplies the base for both family-control builders;
		// modelName follows it.
		List<NameValuePair> list = RequestData.getParentsControlParam(userInfo, band);
		list.add(new BasicNameValuePair("modelName", modelName));
		return list;
	}

	/**
	 * 家长控制: 保存或删除模式
	 */
	public static List<NameValuePair> buildFamilyModelParams(UserInfo userInfo, String band, String code,
			String modelName, String time, String deviceId, String week) {
		// The five model fields are appended in this order after the family-control base, for both
		// saving and deleting.
		List<NameValuePair> list = RequestData.getParentsControlParam(userInfo, band);
		list.add(new BasicNameValuePair("code", code));
		list.add(new BasicNameValuePair("modelName", modelName));
		list.add(new BasicNameValuePair("time", time));
		list.add(new BasicNameValuePair("deviceId", deviceId));
		list.add(new BasicNameValuePair("week", week));
		return list;
	}

	/**
	 * 意见反馈列表
	 */
	public static List<NameValuePair> buildSuggestionListParams(String account, PreferenceStore store, UserInfo user) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// account and areaCode follow needLogin's pairs. areaCode comes from the user, not from
		// the account argument.
		RequestData.needLogin(list, store);
		list.add(new BasicNameValuePair("account", account));
		list.add(new BasicNameValuePair("areaCode", user.getAreaCode()));
		return list;
	}

	/**
	 * 提交意见反馈
	 */
	public static List<NameValuePair> buildSuggestionParams(String suggestion, String email, String account,
			String kind, String os, PreferenceStore store, UserInfo user, String phone) {
		// Starts from RequestData.postSuggest's list, built from the suggestion, email, phone and
		// store, then appends the remaining fields.
		List<NameValuePair> list = RequestData.postSuggest(suggestion, email, phone, store);
		list.add(new BasicNameValuePair("account", account));
		list.add(new BasicNameValuePair("kind", kind));
		list.add(new BasicNameValuePair("os", os));
		list.add(new BasicNameValuePair("areaCode", user.getAreaCode()));
		return list;
	}

	/** 网关类请求: 当前宽带的网关参数加一项 */
	private static List<NameValuePair> gateWayParams(UserInfo userInfo, PreferenceStore store, String name, String value) {
		// Shared by the five gateway builders above, each of which adds exactly one named value at
		// the end.
		List<NameValuePair> list = RequestData.getGateWayParam(userInfo, store);
		list.add(new BasicNameValuePair(name, value));
		return list;
	}

	/** 登录用户的通用参数 */
	private static List<NameValuePair> userParams(UserInfo userInfo) {
		// Default headers first, then passportCode and token, which is the reverse of the
		// token-then-passportCode order in buildAuthHeaders.
		List<NameValuePair> list = buildDefaultHeaders();
		list.add(new BasicNameValuePair("passportCode", userInfo.getPassportCode()));
		list.add(new BasicNameValuePair("token", userInfo.getToken()));
		return list;
	}

	private static String encode(String text) {
		try {
			// URLEncoder uses form encoding and turns spaces into +, so {"a":"b c"} becomes
			// %7B%22a%22%3A%22b+c%22%7D.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
