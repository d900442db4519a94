/*
 * Client for an HTTP account service: it logs in, keeps the session token and logged-in user, and
 * wraps device binding, rights, user lookups and device listings as JSON POST requests. Each call
 * after login builds a fresh header with the command name and the current token, posts through
 * postAutoLogin, and reads the numeric status from the reply's header object. A status of -1 means
 * there was no reply or no readable status. When a request returns status 2000, postAutoLogin logs
 * in again with the stored user, updates the token and retries once. A successful login may also
 * replace BASEURL and notifies the registered callback.
 */
package cc.talletro.ihome.wan.sdk.user;

import cc.talletro.ihome.wan.core.http.HttpRequester;
import cc.talletro.ihome.wan.core.http.HttpRequesterProvider;
import cc.talletro.ihome.wan.core.http.HttpResponseStatus;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.sdk.user.entity.AMSDeviceInfo;
import cc.talletro.ihome.wan.sdk.user.entity.BindUser;
import cc.talletro.ihome.wan.sdk.user.entity.User;
import cc.talletro.ihome.wan.sdk.user.entity.UserResultModel;
import cc.talletro.ihome.wan.sdk.user.entity.UserRights;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMServiceStub {
	
	/**
	 * Static, so every instance sends all its requests through this one requester.
	 */
	protected static final HttpRequester httpProvider = HttpRequesterProvider.getFallbackRequester();
	
	/**
	 * Prefix for every request path; doWithLoginResult may overwrite it with an https address from
	 * a login reply, and all later calls then use the new base.
	 */
	public String BASEURL="https://v2.cloud.example:52189/AMS";
	/**
	 * Credentials that reLogin sends again; set by setUserMd5PasswdAndToken or by a login whose
	 * reply carried a token.
	 */
	private User user;
	private String userToken;
	/**
	 * Optional; when set, it receives the account, hashed password and new token after each
	 * successful login through login or reLogin.
	 */
	private UserCallback callback;
	
	public User getUser() {
		return user;
	}

	/**
	 * Restores a session without contacting the server; the stored account and hash are what
	 * reLogin sends once the token is rejected.
	 */
	public void setUserMd5PasswdAndToken(String account, String md5password, String token) {
		User tempUserInfo = new User();
		tempUserInfo.setAccount(account);
		tempUserInfo.setMd5password(md5password);

		this.userToken = token;
		this.user = tempUserInfo;
	}

	public void init(UserCallback callback) {
		this.callback=callback;
	}

	public String getUserToken() {
		return this.userToken;
	}

	public void setUserToken(String token) {
		this.userToken = token;
	}
	
	/**
	 * Login requests carry only the cmd header, because the token is passed as null.
	 */
	public UserResultModel.LoginResult login(User userInfo) {
		Map<String, String> tempMapHeader = createRequestHeader("userLogin", null);

		JSONObject json = httpProvider.postJson(BASEURL+ "/user/access",tempMapHeader, userInfo.getLoginRequestBody());
		return doWithLoginResult(json,userInfo);
	}
	
	/**
	 * Precondition: user must already be set, since its login body is sent unchanged.
	 */
	public UserResultModel.LoginResult reLogin() {
		Map<String, String> tempMapHeader = createRequestHeader("userLogin", null);

		JSONObject json = httpProvider.postJson(BASEURL + "/user/access",
				tempMapHeader, user.getLoginRequestBody());
		return doWithLoginResult(json,user);
	}
	/**
	 * Turns a login reply into a result: status stays -1 when there is no reply, and token stays
	 * empty unless the body holds one. For example, a reply with status 0 whose body has no token
	 * returns status 0 with an empty token, and leaves userToken, user, BASEURL and the callback
	 * untouched.
	 */
	private UserResultModel.LoginResult doWithLoginResult(JSONObject jsonObject, User user) {
		int status = -1;
		String token="";
		if (jsonObject != null) {
			status = statusFromJsonObject(jsonObject);
			if (status == 0) {

				JSONObject body = null;
				// The body is read as text and parsed again into an object; an empty or missing
				// body leaves it null.
				if (!StringUtil.isNullOrEmpty(jsonObject.getString("body"))) {
					body = JSON.parseObject(jsonObject.getString("body"));
				}

				if (body != null && body.containsKey("token")) {
					token = body.getString("token");
					userToken = token;
					this.user=user;

					// the server may hand out another AMS address
					String mainSys = body.getString("mainSys");
					if (mainSys != null) {
						JSONObject mainSysJson = JSON.parseObject(mainSys);
						String ams = mainSysJson.getString("ams");
						// Only an https value with a host replaces the base; a plain-http,
						// malformed or missing value leaves BASEURL as it was.
						if (isHttpsUrl(ams)) {
							BASEURL = ams;
						}
					}

					if (callback != null) {
						callback.reloginSuccess(user.getAccount(), user.getMd5password(),token);
					}
				}
			}
		}
		UserResultModel.LoginResult loginResult=new UserResultModel.LoginResult();
		loginResult.status = status;
		loginResult.token = token;
		return loginResult;
	}
	
	private JSONObject postAutoLogin(String url, Map<String, String> header,
			String str) {
		// A count of 1 allows exactly one retry after a re-login.
		return postAutoLogin(url, header, str, 1);
	}

	/**
	 * Accepts only values whose scheme is https, ignoring case, and which have a host; parse
	 * errors are logged and count as false.
	 */
	private static boolean isHttpsUrl(String url) {
		if (StringUtil.isNullOrEmpty(url)) {
			return false;
		}
		try {
			URI uri = new URI(url.trim());
			return "https".equalsIgnoreCase(uri.getScheme())
					&& !StringUtil.isNullOrEmpty(uri.getHost());
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}

	// retries after a fresh login when the token was rejected
	private JSONObject postAutoLogin(String url, Map<String, String> header, String str, int times) {
		// times counts remaining retries. Trace with times 1: the post returns 2000, times drops
		// to 0, reLogin succeeds, the header gets the new token, and the call recurses with 0. If
		// that post also returns 2000, times drops to -1 and that reply is returned. When reLogin
		// fails, the original 2000 reply is returned.
		JSONObject json = httpProvider.postString(url, header, str);
		int status = statusFromJsonObject(json);
		if (status != 0) {
			if (status == 2000) {
				if (--times >= 0) {
					status = reLogin().status;
					if (status == 0) {
						// Writes the new token into the caller's header map; each request gets its
						// own map from createRequestHeader, so no other request sees the change.
						header.put("token", userToken);
						json = postAutoLogin(url, header, str, times);
					}
				}
			}
		}
		return json;
	}
	
	/**
	 * Never returns null: on any failure it returns an empty AMSDeviceInfo whose status carries
	 * the failure code, which is -1 when there was no reply.
	 */
	public AMSDeviceInfo getDeviceInfo(String deviceId) {
		AMSDeviceInfo deviceInfo = null;
		int status = -1;
		Map<String, String> header = createRequestHeader("getDeviceInfo");

		JSONObject body = new JSONObject();
		body.put("deviceId", deviceId);
		JSONObject json = postAutoLogin(BASEURL+ "/user/device",
				header, body.toJSONString());
		if (json != null) {
			status = statusFromJsonObject(json);
			if (status == 0) {
				String jsonBody = json.getString("body");
				if (!StringUtil.isNullOrEmpty(jsonBody)) {
				JSONObject deviceInfoJson = JSONObject.parseObject(jsonBody);
					// Fields of the reply body are mapped onto AMSDeviceInfo by fastjson's bean
					// conversion.
					deviceInfo=JSON.toJavaObject(deviceInfoJson, AMSDeviceInfo.class);

				}
			}
		}
		if (deviceInfo == null) {
			deviceInfo = new AMSDeviceInfo();
		}
		deviceInfo.status = status;
		return deviceInfo;
	}

	/**
	 * Posts an empty body and, on status 0, copies the reply body into the stored user, so user
	 * must be set; any exception is logged, and the last status read is returned.
	 */
	public int getUserInfo() {
		int status = -1;
		Map<String, String> header = createRequestHeader("getUserInfo");
		try {
			JSONObject json = postAutoLogin(BASEURL+ "/user/access", header, "");
			if (json != null) {
				status = statusFromJsonObject(json);
				if (status == 0) {
					String jsonBody = json.getString("body");
					if (!StringUtil.isNullOrEmpty(jsonBody)) {
						JSONObject userInfo = JSONObject.parseObject(jsonBody);
						user.parseUserInfo(userInfo);
					}
				}
			}

		} catch (Exception e) {
			Logger.error(e);
		}
		return status;
	}

	/**
	 * Passing a null type leaves rightsType out of the request, so no right type is filtered.
	 */
	public UserRights getAllRights(String deviceId) {
		return getRights(deviceId, null);
	}
	
	/**
	 * deviceType and deviceModel are sent only when non-empty; any exception while building or
	 * posting leaves status -1.
	 */
	public HttpResponseStatus bindDevice(String deviceID, String devPasswd,
			String deviceType,String deviceModel) {
		HttpResponseStatus result = new HttpResponseStatus();
		result.status = -1;
		try {
			Map<String, String> header = createRequestHeader("bindDevice");
			JSONObject body = new JSONObject();
			body.put("deviceId", deviceID);
			body.put("devicePasswd", devPasswd);
			if (!StringUtil.isNullOrEmpty(deviceType)) {
				body.put("deviceType", deviceType);
			}
			if (!StringUtil.isNullOrEmpty(deviceModel)) {
				body.put("deviceModel", deviceModel);
			}

			JSONObject json = postAutoLogin(BASEURL+ "/user/device",
					header, body.toJSONString());
			result.status = statusFromJsonObject(json);

		} catch (Exception e) {
			Logger.error(e);
		}

		return result;
	}

	public HttpResponseStatus unbindDevice(String deviceID) {
		HttpResponseStatus result = new HttpResponseStatus();
		result.status = -1;
		try {
			Map<String, String> header = createRequestHeader("unbindDevice");
			JSONObject body = new JSONObject();
			body.put("deviceId", deviceID);
			JSONObject json = postAutoLogin(BASEURL+ "/user/device",
					header, body.toJSONString());
			result.status = statusFromJsonObject(json);

		} catch (Exception e) {
			Logger.error(e);
		}

		return result;
	}
	
	/**
	 * Each entry of userRights is dispatched on its type: 0 and 1 store a right per device_childId
	 * as sub-device and scene rights, 2 sets a single camera right, and other types are only
	 * logged. The returned object is never null; its status holds the reply status or -1.
	 */
	public UserRights getRights(String deviceId, Integer type) {
		UserRights userRights = new UserRights();
		int status=-1;
		Map<String, String> header = createRequestHeader("getRights");

		JSONObject body = new JSONObject();
		body.put("deviceId", deviceId);
		if (type != null) {
			// rightsType is sent as a string, so a type of 2 becomes "2".
			body.put("rightsType", type.toString());
		}

		JSONObject json = postAutoLogin(BASEURL+ "/user/rights",
				header, body.toJSONString());
		if (json != null) {
			status = statusFromJsonObject(json);
			if (status == 0) {
				JSONObject responseBody = null;
				if (!StringUtil.isNullOrEmpty(json.getString("body"))) {
					responseBody = JSON.parseObject(json.getString("body"));
				}
				if (responseBody != null && responseBody.containsKey("userRights")) {
					JSONArray rightsArray = responseBody.getJSONArray("userRights");
					for (Object item : rightsArray) {
						JSONObject rights = (JSONObject) item;
						switch (rights.getInteger("type")) {
						case 0:
							userRights.setSubDeviceRight(rights.getString("device_childId"), rights.getInteger("rights"));
							break;
						case 1:
							userRights.setSceneRight(rights.getString("device_childId"), rights.getInteger("rights"));
							break;
						case 2:
							userRights.setCameraRight(rights.getIntValue("rights"));
							break;
						default:
							Logger.info("not support right type yet:" + rights.getInteger("type"));
						}
					}

				}
			}
		}
		userRights.status = status;
		return userRights;
	}
	
	/**
	 * Returns an empty list, never null, when the request fails or the reply lists nothing.
	 */
	public List<GatewayInfo> getBindedDevicesGatewaysByUser() {
		List<GatewayInfo> gwInfoList = new ArrayList<GatewayInfo>();

		Map<String, String> header = createRequestHeader("getDeviceByUser");

		JSONObject json = postAutoLogin(BASEURL+ "/user/device",
				header, "");
		if (json != null) {
			if (statusFromJsonObject(json) == 0) {
				JSONObject responseBody = null;
				if (!StringUtil.isNullOrEmpty(json.getString("body"))) {
					responseBody = JSON.parseObject(json.getString("body"));
				}

				if (responseBody != null) {

					if (responseBody.containsKey("devices")) {
						JSONArray devices = responseBody.getJSONArray("devices");
						for (int i = 0; i < devices.size(); i++) {
							JSONObject device = devices.getJSONObject(i);
							// Keeps only entries whose deviceType is exactly GW; other devices are
							// skipped.
							if (device.containsKey("deviceType")
									&& "GW".equals(device.getString("deviceType"))) {
								GatewayInfo gwInfo = new GatewayInfo();
								gwInfo.setGwID(device.getString("deviceId"));
								gwInfoList.add(gwInfo);
							}
						}
					}

				}
			}
		}

		return gwInfoList;
	}
	
	/**
	 * Sends the stored user's hashed password as adminPasswd, so user must be set; the device IDs
	 * travel as a JSON array, and any exception leaves status -1.
	 */
	public HttpResponseStatus bindUser(String ngaccount,
			List<String> deviceIdList) {
		HttpResponseStatus result = new HttpResponseStatus();
		result.status = -1;
		try {
			Map<String, String> header = createRequestHeader("bindUser");
			JSONObject body = new JSONObject();
			body.put("adminPasswd", user.getMd5password());
			body.put("ngAccount", ngaccount);

			JSONArray jsonDeviceIdArray = new JSONArray();
			jsonDeviceIdArray.addAll(deviceIdList);
			body.put("deviceIds", jsonDeviceIdArray);

			JSONObject json = postAutoLogin(BASEURL+ "/user/rights",
					header, body.toJSONString());
			result.status = statusFromJsonObject(json);
		} catch (Exception e) {
			Logger.error(e);
		}

		return result;
	}
	
/**
 * Builds the same body as bindUser and is told apart only by the cmd header.
 */
public HttpResponseStatus unbindUser(String ngaccount,List<String> deviceIdList) {
		
		HttpResponseStatus result = new HttpResponseStatus();
		result.status = -1;
		try {
			
			Map<String, String> header = createRequestHeader("unbindUser");
			JSONObject body = new JSONObject();
			body.put("adminPasswd", user.getMd5password());
			body.put("ngAccount", ngaccount);

			JSONArray jsonDeviceIdArray = new JSONArray();
			jsonDeviceIdArray.addAll(deviceIdList);
			body.put("deviceIds", jsonDeviceIdArray);
			
			JSONObject json = postAutoLogin(BASEURL+ "/user/rights",
					header, body.toJSONString());
			result.status = statusFromJsonObject(json);
		
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return result;
	}

	/**
	 * deviceAlias and common are each sent only when non-empty; the request goes to the rights
	 * path, not the device path.
	 */
	public HttpResponseStatus deviceUpdate(String deviceId, String common,
			String deviceAlias) {
		HttpResponseStatus result = new HttpResponseStatus();
		result.status = -1;
		try {
			Map<String, String> header = createRequestHeader("deviceUpdate");
			JSONObject body = new JSONObject();
			body.put("deviceId", deviceId);

			if (!StringUtil.isNullOrEmpty(deviceAlias)) {
				body.put("deviceAlias", deviceAlias);
			}
			if (!StringUtil.isNullOrEmpty(common)) {
				body.put("common", common);
			}

			JSONObject json = postAutoLogin(BASEURL+ "/user/rights",
					header, body.toJSONString());
			result.status = statusFromJsonObject(json);

		} catch (Exception e) {
			Logger.error(e);
		}

		return result;
	}
	
	/**
	 * Returns null when the request fails or the devices array is empty; otherwise only the first
	 * entry is read.
	 */
	public GatewayInfo getSimpleDeviceByUser(String deviceId) {
		GatewayInfo gatewayInfo = null;

		Map<String, String> header = createRequestHeader("getSimpleDeviceByUser");
		JSONObject body = new JSONObject();
		body.put("deviceId", deviceId);
		JSONObject json = postAutoLogin(BASEURL+ "/user/device",
				header, body.toJSONString());
		if (json != null
				&& statusFromJsonObject(json) == 0) {

			JSONObject responseBody=null;
			if (!StringUtil.isNullOrEmpty(json.getString("body"))) {
				responseBody = JSON.parseObject(json.getString("body"));
			}

			if (responseBody!=null&&responseBody.containsKey("devices")) {
					JSONArray devices = responseBody
							.getJSONArray("devices");
					if (devices.size() > 0) {
						JSONObject device = devices.getJSONObject(0);
						gatewayInfo=new GatewayInfo();
						gatewayInfo.setGwID(device.getString("deviceId"));
						gatewayInfo.setDeviceType(device.getString("deviceType"));
						gatewayInfo.setIsAdmin(device.getString("isAdmin"));
						gatewayInfo.setMode(device.getString("mode"));
						gatewayInfo.setDeviceModel(device.getString("deviceModel"));
					}
			}
		}

		return gatewayInfo;
	}

	public List<BindUser> getUserByDevice(String deviceId) {
		List<BindUser> userList = new ArrayList<BindUser>();

		Map<String, String> header = createRequestHeader("getUserByDevice");
		JSONObject body = new JSONObject();
		body.put("deviceId", deviceId);
		JSONObject json = postAutoLogin(BASEURL+ "/user/device",
				header, body.toJSONString());
		if (json != null
				&& statusFromJsonObject(json) == 0) {

			JSONObject responseBody=null;
			if (!StringUtil.isNullOrEmpty(json.getString("body"))) {
				responseBody = JSON.parseObject(json.getString("body"));
			}
			
			if (responseBody!=null&&responseBody.containsKey("users")) {
					JSONArray userJsonArray = responseBody.getJSONArray("users");
					for (int i = 0; i < userJsonArray.size(); i++) {
						JSONObject userJsonObject = userJsonArray.getJSONObject(i);
						BindUser user = new BindUser();
						// A missing isAdmin or userId field becomes false or 0 through these value
						// getters.
						user.setAdmin(userJsonObject.getBooleanValue("isAdmin"));
						user.setUserId(userJsonObject.getIntValue("userId"));
						user.setUserName(userJsonObject.getString("userName"));
						userList.add(user);
					}
			}
		}
		return userList;
	}
	
/**
 * Unlike the gateway-only listing, this keeps every entry that has a deviceType key, whatever its
 * value; it returns an empty list on failure.
 */
public List<GatewayInfo> getSimpleDeviceByUser() {
		
		List<GatewayInfo> deviceList = new ArrayList<GatewayInfo>();
		Map<String, String> header = createRequestHeader("getSimpleDeviceByUser");
		JSONObject json = postAutoLogin(BASEURL+ "/user/device",header, "");
		
		if (json!=null && statusFromJsonObject(json) == 0) {
			JSONObject responseBody=null;
			if (!StringUtil.isNullOrEmpty(json.getString("body"))) {
				responseBody = JSON.parseObject(json.getString("body"));
			}
			
			if (responseBody!=null&&responseBody.containsKey("devices")) {
					JSONArray devices = responseBody.getJSONArray("devices");
					for (int i = 0; i < devices.size(); i++) {
						JSONObject device = devices.getJSONObject(i);
						if (device.containsKey("deviceType")) {
							GatewayInfo gateway = new GatewayInfo();
							gateway.setGwID(device.getString("deviceId"));
							gateway.setDeviceType(device.getString("deviceType"));
							gateway.setIsAdmin(device.getString("isAdmin"));
							gateway.setMode(device.getString("mode"));
							gateway.setDeviceModel(device.getString("deviceModel"));
							deviceList.add(gateway);
						}
					}
				
			}
		}
			
		return deviceList;
	}

/**
 * Returns the parsed reply body unchanged, or null on no reply, a non-zero status or an empty
 * body.
 */
public JSONObject getDeviceTopicKey(String deviceId) {
	Map<String, String> header = createRequestHeader("getDeviceMqttInfo");

	JSONObject body = new JSONObject();
	body.put("deviceId", deviceId);

	JSONObject json = postAutoLogin(BASEURL + "/user/device",
			header, body.toJSONString());
	if (json != null
			&& statusFromJsonObject(json) == 0) {

		if (!StringUtil.isNullOrEmpty(json.getString("body"))) {
			JSONObject jsonBody = JSON.parseObject(json.getString("body"));
			return jsonBody;
		}

	}
	return null;
}

	/**
	 * Reads header.status as text and parses it as an integer; a missing reply, header or key
	 * gives -1, and a non-numeric value is logged and also gives -1.
	 */
	private static int statusFromJsonObject(JSONObject jsonObject) {

		int status = -1;
		if (jsonObject != null) {
			JSONObject header = jsonObject.getJSONObject("header");
			if (header != null && header.containsKey("status")) {
				try {
					status = Integer.parseInt(header.getString("status"));
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}
		return status;
	}

	/**
	 * Builds a new map on each call and leaves out a null or empty cmd or token; for example, cmd
	 * getRights with no token yields only the cmd entry.
	 */
	private static Map<String, String> createRequestHeader(String cmd, String token) {
		
		Map<String, String> tempMapHeader = new HashMap<String, String>();
		if (!StringUtil.isNullOrEmpty(cmd)) {
			tempMapHeader.put("cmd", cmd);
		}
		if (!StringUtil.isNullOrEmpty(token)) {
			tempMapHeader.put("token", token);
		}
		return tempMapHeader;
	}
	
	/**
	 * Reads userToken at call time, so headers built after a re-login carry the new token.
	 */
	private Map<String, String> createRequestHeader(String cmd){
		return createRequestHeader(cmd,userToken);
	}

	/**
	 * Returns null unless the reply has status 0 and a token; unlike login, it stores neither the
	 * token nor a user, leaves BASEURL unchanged and does not notify the callback.
	 */
	public UserResultModel.LoginResult loginByThird(String partnerId, String partnerToken) {
		Map<String, String> tempMapHeader = createRequestHeader("loginByThird", null);

		JSONObject body = new JSONObject();
		body.put("partnerId", partnerId);
		body.put("userToken", partnerToken);
		JSONObject json = httpProvider.postJson(BASEURL + "/user/access",
				tempMapHeader, body);

		UserResultModel.LoginResult loginResult = null;
		if (json != null) {
			int status = statusFromJsonObject(json);
			if (status == 0) {

				JSONObject jsonBody = null;
				if (!StringUtil.isNullOrEmpty(json.getString("body"))) {
					jsonBody = JSON
							.parseObject(json.getString("body"));
				}

				if (jsonBody != null
						&& jsonBody.containsKey("token")) {
					String token = jsonBody.getString("token");
					loginResult=new UserResultModel.LoginResult();
					loginResult.status = status;
					loginResult.token = token;
				}
			}
		}
		return loginResult;
	}
	
}
