package cc.talletro.ihome.wan.sdk.user.entity;

import cc.talletro.ihome.wan.core.http.HttpResponseStatus;

/**
 * A device as the cloud account service describes it.
 */
public class AMSDeviceInfo extends HttpResponseStatus {

    private String deviceId;
    private String deviceType;
    private String deviceModel;
    private String deviceAlias;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }
}
