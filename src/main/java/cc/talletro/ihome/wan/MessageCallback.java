/*
 * Declares every event the SDK pushes to the app. ConnectGateway reports each connection state,
 * and the per-cmd methods carry the gateway's messages, already split into ids, entity objects or
 * raw fastjson arrays and objects. HandleException gets what failed. Every implementation must
 * provide all of these methods, so adding one here breaks every implementer. Each call runs on the
 * thread that read the message, so a slow method holds back the messages after it, and any work
 * that must run elsewhere has to be handed off by the app.
 */
package cc.talletro.ihome.wan;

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
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;

/**
 * The app's side of the SDK: BasicNetSDK hands each message a gateway sends (by its cmd) and each
 * change of a connection to one of these methods, on the thread that read it.
 */
public interface MessageCallback {

	/** Connection result: 0 logged in, 3 connecting, -1 failed or offline, 2 broken, 12 wrong gateway id, 13 wrong password, 14 other server. */
	public void ConnectGateway(int result, String gwID, GatewayInfo gatewayInfo);

	/** cmd 05: result of a gateway password change. */
	public void GatewayData(int result, String gwID);

	/** cmd 13: data reported by a device endpoint. */
	public void DeviceData(String gwID, String devID, String type, DeviceEPInfo epInfo);

	/** cmd 16: a device reported, isNew when it just joined. */
	public void DeviceUp(DeviceInfo device, Set<DeviceEPInfo> epInfoSet, boolean isNew);

	/** cmd 17: a device left. */
	public void DeviceDown(String gwID, String devID, String status);

	/**
	 * The infrared codes of one device endpoint changed; each DeviceIRInfo in the set carries its
	 * own ids, code and name.
	 */
	public void SetDeviceIRInfo(String gwID, String mode, String devID, String ep, String irType, Set<DeviceIRInfo> irInfo);

	/** cmd 21: a device was renamed (mode 2) or deleted (mode 3). */
	public void SetDeviceInfo(String mode, DeviceInfo device, DeviceEPInfo epInfo);

	/**
	 * A room of a gateway changed; mode tells what kind of change it was, as for the other Set
	 * callbacks.
	 */
	public void SetRoomInfo(String mode, RoomInfo room);

	/** cmd 23: a scene was added, changed, switched or deleted. */
	public void SetSceneInfo(String mode, SceneInfo sceneInfo);

	/**
	 * Tasks of a scene; besides the scene, the call names one device endpoint by devID, type, ep
	 * and epType, with version as a string.
	 */
	public void SetTaskInfo(String gwID, String version, String sceneID, String devID, String type, String ep, String epType,
			Set<TaskInfo> taskInfo);

	/**
	 * A camera changed; the MonitorInfo itself carries the gateway id.
	 */
	public void SetMonitorInfo(MonitorInfo monitorInfo);

	/**
	 * All rooms of a gateway arrive in one call as a set, not one call per room.
	 */
	public void GetRoomInfo(String gwID, Set<RoomInfo> roomInfo);

	/** cmd 27: the scenes of a gateway. */
	public void GetSceneInfo(String gwID, Set<SceneInfo> sceneInfo);

	/**
	 * The tasks of one scene of a gateway, with a version string alongside.
	 */
	public void GetTaskInfo(String gwID, String version, String sceneID, Set<TaskInfo> taskInfo);

	/**
	 * The cameras of a gateway in one set.
	 */
	public void GetMonitorInfo(String gwID, Set<MonitorInfo> monitorInfo);

	/**
	 * Infrared codes read for one device endpoint; unlike SetDeviceIRInfo there is no irType.
	 */
	public void GetDeviceIRInfo(String gwID, String devID, String ep, String mode, Set<DeviceIRInfo> irInfo);

	/**
	 * A timer scene group changed; its entries come as a raw JSONArray for the app to read.
	 */
	public void SetTimerSceneInfo(String gwID, String mode, String groupID, String groupName, String status, JSONArray data);

	/**
	 * Timer scenes of a gateway, handed on as a raw JSONArray.
	 */
	public void GetTimerSceneInfo(String gwID, JSONArray timerScenes);

	/**
	 * Same payload shape as GetTimerSceneInfo, under its own method so the app can tell the two
	 * apart.
	 */
	public void ReportTimerSceneInfo(String gwID, JSONArray timerScenes);

	public void reqeustOrSetTwoStateConfigration(String mode, String gwID, String devID, String ep, JSONArray data);

	public void readOfflineDevices(String gwID, String status);

	/**
	 * One offline device with its endpoints; the set holds each ep once because DeviceEPInfo
	 * compares by ep alone.
	 */
	public void offlineDevicesBack(DeviceInfo device, Set<DeviceEPInfo> epInfoSet);

	/** cmd 37: an automation program read or saved. */
	public void SetAutoProgramTaskInfo(String gwID, String operType, AutoProgramTaskInfo taskInfo);

	/** cmd 38: the automation programs of a gateway. */
	public void GetAutoProgramTaskInfo(String gwID, List<AutoProgramTaskInfo> taskList);

	public void getTimezonConfigMsg(String gwID, String cmdType, JSONObject data);

	/**
	 * Rule groups come as a List, so their order and any duplicates are kept as read.
	 */
	public void getAutoProgramRulesEffectStatus(String gwID, String cmdType, List<RulesGroupInfo> rulesGroups);

	/** cmd 41: gateway information. */
	public void setGatewayInfo(String gwID, String mode, String gwVer, String gwName, String gwRoomID, String gwLocation, String gwPath,
			String gwChannel, String tutkUID, String tutkPASSWD);

	public void SetCombindDevInfo(String gwID, String mode, String bindID, String name, String roomID, String devID1, String devID2);

	public void GetCombindDevInfo(String gwID, JSONArray combinedDevs);

	public void sendControlGroupDevices(String gwID, String group, String mode, String data);

	public void SetBindSceneInfo(String gwID, String mode, String devID, JSONArray bindings);

	public void GetBindSceneInfo(String gwID, String devID, JSONArray bindings);

	public void SetBindDevInfo(String gwID, String mode, String devID, JSONArray bindings);

	public void GetBindDevInfo(String gwID, String devID, JSONArray bindings);

	public void QueryDevRelaInfo(String gwID, String devID, String data);

	/** cmd 56: a device's signal strength. */
	public void QueryDevRssiInfo(String gwID, String devID, String data, String uplink);

	public void DeviceHardData(String gwID, String devID, String type, String data);

	/** cmd 59: the gateway's answer to opening or closing device joining. */
	public void PermitDevJoin(String gwID, String devID, String data);

	public void GetDevAlarmNum(String gwID, String userID, String devID, String data);

	public void GetDevRecordInfo(String gwID, String mode, String count, JSONArray records);

	public void PushUserChatAll(String gwID, String userType, String userID, String from, String alias, String time, String data);

	/**
	 * Differs from PushUserChatAll only by the extra to field.
	 */
	public void PushUserChatSome(String gwID, String userType, String userID, String from, String alias, String to, String time,
			String data);

	public void PushUserChatMsg(String gwID, String userType, String userID, String from, String alias, String time, String data);

	public void GetRouterConfigMsg(String gwID, String cmdIndex, String cmdType, JSONObject data);

	public void getDreamFlowerConfigMsg(String gwID, String cmdIndex, String cmdType, JSONObject data);

	public void GetMigrationTaskMsg(String gwID, String data, String cmdType);

	public void NewDoorLockAccountSetting(String gwID, String devID, String operType, JSONObject data);

	public void cloudConfigMsg(String gwID, String cmd, String cmdIndex, JSONObject data);

	/** cmd 330: the gateway's Wi-Fi list (cmdIndex 2) or the result of setting its Wi-Fi (cmdIndex 3). */
	public void MiniGatewayWifiSetting(String gwID, String data, String cmdType, String cmdIndex, String disable);

	/**
	 * time comes as a long here, unlike the String times of the other callbacks.
	 */
	public void commondDeviceConfiguration(String gwID, String devID, String mode, long time, String key, String data);

	/** A message that could not be handled; reading goes on with the next one. */
	public void HandleException(Exception e);
}
