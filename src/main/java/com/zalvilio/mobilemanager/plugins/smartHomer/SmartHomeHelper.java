/*
 * Bridges script calls from a webview to a smart-home gateway SDK: every public method reads a
 * callback ID from position 0 of its argument array and gateway parameters from the positions
 * after it. Most methods first pass the callback ID, webview and a type string to one shared
 * HandleCallBack through initSH, which also initialises NetSDK when needed, then send the request
 * on TaskExecutor and leave any reply to that handler. search, getHistoryAlertMsg, doLogout,
 * configureWiFi and some branches of doConnect answer the callback themselves. A separate LAN
 * socket path, getWiFiListFromLan followed by configureWiFi, talks to the Wi-Fi gateway address
 * over one shared connection field.
 */
package com.zalvilio.mobilemanager.plugins.smartHomer;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.StatusErrorException;
import cc.talletro.ihome.wan.core.lan.LanSocketConnection;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.ConstUtil;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;
import cc.talletro.ihome.wan.util.TaskExecutor;

import com.alibaba.fastjson.JSONObject;
import com.zalvilio.mobilemanager.util.NetWorkUtil;
import com.zalvilio.mobilemanager.util.Utils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class SmartHomeHelper extends StandardFeature {
	/**
	 * Shared by every initSH call; doLogout and disConnect set it to null, which makes the next
	 * initSH build a fresh handler and run NetSDK.init again.
	 */
	HandleCallBack callBackHandler = null;

	@Override
	public void onStart(Context paramContext, Bundle paramBundle,
			String[] paramArrayOfString) {

	}

	/**
	 * Holds the socket opened by getWiFiListFromLan; configureWiFi writes to it, so
	 * getWiFiListFromLan must have run first on this instance.
	 */
	private LanSocketConnection lanSCtion ;
	static final  int PORT = 11328;
	/**
	 * Opens a socket to the Wi-Fi gateway address and asks it for its Wi-Fi list. Replies reach
	 * the handler below: only JSON objects that contain a "cmd" key are passed on as OK, while
	 * parse exceptions and broken connections report ERROR to the same callback ID.
	 */
	public void getWiFiListFromLan(IWebview webview,JSONArray array) {
		final String gatewayIP = getGatewayIP(webview.getContext());
		final String cbID = array.optString(0);
		// The old connection is closed before the field is replaced, so no open socket is left
		// without a reference.
		if(lanSCtion!=null&&lanSCtion.isConnected()){
			lanSCtion.disconnect();
		}
		// The connection and its handler are created on the calling thread, so the handler exists
		// before the task below connects.
		lanSCtion = new LanSocketConnection(
				new LanSocketConnection.LanSocketConnectionHandler() {
					
					@Override
					public void receviedMessage(String message) {
						try {
							JSONObject object = JSONObject.parseObject(message);
							if(object!=null){
								// Parsed messages without a "cmd" key are dropped without any
								// callback.
								if(object.containsKey("cmd")){
									JSUtil.execCallback(webview,cbID,
											object.toString(),JSUtil.OK, false);
								}
							}
						} catch (Exception e) {
							JSUtil.execCallback(webview,cbID, "", JSUtil.ERROR, false);
						}
					}
					
					@Override
					public void connectionBroken(int arg0) {
						JSUtil.execCallback(webview,cbID, "", JSUtil.ERROR, false);
					}
				});
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject();
					// The request body is {"cmd":"getWifiList","msgid":"2"}.
					object.put("cmd", "getWifiList");
					object.put("msgid", "2");
					// An IOException from either connecting or sending ends the task and reports
					// ERROR.
					lanSCtion.connectGateway(gatewayIP, ConstUtil.port(PORT));
					lanSCtion.sendMessage(object.toString());
				} catch (IOException e) {
					JSUtil.execCallback(webview,cbID, "", JSUtil.ERROR, false);
				}
			}
		});
	}
	
	/**
	 * Returns the entry from NetSDK.search whose gwID matches, or null when nothing matches or the
	 * search returns null. gwID comes from optString and is never null, so calling equals on it
	 * copes with entries that have no gwID.
	 */
	private JSONObject isLan(String gwID){
		List<JSONObject> list = NetSDK.search();
		if (list != null) {
			for (JSONObject item : list) {
				if (gwID.equals(item.getString("gwID"))) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes argument 1 unchanged to the LAN socket and reports OK as soon as the write succeeds.
	 * Any gateway reply goes to the handler set up in getWiFiListFromLan and its callback, not to
	 * this one.
	 */
	public void configureWiFi(IWebview webview,JSONArray array) {
		String cbID = array.optString(0);
		try {
			lanSCtion.sendMessage(array.optString(1));
			JSUtil.execCallback(webview,cbID, "", JSUtil.OK, false);
		} catch (IOException e) {
			JSUtil.execCallback(webview,cbID, "", JSUtil.ERROR, false);
		}
	}

	/**
	 * Reduces each discovered gateway to its gwSerIP and gwID. A JSONException ends the loop, and
	 * the entries collected up to that point are still sent with OK.
	 */
	public void search(IWebview webview, JSONArray array) {

		List<JSONObject> list = NetSDK.search();
		JSONArray devArray = new JSONArray();
		try {
			for (JSONObject item : list) {
				org.json.JSONObject devObject = new org.json.JSONObject();
				devObject.put("gwSerIP", item.getString("gwSerIP"));
				devObject.put("gwID", item.getString("gwID"));
				devArray.put(devObject);
			}
		} catch (JSONException je) {
		}
		
		JSUtil.execCallback(webview, array.optString(0), devArray,
				JSUtil.OK, false);
	}

	/**
	 * NetSDK.init runs only when the SDK reports it is not valid or no handler exists, so repeated
	 * calls reuse one handler. setCurCB then gives that handler the callback ID, webview and type
	 * string of this request.
	 */
	private void initSH(IWebview webview, JSONArray array,
			String callbackType) {
		String cbID = array.optString(0);
		if (!NetSDK.isValid() || callBackHandler == null) {
			callBackHandler = new HandleCallBack();
			NetSDK.init(callBackHandler);
		}
		callBackHandler.setCurCB(cbID,webview, callbackType);
	}

	/**
	 * Zero means the first connect attempt always passes the throttle in doConnect.
	 */
	private long lastSignTime = 0;
	/**
	 * 10 * 1000 = 10,000 ms between connect attempts.
	 */
	private long SHOULD_WAIT_MILLIS_FROM_LAST = 10 * 1000;

	/**
	 * Argument 2 is hashed with MD5 before use. Nothing is sent while a connection to this gateway
	 * is already in progress. Example: if the last attempt was stamped 4,000 ms ago, 4000 < 10000
	 * and the error text is returned; at 12,000 ms the check passes and a new connection starts.
	 */
	public void doConnect(IWebview webview,JSONArray array) {
		final String gwID = array.optString(1);
		final String gwPW = MD5Util.encrypt(array.optString(2));
		initSH(webview, array, "connect");
		if (!NetSDK.isConnecting(gwID)) {
			 if (NetSDK.isConnected(gwID)) {
				JSUtil.execCallback(webview,array.optString(0), "", JSUtil.OK, false);
			}else if (System.currentTimeMillis() - lastSignTime < SHOULD_WAIT_MILLIS_FROM_LAST) {
				JSUtil.execCallback(webview,array.optString(0), "您连接过于频繁，请稍后再试！", JSUtil.ERROR, false);
			}else {
				// Every other gateway connection is dropped first, so this path keeps at most one
				// gateway connected.
				NetSDK.disconnectAll();
				// The LAN search and the registration info are resolved on the calling thread. A
				// match makes the task connect over the LAN using its gwSerIP; otherwise
				// NetSDK.connect is used.
				final JSONObject aimJson = isLan(gwID);				
				final RegisterInfo ri = getRegisterInfo(webview.getContext());
				TaskExecutor.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						if (aimJson == null) {
							NetSDK.connect(gwID, gwPW, ri);
						} else {
							NetSDK.connectLan(gwID,  aimJson.getString("gwSerIP"), gwPW, ri);
						}
						// The stamp is taken after the connect call returns, so the 10-second
						// window counts from the end of the attempt.
						lastSignTime = System.currentTimeMillis();
					}
				});
			}
		}
	}

	private static RegisterInfo REGISTERINFO;

	/**
	 * Builds the RegisterInfo once and caches it in a static field shared by all instances; later
	 * calls return it and ignore their context. The device ID falls back to ANDROID_ID when it is
	 * null or empty, and "test" is appended to it.
	 */
	static RegisterInfo getRegisterInfo(Context context) {
		if (REGISTERINFO == null) {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String pId = telManager.getDeviceId();
			String imsi = telManager.getSubscriberId();
			String iccId = telManager.getSimSerialNumber();
			String simCountryIso = telManager.getSimCountryIso();
			String simOperatorname = telManager.getSimOperatorName();
			if (StringUtil.isNullOrEmpty(pId)) {
				pId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			REGISTERINFO = new RegisterInfo(pId + "test");
			REGISTERINFO.setAppType("1");
			REGISTERINFO.setAppVersion("V5_4.5.1");
			REGISTERINFO.setNetType(NetWorkUtil.getCurrentNetType(context));
			REGISTERINFO.setSimId(imsi);
			REGISTERINFO.setSimSerialNo(iccId);
			REGISTERINFO.setSimCountryIso(simCountryIso);
			REGISTERINFO.setSimOperatorName(simOperatorname);
			REGISTERINFO.setPhoneType(Build.MODEL);
			REGISTERINFO.setPhoneOS(Build.VERSION.RELEASE);
		}
		return REGISTERINFO;
	}
	
	public static final String getGatewayIP(Context context)
	{
		// DhcpInfo.gateway is an int; the int is widened to long when it is passed to long2ip.
		WifiManager	mWifiManger = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = mWifiManger.getDhcpInfo();
		return ConstUtil.host(long2ip(dhcp.gateway));
	}

	// Lowest byte first: the address is stored in little-endian order
	private static final String long2ip(long ip)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff))).append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff))).append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff))).append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	public void getSceneList(IWebview webview,JSONArray array) {
		initSH(webview, array, "sendGetSceneMsg");
		final String gwID = array.optString(1);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendGetSceneMsg(gwID);
			}
		});
	}

	/**
	 * Creates a scene with a null scene ID. The type string includes the name, so two requests
	 * with different names register different types.
	 */
	public void addScene(IWebview webview,JSONArray array) {
		final String gwID = array.optString(1);
		final String mode = array.optString(2);
		final String name = array.optString(3);
		final String icon = array.optString(4);
		final String status = array.optString(5);
		initSH(webview, array, "addScene_"+name);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendSetSceneMsg(gwID, mode, null, name, icon, status);
			}
		});
	}

	public void getProgramTasks(IWebview webview,JSONArray array) {
		final String gwID = array.optString(1);
		initSH(webview, array, "getProgramTasks");
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendGetProgramTask(gwID);
			}
		});
	}

	/**
	 * Reuses sendSetSceneMsg with mode "0" and the given scene ID, leaving the name and icon null,
	 * and registers a type that includes the scene ID.
	 */
	public void switchSceneActive(IWebview webview,JSONArray array) {
		final String gwID = array.optString(1);
		final String sceneID = array.optString(2);
		final String status = array.optString(3);
		initSH(webview, array, "addScene_ID_"+sceneID);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendSetSceneMsg(gwID, "0", sceneID, null, null, status);
			}
		});
	}

	public void getDevList(IWebview webview,JSONArray array) {
		final String gwID = array.optString(1);
		final String devID = array.optString(2);
		String callbackType = "sendRefreshDevListMsg";
		final String inforType = null;
		// With a device ID, both the type and the request are narrowed to that device. Without
		// one, the request carries null, because inforType is always null.
		if (!StringUtil.isNullOrEmpty(devID)) {
			callbackType += "_" + devID;
		}
		initSH(webview, array, callbackType);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendRefreshDevListMsg(gwID, !StringUtil.isNullOrEmpty(devID)?devID:inforType);
			}
		});
	}

	/**
	 * Sends the same full refresh as getDevList without a device ID, under its own type string.
	 */
	public void devAddedListener(IWebview webview,JSONArray array) {
		initSH(webview, array, "devAddedListener");
		final String gwID = array.optString(1);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendRefreshDevListMsg(gwID, null);
			}
		});
	}

	/**
	 * Shares the "SceneAction" type with saveSceneAction, so the two register the same type.
	 */
	public void getActionList(IWebview webview,JSONArray array) {
		initSH(webview, array, "SceneAction");
		final String gwID = array.optString(1);
		final String pId = array.optString(2);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendSetProgramTask(gwID, "R", pId, "", "", "", "", null,
						null, null);
			}
		});
	}

	public void saveSceneAction(IWebview webview,JSONArray array) {
		initSH(webview, array, "SceneAction");
		final String gwID = array.optString(1);
		final String operType = array.optString(2);
		final String pId = array.optString(3);
		final String sceneID = array.optString(4);
		// Both arrays are parsed on the calling thread and are null when the text is empty; a
		// parse error throws before any task is queued.
		final com.alibaba.fastjson.JSONArray triggerArray = !Utils.isEmpty(array.optString(5))?com.alibaba.fastjson.JSONArray.parseArray(array.optString(5)):null;
		final com.alibaba.fastjson.JSONArray actionArray = !Utils.isEmpty(array.optString(6))?com.alibaba.fastjson.JSONArray.parseArray(array.optString(6)):null;
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendSetProgramTask(gwID, operType, pId, sceneID, "",
						"0", "2", triggerArray, null, actionArray);
			}
		});
	}

	public void openAddDevStatus(IWebview webview,JSONArray array) {
		initSH(webview, array, "openAddDevStatus");
		final String gwID = array.optString(1);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendPermitDevJoinMsg(gwID, null, "254");
			}
		});
	}

	/**
	 * renameDev and deleteDev differ only in the second argument and in whether a name is passed.
	 */
	public void renameDev(IWebview webview,JSONArray array) {
		initSH(webview, array, "renameDev");
		final String gwID = array.optString(1);
		final String devID = array.optString(2);
		final String rename = array.optString(3);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendSetDevMsg(gwID, "2", devID, null, rename, null,
						null, null, null, null, null, null, null);
			}
		});
	}

	public void deleteDev(IWebview webview,JSONArray array) {
		initSH(webview, array, "deleteDev");
		final String gwID = array.optString(1);
		final String devID = array.optString(2);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendSetDevMsg(gwID, "3", devID, null, null, null,
						null, null, null, null, null, null, null);
			}
		});
	}

	public void refreshDev(IWebview webview,JSONArray array) {
		initSH(webview, array, "refreshDev");
		final String gwID = array.optString(1);
		final String devID = array.optString(2);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendQueryDevRssiMsg(gwID, devID);
			}
		});
	}

	/**
	 * Only registers the "DeviceData" type with the handler; it sends nothing.
	 */
	public void regMsgs(IWebview webview,JSONArray array) {
		initSH(webview, array, "DeviceData");
	}

	/**
	 * Calls initSH at no point and answers the callback directly from the task. Argument 2 is read
	 * with optLong, so it is 0 when missing. A StatusErrorException reports ERROR and returns;
	 * otherwise the alarm array is sent as JSON text.
	 */
	public void getHistoryAlertMsg(IWebview webview,JSONArray array) {
		final long time =  array.optLong(2);
		final String gwID  = array.optString(1);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				com.alibaba.fastjson.JSONArray alarms=new com.alibaba.fastjson.JSONArray();
				try {
					alarms = NetSDK.getHomeAlarmMessages(time,gwID);
				} catch (StatusErrorException e) {
					JSUtil.execCallback(webview,array.optString(0), "", JSUtil.ERROR, false);
					return;
				}
				JSUtil.execCallback(webview,array.optString(0), alarms.toJSONString(),JSUtil.OK, false);
			}
		});
	}

	public void getGatewayInfo(IWebview webview,JSONArray array) {
		initSH(webview, array, "getGatewayInfo");
		final String gwID = array.optString(1);
		String infoText = array.optString(2);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.setGatewayInfo(gwID, "0", "", "", "", "", "", "");
			}
		});
	}

	/**
	 * Clearing the handler means any later request re-initialises NetSDK through initSH.
	 */
	public void doLogout(IWebview webview,JSONArray array) {
		NetSDK.disconnectAll();
		callBackHandler = null;
		JSUtil.execCallback(webview,array.optString(0), "", JSUtil.OK, false);
	}

	public void modifyGWPW(IWebview webview,JSONArray array) {
		initSH(webview, array, "modifyGWPW");
		final String gwID = array.optString(1);
		final String oldPW = array.optString(2);
		final String newPW = array.optString(3);
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// Both passwords are hashed with MD5 in the task, matching the hashing doConnect
				// applies to the connect password.
				NetSDK.sendChangeGwPwdMsg(gwID, MD5Util.encrypt(oldPW),	MD5Util.encrypt(newPW));
			}
		});
	}

	/**
	 * Does nothing when no handler exists or the SDK is not valid, so it only works after a call
	 * that ran initSH.
	 */
	public void addDisconnectMonitor(IWebview webview,JSONArray array) {
		if (callBackHandler == null || !NetSDK.isValid()) {
			return;
		}
		callBackHandler.setDisconnectCBMap(array.optString(0) ,webview);
	}

	/**
	 * Does the same as doLogout but sends no callback.
	 */
	public void disConnect(IWebview webview,JSONArray array) {
		NetSDK.disconnectAll();
		callBackHandler = null;
	}

	/**
	 * Goes through the SDK and the shared handler, unlike getWiFiListFromLan, which uses a raw LAN
	 * socket.
	 */
	public void getWiFiList(IWebview webview, JSONArray array) {
		final String gwID = array.optString(1);
		initSH(webview, array, "getWiFiList");
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendMiniGatewayWifiSettingMsg(gwID, "2",	"get", null);
			}
		});
	}


	public void configWiFi(IWebview webview, JSONArray array) {
		final String gwID = array.optString(1);	
		initSH(webview, array, "configWiFi");
		// The settings array is parsed on the calling thread, so malformed text throws before the
		// task is queued.
		final com.alibaba.fastjson.JSONArray data  = com.alibaba.fastjson.JSONArray.parseArray(array.optString(2));
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				NetSDK.sendMiniGatewayWifiSettingMsg(gwID, "3", "set", data);
			}
		});
	}

}
