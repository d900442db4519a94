/*
 * Sends message pushes to a gateway as JSON command bodies wrapped in ACTION_WRITE packets. One
 * method uses cmd 90, and the other uses cmd 91 and adds a to field. userType and userID are added
 * only when non-null, while from, alias, time and data are always put. A JSONException is logged
 * and the packet goes out anyway. Both methods set the packet's gateway ID and route it through
 * the inherited sendPacket.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.Logger;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class UserNetSDK extends OptNetSDK {
	public UserNetSDK() {
	}

	public static void sendPushUserChatAllMsg(String gwID, String userType, String userID, String from, String alias, String time, String data) {
		JSONObject body = new JSONObject();
		try {
			body.put("cmd", "90");
			body.put("gwID", gwID);

			if (null != userType) {
				body.put("userType", userType);
			}

			if (null != userID) {
				body.put("userID", userID);
			}

			body.put("from", from);
			body.put("alias", alias);
			body.put("time", time);
			body.put("data", data);

		} catch (JSONException e) {
			Logger.error(e);
		}

		Packet packet = new Packet("ACTION_WRITE", body);
		packet.setGwId(gwID);
		sendPacket(gwID, packet);
	}

	public static void sendPushUserChatSomeMsg(String gwID, String userType, String userID, String from, String alias, String to, String time, String data) {
		JSONObject body = new JSONObject();
		try {
			body.put("cmd", "91");
			body.put("gwID", gwID);

			if (null != userType) {
				body.put("userType", userType);
			}

			if (null != userID) {
				body.put("userID", userID);
			}

			body.put("from", from);
			body.put("alias", alias);
			body.put("to", to);
			body.put("time", time);
			body.put("data", data);

		} catch (JSONException e) {
			Logger.error(e);
		}

		Packet packet = new Packet("ACTION_WRITE", body);
		packet.setGwId(gwID);
		sendPacket(gwID, packet);
	}

}
