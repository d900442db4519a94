/*
 * Builds gateway command messages and sends them, and reports the SDK version and sets the log
 * callback. Each sender puts a "cmd" code and the gateway id into a fastjson object, wraps it in a
 * Packet with action "ACTION_WRITE", tags the packet with the same gateway id, and passes it to
 * the inherited sendPacket keyed by that id. A JSONException while filling the payload is only
 * logged, and the packet is still built and sent with whatever fields were added before the
 * failure.
 */
package cc.talletro.ihome.wan;

import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.sdk.UserNetSDK;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class NetSDK extends UserNetSDK {

	/**
	 * Returned unchanged by getVersion.
	 */
	private static final String VER = "V5.2.9";

	public static String getVersion() {
		return VER;
	}
	
	/**
	 * sdk log回调对象
	 * 
	 * @param callback
	 *            回调对象
	 */
	public static void setLogCallback(LogCallback callback) {
		Logger.setCallback(callback);
	}

	public static void sendChangeGwPwdMsg(String gwId, String gwPwd, String data) {
		
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "05");
			json.put("gwID", gwId);
			json.put("gwPwd", gwPwd);
			json.put("data", data);
		} catch (JSONException e) {
			Logger.error(e);
		}
		// The gateway id is set on the packet as well as in the payload, so it can be read through
		// getGwId without looking inside the JSON.
		Packet packet = new Packet("ACTION_WRITE", json);
		packet.setGwId(gwId);
		sendPacket(gwId, packet);
	}

    public static void sendRefreshDevListMsg(String gwID, String devID) {
    	Connection connection = connectionManager.getConnection(gwID);
        JSONObject json = new JSONObject();
        try {
           json.put("cmd", "11");
           json.put("gwID", gwID);
           // appID is always sent, as an empty string.
           json.put("appID", "");
           // devID is left out of the payload entirely when it is null or empty, rather than being
           // sent as an empty value.
           if(!StringUtil.isNullOrEmpty(devID))
        	   json.put("devID", devID);
        } catch (JSONException e) {
        	Logger.error(e); 
        }
        Packet packet =  new Packet("ACTION_WRITE", json);
        packet.setGwId(gwID);
        sendPacket(gwID,packet);
    }

    public static void sendControlDevMsg(String gwId, String devId, String ep,String epType,String epData) {
        JSONObject json = new JSONObject();
        try {
           json.put("cmd", "12");
           json.put("gwID", gwId);
           json.put("devID", devId);
           json.put("ep", ep);
           json.put("epType", epType);
           json.put("epData", epData); 
        }
        catch (JSONException e) {
        	Logger.error(e);
        }
        Packet packet = new Packet("ACTION_WRITE", json);
    	packet.setGwId(gwId);
        sendPacket(gwId,packet);
     }
	
    public static void sendPeriodDevMsg(String gwId, String devId,String ep,String epType,int epData){
    	JSONObject json = new JSONObject();
       
    	try {
           
    	   json.put("cmd", "18");
           json.put("gwID", gwId);
           json.put("devID", devId);
           json.put("ep", ep);
           json.put("epType", epType);
           // The int is sent as its decimal string, e.g. 30 becomes "30", so epData has the same
           // string type as in the cmd "12" control message.
           json.put("epData",String.valueOf(epData)); 
        
    	} catch (JSONException e) {
    		  Logger.error(e);
         }
         Packet packet = new Packet("ACTION_WRITE", json);
         packet.setGwId(gwId);
         sendPacket(gwId,packet);
     }
    
    
    
    /**
     * The caller's JSON is sent as given, with no cmd or gwID added, so msg must already carry
     * every field the gateway expects.
     */
    public static void sendDevMsg(String gwId,JSONObject msg) {
        
         Packet packet = new Packet("ACTION_WRITE", msg);
         packet.setGwId(gwId);
         sendPacket(gwId,packet);
    }

	public static void sendMiniGatewayWifiSettingMsg(String gwID, String cmdIndex, String cmdType, JSONArray data) {

		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "330");
			json.put("gwID", gwID);
			json.put("cmdtype", cmdType);
			json.put("cmdindex", cmdIndex);
			// The data key is left out when no array is given.
			if(null!=data){
				json.put("data", data);			
			}
		} catch (JSONException e) {
			Logger.error(e);
		}
		Packet packet = new Packet("ACTION_WRITE", json);
		packet.setGwId(gwID);
		sendPacket(gwID, packet);
	}
     
    
}
