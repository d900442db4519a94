/*
 * Holds a user's permission levels for sub-devices, scenes and the camera, each one of ALL,
 * SEE_ONLY or CANT_SEE. Devices and scenes each keep a per-id map plus a default that lookups fall
 * back to when an id has no entry. The setters send the id "default" to that fallback rather than
 * into the map. Every right starts at CANT_SEE until it is set.
 */
package cc.talletro.ihome.wan.sdk.user.entity;

import cc.talletro.ihome.wan.core.http.HttpResponseStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户权限
 */
public class UserRights extends HttpResponseStatus{
    public static final int ALL = 0;
    public static final int SEE_ONLY = 1;
    public static final int CANT_SEE = 2;
    private static final String KEY_DEFAULT = "default";

    private Map<String, Integer> subDevicesRight = new HashMap<String, Integer>();
    private int defaultSubDevicesRight = CANT_SEE;
    private int defaultSceneRight = CANT_SEE;
    private Map<String, Integer> sceneRight = new HashMap<String, Integer>();
    public int cameraRight = CANT_SEE;

    public int getDefaultSubDevicesRight() {
        return defaultSubDevicesRight;
    }

    public void setDefaultSubDevicesRight(int defaultSubDevicesRight) {
        this.defaultSubDevicesRight = defaultSubDevicesRight;
    }

    public int getDefaultSceneRight() {
        return defaultSceneRight;
    }

    /**
     * Returns the scene's own entry if there is one, else defaultSceneRight; e.g. with no entry
     * for an id and the default set to SEE_ONLY, the result is 1.
     */
    public int getSceneRight(String cmdId){
        Integer right = sceneRight.get(cmdId);
        if (right == null){
            return defaultSceneRight;
        }
        return right;
    }

    public int getSubDeviceRight(String deviceId){
        Integer right = subDevicesRight.get(deviceId);
        if (right == null){
            return defaultSubDevicesRight;
        }
        return right;
    }

    public void setDefaultSceneRight(int defaultSceneRight) {
        this.defaultSceneRight = defaultSceneRight;
    }

    /**
     * Returns the live map, so changes a caller makes alter this object's per-device rights; the
     * default right is not stored in it.
     */
    public Map<String, Integer> getSubDevicesRight() {
        return subDevicesRight;
    }
    
    /**
     * A later call with the same id overwrites the earlier right.
     */
    public void setSubDeviceRight(String deviceId, int right){
        if (KEY_DEFAULT.equals(deviceId)){
            defaultSubDevicesRight = right;
        }else {
            subDevicesRight.put(deviceId, right);
        }
    }

    public void setSceneRight(String cmdId, int right){
        if (KEY_DEFAULT.equals(cmdId)){
            defaultSceneRight = right;
        }else {
            sceneRight.put(cmdId, right);
        }
    }

    public Map<String, Integer> getSceneRight() {
        return sceneRight;
    }

    public void setCameraRight(int right){
        cameraRight = right;
    }

    public int getCameraRight() {
        return cameraRight;
    }
}
