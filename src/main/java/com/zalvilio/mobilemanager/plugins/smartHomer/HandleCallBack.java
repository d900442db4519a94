/*
 * Connects the gateway SDK's asynchronous message callbacks to JavaScript callbacks in a webview.
 * A caller first registers a callback ID and webview under a string key with setCurCB, or as a
 * connection-state listener with setDisconnectCBMap. When the SDK later invokes one of these
 * handlers, the handler looks up the matching key in handleMap and answers through
 * JSUtil.execCallback. If no registration exists at that point, the event is dropped. Some entries
 * are answered once and removed, while others stay and keep receiving events. Connection state is
 * tracked in currentGatewayInfo and isConnectGw.
 */
package com.zalvilio.mobilemanager.plugins.smartHomer;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.AutoProgramTaskInfo;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.RulesGroupInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class HandleCallBack implements MessageCallback{
	/**
	 * Prefix printed by log, which resolves to the simple class name "HandleCallBack".
	 */
	private final String TAG = HandleCallBack.class.getSimpleName();
	/**
	 * Device type codes accepted by the filters. DeviceUp checks device.getType() against this
	 * set, and DeviceData checks its eq argument. Any other type returns before a callback is
	 * looked up.
	 */
	static final Set<String> SUPPORT_DEV_TYPE = new HashSet<String>(2);
	
	static{
		SUPPORT_DEV_TYPE.add("02");
		SUPPORT_DEV_TYPE.add("03");
		SUPPORT_DEV_TYPE.add("D8");
	}
	
	/**
	 * Assigned only when ConnectGateway receives code 0. Failure paths leave the previous value in
	 * place.
	 */
	GatewayInfo currentGatewayInfo;
	

	/**
	 * Set true on code 0 and false on every failure code except 3, which returns early and leaves
	 * the flag unchanged.
	 */
	boolean isConnectGw = false;
	/**
	 * The key is an operation name such as "connect", or a name plus an ID such as
	 * "sendRefreshDevListMsg_" + devID. The value holds "cbID" and "pWv". Registering the same key
	 * again replaces the earlier entry, so only the latest caller for a key is answered.
	 */
	Map<String, Map<String, Object>> handleMap = new HashMap<String, Map<String, Object>>();
	/**
	 * Entries are added but never removed in this class. Because HashMap equality compares
	 * contents, registering the same cbID and webview twice yields a single entry.
	 */
	Set<Map<String, Object>> disconnectCBSet = new HashSet<Map<String,Object>>();
	
	/**
	 * The type becomes the handleMap key. For example, registering with type
	 * "sendRefreshDevListMsg_A1" makes the next DeviceUp for device "A1" answer this callback
	 * once.
	 */
	public void setCurCB(String cbID, IWebview pWv, String type){
		Map<String, Object> map = new HashMap<String, Object>(2);
		map.put("cbID", cbID);
		map.put("pWv", pWv);
		handleMap.put(type, map);
	}
	
	public void setDisconnectCBMap(String cbID, IWebview pWv){
		Map<String, Object> map = new HashMap<String, Object>(2);
		map.put("cbID", cbID);
		map.put("pWv", pWv);
		disconnectCBSet.add(map);
	}

	@Override
	public void ConnectGateway(int gatewayId, String gatewayCode, GatewayInfo gatewayInfo) {
		// Logging runs before the registration check, so results are logged even when nobody
		// registered for "connect".
		checkGatewayResult(gatewayId);
		
		// Without a "connect" registration made through setCurCB there is no one to answer.
		Map<String, Object> map = handleMap.get("connect");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		
		// The "connect" entry is never removed on any branch. Later reconnect results therefore
		// reach the same callback again.
		if(gatewayId == 0){
			for(Map<String, Object> disconnectCBMap : disconnectCBSet){
				String disconnectCBID = (String) disconnectCBMap.get("cbID");
				IWebview disconnectPWV = (IWebview) disconnectCBMap.get("pWv");
				// 断开重来的
				JSUtil.execCallback(disconnectPWV, disconnectCBID, "", JSUtil.ERROR, true);
			}
			// Disconnect listeners are told ERROR with the callback kept open before the new
			// gateway is stored. The connect caller then receives a one-shot OK.
			currentGatewayInfo = gatewayInfo;
			// The device list this requests comes back through DeviceUp and DeviceDown under the
			// "sendRefreshDevListMsg" keys.
			NetSDK.sendRefreshDevListMsg(gatewayCode, null);
			isConnectGw = true;
			JSUtil.execCallback(pWv, cbID, "", JSUtil.OK, false);
		} else {
			String msg = null;
			// 账号或密码错误时为 false，其余情况为 true
			boolean isDisconnectReLogin = true;
			
			// Code 3 is logged as "connecting..." by checkGatewayResult. It sends no callback and
			// changes no state, so the caller waits for a later, final code.
			if (gatewayId == -1) {
				msg = "网关不在线或客户端网络异常";
			} else if (gatewayId == 3) {
				return;
			} else if (gatewayId == 2) {
				msg = "连接异常，请稍后重试！";
			} else if(gatewayId == 12){
				msg = "您输入的网关账号不正确！";
				isDisconnectReLogin = false;
			} else if(gatewayId == 13){
				msg = "您输入的网关密码错误！";
				isDisconnectReLogin = false;
			}else {
				msg = "登录失败，请稍后重试！";
			}
			isConnectGw = false;
			// Example: gatewayId 13 sends result 13 with canGoMain 0. gatewayId 2 sends result 2
			// with canGoMain 1, then also notifies the disconnect listeners below.
			JSONObject object = new JSONObject();
			try {
				object.put("msg", msg);
				object.put("canGoMain", isDisconnectReLogin ? 1 : 0);
				object.put("result", gatewayId);
			} catch (JSONException e) {
			}
			JSUtil.execCallback(pWv, cbID, object, JSUtil.ERROR, false);
			// 网络异常时通知断开重来的回调
			if (gatewayId == -1 || gatewayId == 2) {
				for(Map<String, Object> disconnectCBMap : disconnectCBSet){
					String disconnectCBID = (String) disconnectCBMap.get("cbID");
					IWebview disconnectPWV = (IWebview) disconnectCBMap.get("pWv");
					// 断开重来的
					JSUtil.execCallback(disconnectPWV, disconnectCBID, "", JSUtil.OK, true);
				}
			}
		}
	}
	
	/**
	 * Only logs and returns nothing. Codes outside the switch log a null message. Code 11 gets its
	 * own log text here, but ConnectGateway sends it the generic failure message.
	 */
	private void checkGatewayResult(int gatewayId){
		String msg = null;
		switch (gatewayId) {
		case 0:
			msg = "success";
			break;
		case 2:
			msg = "connect exception";
			break;
		case 3:
			msg = "connecting...";
			break;
		case -1:
			msg = "failed";
			break;
		case 11:
			msg = "gateway offline"; // 网关不在线
			break;
		case 12:
			msg = "wrong gateway id";
			break;
		case 13:
			msg = "wrong gateway password";
			break;
		case 14:
			msg = "gateway in other server"; // 网关登录的是外网服务器
			break;
		case 15:
			msg = "server connection has full"; // 账号服务器满了
			break;

		default:
			break;
		}
		log("可能失联", msg);
		
	}

	@Override
	public void GatewayData(int status, String data) {
		Map<String, Object> map = handleMap.get("modifyGWPW");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv ,cbID, "", 
				status == 0 ? JSUtil.OK : JSUtil.ERROR , false);
	}

	@Override
	public void DeviceUp(DeviceInfo device, Set<DeviceEPInfo> epInfoSet, boolean isLogin) {
		// 过滤不支持的设备
		if(!SUPPORT_DEV_TYPE.contains(device.getType())) return;
		// 取第一个
		DeviceEPInfo epInfo = (DeviceEPInfo) epInfoSet.toArray()[0];
		device.setDevEPInfo(epInfo);
		
		// 添加设备回调
		Map<String, Object> addDevMap = handleMap.get("devAddedListener");
		// The add-device listener fires only for events flagged isLogin. It is then removed, so it
		// answers a single device.
		if (addDevMap != null && isLogin) {
			String cbID = (String) addDevMap.get("cbID");
			IWebview pWv = (IWebview) addDevMap.get("pWv");
			JSUtil.execCallback(pWv, cbID, 
					JSON.toJSONString(device), JSUtil.OK, false);
			handleMap.remove("devAddedListener");
		}
		
		// 执行发现设备回调
		String key = "sendRefreshDevListMsg_" + device.getDevID();
		Map<String, Object> map = this.handleMap.get(key);
		if(map != null){
			String cbID = (String) map.get("cbID");
			IWebview pWv = (IWebview) map.get("pWv");
			JSUtil.execCallback(pWv, cbID, JSON.toJSONString(device), JSUtil.OK, false);
			handleMap.remove(key);
		}else {
			// 发现设备的走这里
			map = handleMap.get("sendRefreshDevListMsg");
			if(map == null) return;
			String cbID = (String) map.get("cbID");
			IWebview pWv = (IWebview) map.get("pWv");
			// The general refresh listener is kept open so every discovered device arrives through
			// the same callback.
			JSUtil.execCallback(pWv, cbID, JSON.toJSONString(device), JSUtil.OK, true);
		}
	}

	@Override
	public void DeviceDown(String gatewayCode, String devID, String ep) {
		log("DeviceDown", "gwID", gatewayCode, "devID", devID);
		Map<String, Object> map = this.handleMap.get("sendRefreshDevListMsg");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv, cbID, devID, JSUtil.OK, true);
	}

	@Override
	public void DeviceData(String gatewayCode, String devID, String eq, DeviceEPInfo epInfo) {
		// Two filters apply. The eq code must be a supported type, and only endpoint data equal to
		// "1" is forwarded. Every other value returns silently.
		if(!SUPPORT_DEV_TYPE.contains(eq)) return;
		if(!"1".equals(epInfo.getEpData())) return;
		Map<String, Object> map = this.handleMap.get("DeviceData");
		if (map != null) {
			JSONObject jsObj = new JSONObject();
			String cbID = (String) map.get("cbID");
			IWebview pWv = (IWebview) map.get("pWv");
			try {
				jsObj.put("devID", devID);
				jsObj.put("ep", epInfo.getEp());
				jsObj.put("epData", epInfo.getEpData());
				jsObj.put("epStatus", epInfo.getEpStatus());
				jsObj.put("epType", epInfo.getEpType());
				jsObj.put("time", epInfo.getTime());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSUtil.execCallback(pWv, cbID, jsObj, JSUtil.OK, true);
		}
	}

	@Override
	public void NewDoorLockAccountSetting(String gwId, String devId, String type, com.alibaba.fastjson.JSONObject data) {

	}

	@Override
	public void HandleException(Exception e) {
		// Concatenates cause and message into one string. A null cause prints as "null".
		log("HandleException", "Exception", e.getCause() + e.getMessage());
	}

	@Override
	public void DeviceHardData(String gatewayCode, String devID, String type, String data) {
	}

	@Override
	public void PermitDevJoin(String gwID, String devID, String data) {
		Map<String, Object> map = this.handleMap.get("openAddDevStatus");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv, cbID, 
				"",
				JSUtil.OK, false);
	}

	@Override
	public void QueryDevRelaInfo(String gwId, String devID, String data) {
	}

	@Override
	public void QueryDevRssiInfo(String gwId, String devID, String ep, String data) {
		// Answers "refreshDev" with an empty string, ignoring the signal data. The entry is kept.
		Map<String, Object> map = this.handleMap.get("refreshDev");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv, cbID, 
				"",
				JSUtil.OK, false);
	}

	@Override
	public void PushUserChatAll(String gwID, String msgID, String from, String msg, String time,
			String extra, String type) {
		
	}

	@Override
	public void PushUserChatMsg(String gatewayCode, String msgID, String from, String msg, String time, String extra, String type) {

	}
	
	@Override
	public void PushUserChatSome(String gatewayCode, String msgID, String from, String to, String msg, String time,
			String extra, String type) {
	}
	
	@Override
	public void GetDevAlarmNum(String gatewayCode, String actionType, String devID, String eq) {
		
	}
	
	@Override
	public void GetDeviceIRInfo(String gatewayCode, String actionType, String devID, String ep, Set<DeviceIRInfo> devIRInfo) {
		
	}
	
	@Override
	public void GetMonitorInfo(String gatewayCode, Set<MonitorInfo> monitorInfo) {
		
	}
	
	@Override
	public void GetRoomInfo(String gatewayCode, Set<RoomInfo> roomInfo) {
		
	}
	
	@Override
	public void GetSceneInfo(String gatewayCode, Set<SceneInfo> sceneInfo) {
		// Serializes the whole scene set with fastjson and keeps the "sendGetSceneMsg" entry for
		// later replies.
		Map<String, Object> map = handleMap.get("sendGetSceneMsg");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv, cbID, 
				JSON.toJSONString(sceneInfo),
				JSUtil.OK, false);
	}
	
	@Override
	public void GetTaskInfo(String gatewayCode, String actionType, String devID, Set<TaskInfo> taskInfo) {
		
	}

	@Override
	public void readOfflineDevices(String gwId, String status) {
		
	}

	@Override
	public void offlineDevicesBack(DeviceInfo device, Set<DeviceEPInfo> epInfoSet) {
		
	}

	@Override
	public void GetDevRecordInfo(String gwId, String devID, String count, JSONArray records) {
		
	}

	@Override
	public void GetBindDevInfo(String gwId, String devID, JSONArray bindings) {
		
	}

	@Override
	public void GetBindSceneInfo(String gwId, String devID, JSONArray bindings) {
		
	}

	@Override
	public void GetCombindDevInfo(String gwId, JSONArray combinedDevs) {
		
	}

	@Override
	public void GetMigrationTaskMsg(String gwId, String devID, String data) {

	}

	@Override
	public void MiniGatewayWifiSetting(String gwId, String wifiList, String cmd, String type,
			String status) {
		// Type "2" answers "getWiFiList" and type "3" answers "configWiFi". Any other type leaves
		// map null, so no callback runs. wifiList is passed through unparsed, and status is not
		// used.
		Map<String, Object> map = null;
		if(type.equals("2")) {// 获取WiFi列表回调
			map = handleMap.get("getWiFiList");
		} else if (type.equals("3")) {// 配置WiFi
			map = handleMap.get("configWiFi");
		}
		
		if (map != null) {
			String cbID = (String) map.get("cbID");
			IWebview pWv = (IWebview) map.get("pWv");
			JSUtil.execCallback(pWv, cbID, 
					wifiList,
					JSUtil.OK, false);
		}
		
		
	}

	@Override
	public void GetRouterConfigMsg(String gwId, String mode, String cmd, com.alibaba.fastjson.JSONObject data) {
		
	}

	@Override
	public void SetBindDevInfo(String gwId, String mode, String devID, JSONArray bindings) {
		
	}

	@Override
	public void SetBindSceneInfo(String gwId, String mode, String devID, JSONArray bindings) {
		
	}

	@Override
	public void getDreamFlowerConfigMsg(String gwId, String devID, String cmd, com.alibaba.fastjson.JSONObject data) {
		
	}

	@Override
	public void getTimezonConfigMsg(String gwId, String cmd, com.alibaba.fastjson.JSONObject data) {
		
	}

	@Override
	public void GetAutoProgramTaskInfo(String gwId, List<AutoProgramTaskInfo> taskList) {
		// Sends the task list as a fastjson array string. The entry stays registered.
		Map<String, Object> map = handleMap.get("getProgramTasks");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv, cbID,
				JSON.toJSONString(taskList),
				JSUtil.OK, false);
	}

	@Override
	public void SetTimerSceneInfo(String gwId, String mode, String groupID, String groupName, String status, JSONArray data) {

	}

	@Override
	public void GetTimerSceneInfo(String gwId, JSONArray timerScenes) {

	}

	@Override
	public void ReportTimerSceneInfo(String gwId, JSONArray timerScenes) {

	}

	@Override
	public void reqeustOrSetTwoStateConfigration(String gwId, String mode, String devID, String ep,
			JSONArray data) {

	}

	@Override
	public void sendControlGroupDevices(String gwId, String group, String ep, String data) {

	}

	@Override
	public void SetAutoProgramTaskInfo(String gwId, String operType, AutoProgramTaskInfo taskInfo) {
		// Answers "SceneAction" for any operType with the serialized task, keeping the entry.
		Map<String, Object> map = this.handleMap.get("SceneAction");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv, cbID, 
				JSON.toJSONString(taskInfo),
				JSUtil.OK, false);
	}

	@Override
	public void SetCombindDevInfo(String gwId, String mode, String bindID, String name, String roomID, String devIDs,
			String type) {

	}

	@Override
	public void SetDeviceIRInfo(String gwId, String mode, String devID, String ep, String irType, Set<DeviceIRInfo> irInfo) {

	}

	@Override
	public void SetDeviceInfo(String gwId, DeviceInfo device, DeviceEPInfo epInfo) {
		// A pending rename takes precedence over a pending delete. Only the key that was answered
		// is removed; with neither registered there is no one to answer.
		Map<String, Object> map = this.handleMap.get("renameDev");
		String key = "renameDev";
		if(map == null) {
			map = handleMap.get("deleteDev");
			key = "deleteDev";
		}
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv, cbID,
				"",
				JSUtil.OK, false);
		handleMap.remove(key);
	}

	@Override
	public void SetRoomInfo(String gwId, RoomInfo room) {

	}

	@Override
	public void SetMonitorInfo(MonitorInfo monitorInfo) {
		
	}
	
	@Override
	public void SetSceneInfo(String gwId, SceneInfo sceneInfo) {
		// The scene is matched first by ID key, then by name key. The matched entry is removed
		// after it is answered; with neither registered there is no one to answer.
		String key = "addScene_ID_" + sceneInfo.getSceneID();
		Map<String, Object> map = this.handleMap.get(key);
		if(map == null) {
			key = "addScene_" + sceneInfo.getName();
			map = this.handleMap.get(key);
		}
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		JSUtil.execCallback(pWv, cbID,
				JSON.toJSONString(sceneInfo),
				JSUtil.OK, false);
		handleMap.remove(key);
	}

	@Override
	public void SetTaskInfo(String gwId, String version, String devID, String type, String ep, String epType, String sensorID,
			Set<TaskInfo> taskInfo) {

	}

	@Override
	public void getAutoProgramRulesEffectStatus(String gwId, String operType, List<RulesGroupInfo> rulesGroups) {

	}

	@Override
	public void cloudConfigMsg(String gwId, String mode, String cmd, com.alibaba.fastjson.JSONObject data) {

	}

	@Override
	public void setGatewayInfo(String gwId, String mode, String gwVer, String gwName, String gwLocation, String gwPath, String gwChanNum,
			String gwSerIP, String gwSerDomain, String gwSerPort) {
		// Of all the gateway fields, only gwVer is forwarded. The "getGatewayInfo" entry is kept.
		Map<String, Object> map = this.handleMap.get("getGatewayInfo");
		if(map == null) return;
		String cbID = (String) map.get("cbID");
		IWebview pWv = (IWebview) map.get("pWv");
		
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("gwVer", gwVer);
		} catch (JSONException e) {
		}
		JSUtil.execCallback(pWv, cbID,
				jsObj,
				JSUtil.OK, false);
	}

	@Override
	public void commondDeviceConfiguration(String gwId, String devId, String mode, long time, String key, String data) {

	}

	/**
	 * Prints the tag and each argument separated by " : " on one line. For example,
	 * log("DeviceDown", "devID", "A1") prints "HandleCallBack : DeviceDown : devID : A1".
	 */
	private void log(Object... info){
		System.out.print(TAG);
		for (Object object : info) {
			System.out.print(" : "+object);
		}
		System.out.println();
	}
}
