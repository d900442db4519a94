/*
 * Builds JSON command bodies for gateway record queries and door-lock settings, and sends each one
 * as an ACTION_WRITE packet to the given gateway. Every method follows the same path. It fills a
 * fresh body with a fixed cmd code and the gwID, adds the optional fields only when they are
 * non-null, wraps the body in a Packet whose gateway ID is set, and hands it to the inherited
 * sendPacket. A JSONException while filling the body is logged, and the packet is still sent with
 * the fields added so far.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.Logger;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class OptNetSDK extends CfgNetSDK {
	public OptNetSDK() {
	}

	public static void sendGetDevAlarmNumMsg(String gwID, String userID, String devID, String startTime, String endTime) {
		JSONObject body = new JSONObject();
		try {
			body.put("cmd", "61");
			body.put("gwID", gwID);

			if (null != userID) {
				body.put("userID", userID);
			}

			if (null != devID) {
				body.put("devID", devID);
			}

			// startTime and endTime are put without a null check, unlike userID and devID above.
			body.put("startTime", startTime);
			body.put("endTime", endTime);

		} catch (JSONException e) {
			Logger.error(e);
		}

		Packet packet = new Packet("ACTION_WRITE", body);
		packet.setGwId(gwID);
		sendPacket(gwID, packet);
	}

	public static void sendGetDevRecordMsg(String gwID, String mode, String userID, String devID, String startTime, String endTime) {
		JSONObject body = new JSONObject();
		try {
			body.put("cmd", "62");
			body.put("gwID", gwID);
			body.put("mode", mode);

			if (null != userID) {
				body.put("userID", userID);
			}

			if (null != devID) {
				body.put("devID", devID);
			}

			body.put("startTime", startTime);
			body.put("endTime", endTime);

		} catch (JSONException e) {
			Logger.error(e);
		}

		Packet packet = new Packet("ACTION_WRITE", body);
		packet.setGwId(gwID);
		sendPacket(gwID, packet);
	}
	
	// 门锁模块
	public static void sendSetDoorLockData(String gwID, String devID,
			String operType, JSONObject data) {
		JSONObject body = new JSONObject();
		try {
			body.put("cmd", "404");
			body.put("gwID", gwID);

			if (null != devID) {
				body.put("devID", devID);
			}

			if (null != operType) {
				body.put("operType", operType);
			}

			if (null != data) {
				body.put("data", data);
			}

		} catch (JSONException e) {
			Logger.error(e);
		}

		Packet packet = new Packet("ACTION_WRITE", body);
		packet.setGwId(gwID);
		sendPacket(gwID, packet);
	}
}
