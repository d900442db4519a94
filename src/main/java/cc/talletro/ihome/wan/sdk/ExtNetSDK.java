/*
 * Builds device, room, scene, task, timer and infrared commands for a gateway, and also fetches
 * device history records from a remote query. The send methods share one path: a JSONObject
 * holding a numeric cmd code and gwID is wrapped in an ACTION_WRITE Packet tagged with the gateway
 * id and passed to the inherited sendPacket, with no return value. A JSONException while filling a
 * body is logged and the partial body is still sent. The query methods work differently: they
 * require a connected gateway, return a JSONArray directly, and all route through getDeviceData
 * with different device, page size and mode settings. CfgNetSDK extends this class with
 * configuration commands.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.StatusErrorException;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.GatewayAddressHelper;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Extended SDK. High level api.
 * 
 */
public class ExtNetSDK extends BasicNetSDK {

    /**
     * Transmitted equipment infrared
     * 
     * @param devID : device ID
     * @param ep : endpoint
     * @param mode : operation mode
     * @param irType : Infrared signals library name
     * @param data : infrared data
     */
    public static void sendSetDevIRMsg(String gwID, String mode, String devID, String ep, String irType, JSONArray data) {
        // Cmd 20 includes irType only when it is neither null nor empty, while data is put without
        // a check.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "20");
            o.put("gwID", gwID);
            o.put("devID", devID);
            o.put("ep", ep);
            o.put("mode", mode);
            if (!StringUtil.isNullOrEmpty(irType)) {
                o.put("irType", irType);
            }
            o.put("data", data);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Transmitted device info
     * 
     * @param mode : operation mode
     */
    public static void sendSetDevMsg(String gwID, String mode, String devID, String type, String name, String icon, String roomID, String ep, String epType, String epName, String isstatus, String status, String alias) {
        // Cmd 21 skips each optional field only when it is null, so empty strings are still sent.
        // Several are renamed on the wire: icon becomes category, isstatus becomes epStatus and
        // status becomes epData.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "21");
            o.put("gwID", gwID);
            o.put("mode", mode);
            o.put("devID", devID);
            if (type != null) {
                o.put("type", type);
            }
            if (name != null) {
                o.put("name", name);
            }
            if (icon != null) {
                o.put("category", icon);
            }
            if (roomID != null) {
                o.put("roomID", roomID);
            }
            if (ep != null) {
                o.put("ep", ep);
            }
            if (epType != null) {
                o.put("epType", epType);
            }
            if (epName != null) {
                o.put("epName", epName);
            }
            if (isstatus != null) {
                o.put("epStatus", isstatus);
            }
            if (status != null) {
                o.put("epData", status);
            }
            if (alias != null) {
                o.put("interval", alias);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Set room info
     * 
     * @param roomID : room ID
     * @param mode : operation mode
     */
    public static void sendSetRoomMsg(String gwID, String mode, String roomID, String name, String icon, String count) {
        // Cmd 22 includes roomID, name, icon and count only when each is non-null.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "22");
            o.put("gwID", gwID);
            o.put("mode", mode);
            if (roomID != null) {
                o.put("roomID", roomID);
            }
            if (name != null) {
                o.put("name", name);
            }
            if (icon != null) {
                o.put("icon", icon);
            }
            if (count != null) {
                o.put("count", count);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Set scene info
     * 
     * @param sceneID : scene ID
     * @param mode : operation mode
     */
    public static void sendSetSceneMsg(String gwID, String mode, String sceneID, String name, String icon, String status) {
        // Cmd 23 mirrors the room command, with sceneID and status in place of roomID and count.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "23");
            o.put("gwID", gwID);
            o.put("mode", mode);
            if (sceneID != null) {
                o.put("sceneID", sceneID);
            }
            if (name != null) {
                o.put("name", name);
            }
            if (icon != null) {
                o.put("icon", icon);
            }
            if (status != null) {
                o.put("status", status);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * set scene mission
     * 
     * @param sceneID : scene ID
     * @param devID : device ID
     * @param type : device type
     * @param ep : endpoint
     * @param epType : endpoint type
     * @param data : Mission Info
     */
    public static void sendSetTaskMsg(String gwID, String sceneID, String devID, String type, String ep, String epType, JSONArray data) {
        // Cmd 24 puts every field without null checks, so a caller must pass all of them to get a
        // complete task.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "24");
            o.put("gwID", gwID);
            o.put("sceneID", sceneID);
            o.put("devID", devID);
            o.put("type", type);
            o.put("ep", ep);
            o.put("epType", epType);
            o.put("data", data);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Set camera information
     * 
     * @param monitorID : camera ID
     * @param mode : operation mode
     */
    @Deprecated
    public static void sendSetMonitorMsg(String gwID, String mode, String monitorID, String type, String name, String host, String port, String user, String pwd, String stream) {
        // Cmd 25 includes each camera field only when non-null; mode is always sent.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "25");
            o.put("gwID", gwID);
            o.put("mode", mode);
            if (monitorID != null) {
                o.put("monitorID", monitorID);
            }
            if (type != null) {
                o.put("type", type);
            }
            if (name != null) {
                o.put("name", name);
            }
            if (host != null) {
                o.put("host", host);
            }
            if (port != null) {
                o.put("port", port);
            }
            if (user != null) {
                o.put("user", user);
            }
            if (pwd != null) {
                o.put("pwd", pwd);
            }
            if (stream != null) {
                o.put("stream", stream);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Get room info
     */
    public static void sendGetRoomMsg(String gwID) {
        // Query commands such as cmd 26 send only the gateway id and an empty appID.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "26");
            o.put("gwID", gwID);
            o.put("appID", "");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Get scene info
     */
    public static void sendGetSceneMsg(String gwID) {
        // Cmd 27 lists scenes with the same body shape as the room query.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "27");
            o.put("gwID", gwID);
            o.put("appID", "");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Get scene mission
     * 
     * @param sceneID : scene ID
     */
    public static void sendGetTaskMsg(String gwID, String version, String sceneID) {
        // version is always put, while sceneID is optional and narrows the query to one scene when
        // given.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "28");
            o.put("gwID", gwID);
            o.put("appID", "");
            o.put("version", version);
            if (sceneID != null) {
                o.put("sceneID", sceneID);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Set the timing program task
     * 
     * @param operType : operation type, e.g. "C", "R", "U"
     * @param programName : task name
     * @param status : task status
     * @param programID : task ID
     */
    public static void sendSetProgramTask(String gwID, String operType, String programID, String programName, String programDesc, String programType, String status, JSONArray triggerArray, JSONArray conditionArray, JSONArray actionArray) {
        // operType must be non-null because equals is called on it; appID is added only for
        // operType "C", "R" or "U".
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "37");
            o.put("gwID", gwID);
            o.put("operType", operType);
            if (operType.equals("C") || operType.equals("R") || operType.equals("U") || operType.equals("C")) {
                o.put("appID", "");
            }
            o.put("programID", programID);
            o.put("programName", programName);
            // programDesc is sent only when non-empty, and each of the three arrays only when
            // non-null; the other fields are put as given.
            if (!StringUtil.isNullOrEmpty(programDesc)) {
                o.put("programDesc", programDesc);
            }
            o.put("programType", programType);
            o.put("status", status);
            if (triggerArray != null) {
                o.put("triggerArray", triggerArray);
            }
            if (conditionArray != null) {
                o.put("conditionArray", conditionArray);
            }
            if (actionArray != null) {
                o.put("actionArray", actionArray);
            }

        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Get timing program info
     */
    public static void sendGetProgramTask(String gwID) {
        // Cmd 38 fetches program tasks with the common query body.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "38");
            o.put("gwID", gwID);
            o.put("appID", "");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Get camera info
     */
    @Deprecated
    public static void sendGetMonitorMsg(String gwID) {
        // Cmd 29 is the query counterpart of the cmd 25 camera command.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "29");
            o.put("appID", "");
            o.put("gwID", gwID);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Get infrared device info
     * 
     * @param mode : operation mode
     */
    public static void sendGetDevIRMsg(String gwID, String devID, String ep, String mode) {
        // Cmd 30 sends ep only when non-null; devID and mode are always put.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "30");
            o.put("gwID", gwID);
            o.put("appID", "");
            o.put("devID", devID);
            if (ep != null) {
                o.put("ep", ep);
            }
            o.put("mode", mode);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Set groups and timing scene
     * 
     * @param mode : operation mode
     * @param groupID : group ID or timer ID
     * @param groupName : group name
     * @param status : group status
     * @param times : scene ID and executed time
     */
    public static void sendSetTimerSceneMsg(String gwID, String mode, String groupID, String groupName, String status, JSONArray times) {
        // Cmd 31 sends the times array under the key data, and only when non-null.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "31");
            o.put("gwID", gwID);
            o.put("mode", mode);
            if (groupID != null) {
                o.put("groupID", groupID);
            }
            if (groupName != null) {
                o.put("groupName", groupName);
            }
            if (status != null) {
                o.put("status", status);
            }
            if (times != null) {
                o.put("data", times);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Set groups and timing scene by rule
     */
    public static void sendSetRuleTimerSceneMsg(String gwID, String cmdType, String groupID, JSONArray programIDArray, String status) {
        // cmdType must be non-null because equals is called on it; as with cmd 403, appID is added
        // only for "get".
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "40");
            o.put("gwID", gwID);
            o.put("cmdtype", cmdType);
            if (cmdType.equals("get")) {
                o.put("appID", "");
            }
            if (groupID != null) {
                o.put("groupID", groupID);
            }
            if (programIDArray != null) {
                o.put("programIDArray", programIDArray);
            }
            if (status != null) {
                o.put("status", status);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Get timing scene info
     */
    public static void sendGetTimerSceneMsg(String gwID) {
        // Cmd 32 fetches timer scenes with the common query body.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "32");
            o.put("gwID", gwID);
            o.put("appID", "");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Get offline device
     */
    public static void sendGetOfflineDevices(String gwID) {
        // Cmd 35 asks the gateway for offline devices with the common query body.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "35");
            o.put("gwID", gwID);
            o.put("appID", "");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Sends no mode, so the query runs with getDeviceData's default type; pageSize is clamped
     * there.
     */
    public static JSONArray getHomeAlarmMessages(long time, String gwId, String devId, int pageSize) throws StatusErrorException {
        return getDeviceData(time, gwId, devId, pageSize, null);
    }

    /**
     * Same query as the alarm variant but with mode "3" added to the request body.
     */
    public static JSONArray getControlData(long time, String gwId, String devId, int pageSize) throws StatusErrorException {
        return getDeviceData(time, gwId, devId, pageSize, "3");
    }

    /**
     * Omits devID and uses page size 10, the value getDeviceData treats as the default and does
     * not send.
     */
    public static JSONArray getHomeAlarmMessages(long time, String gwId) throws StatusErrorException {
        return getDeviceData(time, gwId, null, 10, null);
    }

    /**
     * Starts from an empty array, so an empty response or a JSONException returns that empty array
     * instead of null.
     */
    private static JSONArray getDeviceData(long time, String gwId, String devId, int pageSize, String mode) throws StatusErrorException {
        JSONArray array = new JSONArray();
        // Throws before any request is built when isConnected reports the gateway as not
        // connected.
        if (!isConnected(gwId)) {
            throw new StatusErrorException("Should login gateway at first. Gateway id is:" + gwId);
        }
        try {
            JSONObject body = new JSONObject();
            body.put("gwID", gwId);
            // The time value is sent as a decimal string, e.g. 1500 becomes "1500".
            body.put("time", String.valueOf(time));
            if (devId != null) {
                body.put("devID", devId);
            }

            // page size is clamped to 1..50, 10 is the default and is not sent
            if (pageSize <= 0) {
                // Examples: pageSize 0 or -3 becomes 10 and no pageSize key is sent; 80 becomes 50
                // and "50" is sent; 20 is sent unchanged as "20".
                pageSize = 10;
            }
            else if (pageSize > 50) {
                pageSize = 50;
            }
            if (pageSize != 10) {
                body.put("pageSize", String.valueOf(pageSize));
            }
            if (mode != null) {
                body.put("mode", mode);
            }

            // The URL comes from buildQueryDeviceUrl for this gateway, and GatewayAddressHelper
            // sends the body as an encrypted request and returns the response text.
            String result = GatewayAddressHelper.sendEncryptedRequest(GatewayAddressHelper.buildQueryDeviceUrl(gwId), gwId, body);
            if (!StringUtil.isNullOrEmpty(result)) {
                // JSON.parseObject throws JSONException on malformed text, which the catch below
                // logs; a valid response's retData array replaces the empty default.
                JSONObject resultObject = JSON.parseObject(result);
                array = resultObject.getJSONArray("retData");
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return array;
    }
}
