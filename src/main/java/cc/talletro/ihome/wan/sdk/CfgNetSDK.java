/*
 * Builds gateway configuration commands as JSON bodies and hands each one to the inherited
 * sendPacket for the target gateway. Every method follows the same path: fill a JSONObject with a
 * numeric cmd code, gwID and the caller's fields, wrap it in an ACTION_WRITE Packet tagged with
 * the same gateway id, then send it. The methods keep no state between calls and return nothing.
 * Set and get variants of one feature share a cmd code and differ only in a mode or cmdtype field.
 * A JSONException while filling a body is only logged, and the packet is still sent with whatever
 * keys were added before the failure.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.GzipBase64Util;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Gateway configuration SDK. High level api.
 * 
 */
public class CfgNetSDK extends ExtNetSDK {

    /**
     * Set gateway information
     * 
     * @param gwID : gateway id
     * @param mode : operation mode
     * @param gwVer : gateway version
     * @param gwName : gateway name
     * @param gwRoomID : gateway in which room ID
     * @param gwLocation : gateway in which province & city & area
     * @param gwl : gateway path
     * @param gwChannel : gateway channel
     */
    public static void setGatewayInfo(String gwID, String mode, String gwVer, String gwName, String gwRoomID, String gwLocation, String gwl,
            String gwChannel) {
        // Cmd 41. Each optional field is added only when it is neither null nor empty, so passing
        // "" for gwName leaves the gwName key out of the body instead of sending a blank value.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "41");
            o.put("gwID", gwID);
            o.put("mode", mode);
            // appID is always sent as an empty string, whatever optional fields are present.
            o.put("appID", "");
            if (!StringUtil.isNullOrEmpty(gwVer)) {
                o.put("gwVer", gwVer);
            }
            if (!StringUtil.isNullOrEmpty(gwName)) {
                o.put("gwName", gwName);
            }
            if (!StringUtil.isNullOrEmpty(gwRoomID)) {
                o.put("gwRoomID", gwRoomID);
            }
            if (!StringUtil.isNullOrEmpty(gwLocation)) {
                o.put("gwLocation", gwLocation);
            }
            if (!StringUtil.isNullOrEmpty(gwl)) {
                // The gwl argument travels under the key gwPath, not under its own name.
                o.put("gwPath", gwl);
            }
            if (!StringUtil.isNullOrEmpty(gwChannel)) {
                o.put("gwChannel", gwChannel);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        // The packet is built and sent even when the try block stopped part-way, so a logged
        // JSONException still produces a send with a partial body.
        Packet p = new Packet("ACTION_WRITE", o);
        // The packet carries the same gateway id that is passed to sendPacket; every method here
        // does both.
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Bind routing devices
     */
    public static void sendSetCombindMsg(String gwID, String mode, String bindID, String bindAPPID, String roomID, String bindDevID1, String bindDevID2) {

        // Cmd 48 sends mode as given, while each binding field is included only when it is neither
        // null nor empty.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "48");
            o.put("gwID", gwID);
            o.put("mode", mode);
            if (!StringUtil.isNullOrEmpty(bindID)) {
                o.put("bindID", bindID);
            }
            if (!StringUtil.isNullOrEmpty(roomID)) {
                o.put("roomID", roomID);
            }
            if (!StringUtil.isNullOrEmpty(bindDevID1)) {
                o.put("bindDevID1", bindDevID1);
            }
            if (!StringUtil.isNullOrEmpty(bindDevID2)) {
                o.put("bindDevID2", bindDevID2);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Obtain routing equipment binding
     */
    public static void sendGetCombindMsg(String gwID) {
        // Cmd 49 is a plain query: only the gateway id and an empty appID are needed.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "49");
            o.put("gwID", gwID);
            o.put("appID", "");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Bind routing devices and scenes mode : get or set type : bindScene ;
     * bindDev data : bind data
     */
    public static void sendSetBindSceneMsg(String gwID, String mode, String devID, String type, JSONArray data) {
        // Cmd 51 checks type and data for null only, so an empty type string or an empty array is
        // still sent; devID and mode are put without any check.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "51");
            o.put("gwID", gwID);
            o.put("mode", mode);
            o.put("devID", devID);
            if (type != null) {
                o.put("type", type);
            }
            if (data != null) {
                o.put("data", data);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Check routing equipment and binding gateway scenario
     */
    public static void sendGetBindSceneMsg(String gwID, String devID) {
        // Cmd 52 queries the scene binding of a single device identified by devID.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "52");
            o.put("gwID", gwID);
            o.put("devID", devID);
            o.put("appID", "");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Bind routing devices and gateway equipment mode : set or get type :
     * bindScene ; bindDev data : bind data
     */
    public static void sendSetBindDevMsg(String gwID, String mode, String devID, String type, JSONArray data) {
        // Cmd 53 has the same shape as cmd 51: mode and devID are always put, type and data only
        // when non-null.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "53");
            o.put("gwID", gwID);
            o.put("mode", mode);
            o.put("devID", devID);
            if (type != null) {
                o.put("type", type);
            }
            if (data != null) {
                o.put("data", data);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Check gateway and routing equipment binding
     */
    public static void sendGetBindDevMsg(String gwID, String devID) {
        // Cmd 54 queries by devID and, unlike cmd 52, sends no appID key.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "54");
            o.put("gwID", gwID);
            o.put("devID", devID);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Control a group of devices
     */
    public static void sendControlGroupDevices(String gwID, String appId, String mode, String data) {
        // Cmd 50 puts mode and data without null or empty checks.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "50");
            o.put("gwID", gwID);
            o.put("mode", mode);
            o.put("data", data);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Inspection device relationship
     */
    public static void sendQueryDevRelaMsg(String gwID, String devID) {
        // Cmd 55 needs only gwID and devID.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "55");
            o.put("gwID", gwID);
            o.put("devID", devID);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Inspection device signal strength
     */
    public static void sendQueryDevRssiMsg(String gwID, String devID) {
        // Cmd 56 has the same two-field body as cmd 55 and differs only in the cmd code.
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "56");
            o.put("gwID", gwID);
            o.put("devID", devID);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Alert devices
     */
    public static void sendMakeDevBlinkMsg(String gwID, String devID, String warningSetting) {
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "58");
            o.put("gwID", gwID);
            o.put("devID", devID);
            // The warningSetting argument is sent under the generic key data.
            o.put("data", warningSetting);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Open or close gateway to join
     */
    public static void sendPermitDevJoinMsg(String gwID, String devID, String open) {
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "59");
            o.put("gwID", gwID);
            o.put("appID", "");
            // devID is optional here: when null the key is omitted, while the open flag is always
            // sent under data.
            if (devID != null) {
                o.put("devID", devID);
            }
            o.put("data", open);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Set hardware information: networking mode access and WIFI
     * configuration
     * 
     * @param cmdindex configuration index, e.g. "wifi"
     * @param data configuration data
     */
    public static void sendSetRouterConfigMsg(String gwID, String cmdindex, JSONArray data) {
        JSONObject o = new JSONObject();
        try {
            // Cmd 401 is shared with sendGetRouterConfigMsg; cmdtype "set" versus "get" selects
            // the direction, and cmdindex names the configuration section, for example "wifi".
            o.put("cmd", "401");
            o.put("gwID", gwID);
            o.put("cmdindex", cmdindex);
            o.put("cmdtype", "set");
            o.put("data", data);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Obtain hardware information: networking mode access and WIFI
     * configuration
     */
    public static void sendGetRouterConfigMsg(String gwID, String cmdindex) {
        JSONObject o = new JSONObject();
        try {
            // The get form sends no data key, only the section named by cmdindex.
            o.put("cmd", "401");
            o.put("gwID", gwID);
            o.put("cmdindex", cmdindex);
            o.put("cmdtype", "get");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Set DreamFlower configuration
     * 
     * @param cmdindex configuration index
     * @param data configuration data, omitted when null
     */
    public static void sendSetDreamFlowerConfigMsg(String gwID, String cmdindex, Object data) {
        JSONObject o = new JSONObject();
        try {
            // Cmd 402 follows the same set/get split as cmd 401, but data is typed as Object and
            // is left out entirely when null.
            o.put("cmd", "402");
            o.put("gwID", gwID);
            o.put("cmdindex", cmdindex);
            o.put("cmdtype", "set");
            if (data != null) {
                o.put("data", data);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Obtain DreamFlower configuration
     */
    public static void sendGetDreamFlowerConfigMsg(String gwID, String cmdindex) {
        JSONObject o = new JSONObject();
        try {
            // Get counterpart of cmd 402, with cmdtype "get" and no data key.
            o.put("cmd", "402");
            o.put("gwID", gwID);
            o.put("cmdindex", cmdindex);
            o.put("cmdtype", "get");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Move the device in groups
     * 
     * @param cmdType command type, e.g. "get"
     * @param zoneID Move the groups' ID.string type.
     */
    public static void sendOperateMigrationTaskMsg(String gwID, String cmdType, String zoneID) {
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "406");
            // cmdType must be non-null because equals is called on it; appID is added only when
            // cmdType is "get".
            if (cmdType.equals("get")) {
                o.put("appID", "");
            }
            o.put("cmd", "403");
            o.put("gwID", gwID);
            o.put("cmdtype", cmdType);
            // zoneID is included only when it is neither null nor empty.
            if (!StringUtil.isNullOrEmpty(zoneID)) {
                o.put("zoneID", zoneID);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Set timezone information
     * 
     * @param zoneName Time zone name. string type.
     * @param zone Time district. string type.
     * @param zoneID Time zone ID. string type.
     * @param time Gateway time. string type.
     */
    public static void sendSetTimeZoneConfigMsg(String gwID, String zoneID, String zoneName, String zone, String time) {
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "39");
            o.put("gwID", gwID);
            o.put("cmdtype", "set");
            // time is optional and is sent only when non-null.
            if (time != null) {
                o.put("time", time);
            }
            // A non-null zoneID takes precedence and zoneName and zone are then ignored. Without
            // zoneID both must be non-null to be sent, so zoneID=null, zoneName="X", zone=null
            // gives a body with only cmd, gwID, cmdtype and, if given, time.
            if (zoneID != null) {
                o.put("zoneID", zoneID);
            }
            else {
                if (zoneName != null && zone != null) {
                    o.put("zoneName", zoneName);
                    o.put("zone", zone);
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /*
     * Obtain timezone information
     */
    public static void sendGetTimeZoneConfigMsg(String gwID) {
        JSONObject o = new JSONObject();
        try {
            // Cmd 39 in get form needs no zone fields, only an empty appID and cmdtype "get".
            o.put("appID", "");
            o.put("cmd", "39");
            o.put("gwID", gwID);
            o.put("cmdtype", "get");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }

    /**
     * Cmd 406 uses one-letter keys: d for devID, m for mode, k for k and v for data. Only mode "3"
     * adds an empty appID and puts the appID argument under t; for any other mode the appID
     * argument is not sent.
     */
    public static void sendCommonDeviceConfigMsg(String gwID, String devID, String mode, String appID, String k, String data) {
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "406");
            o.put("gwID", gwID);
            if ("3".equals(mode)) {
                o.put("appID", "");
                o.put("t", appID);
            }
            o.put("d", devID);
            o.put("m", mode);
            if (k != null) {
                o.put("k", k);
            }
            if (data != null) {
                // data is gzip-compressed and Base64-encoded by GzipBase64Util before sending; if
                // that throws, v is missing from the body but the packet still goes out.
                o.put("v", GzipBase64Util.compress(data));
            }
        } catch (JSONException e) {
            Logger.error(e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        }
        Packet p = new Packet("ACTION_WRITE", o);
        p.setGwId(gwID);
        sendPacket(gwID, p);
    }
}
