package cn.com.prirarix.mohoosdklite;

import cn.com.prirarix.mohoosdklite.common.WifiCheckResult;
import cn.com.prirarix.mohoosdklite.common.WifiCheckSummary;

/**
 * The first argument of both callbacks is the session string passed to receiveResult or
 * syncProgress.
 */
public interface WiFiMohooSDKListener {

    /**
     * 获取简要自检结果
     * @param path
     * @param result
     */
    public void onReceiveResult(String path, WifiCheckResult result);

    /**
     * 调用{@link WiFiMohooSDK#startCheckWifi(android.app.Activity, android.webkit.WebView)}进行WiFi自检之后，会回调此方法更新自检进度
     * @param status
     * @param summary 简要自检结果
     */
    public void onSyncProgress(String status, WifiCheckSummary summary);

}
