/*
 * Holds the thresholds, counts and target lists for a Wi-Fi check, filled from the private
 * SharedPreferences file "WifiCheckConfig" by the static load. Each value is read from its own key
 * with a built-in default, so a complete configuration exists even when nothing has been stored.
 * load only reads preferences, so a value changes only when its key is written elsewhere.
 * Instances are plain mutable holders: getters return the held list references and setters replace
 * them.
 */
package cn.com.prirarix.wifimohoosdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TestConfig {
    /**
     * Starts as an empty list, but load always replaces it with a copy of the stored or default
     * set.
     */
    private List<String> pingAddresses = new ArrayList<String>();
    private float pingDelay;
    private float pingLossRate;
    private int pingBytes;
    private int pingTimes;
    private String apName;
    private int assocTimeout;
    private List<String> webAddresses = new ArrayList<String>();
    private int webDelay;
    private int webTimeout;
    private float downloadThreshold;
    private float uploadThreshold;
    private int speedTestDuration;
    private int speedTestTimes;
    private int assocTimes;
    private int assocTimeThreshold;
    private int neibFreqThreshold;
    private int neibFreqRssiThreshold;
    private int sameFreqThreshold;
    private int sameFreqRssiThreshold;
    private int signalThreshold;
    private String projectId;
    private String projectName;
    private String cooperationMode;

    /**
     * Builds a fresh instance on every call, so callers never share lists. Mode 0 is
     * Context.MODE_PRIVATE. Every key must have been written with the same type read here, or
     * SharedPreferences throws ClassCastException; for example, a float stored under
     * mTestParamPingBytes fails at getInt.
     */
    public static TestConfig load(Context context) {
        // These sets are used only when their key is absent, and they hold the literal tokens
        // shown, not resolved addresses.
        Set<String> paDef = new HashSet<String>();
        paDef.add("gateway");
        paDef.add("dns");
        Set<String> waDef = new HashSet<String>();
        waDef.add("www.baidu.com");
        TestConfig config = new TestConfig();
        SharedPreferences sp = context.getSharedPreferences("WifiCheckConfig", 0);
        config.setProjectId(sp.getString("mProjectId", ""));
        config.setProjectName(sp.getString("mProjectName", ""));
        config.setApName(sp.getString("mApName", ""));
        config.setSignalThreshold(sp.getInt("mTestParamSignalThr", -65));
        // getStringSet falls back to the default only for a missing key, so a stored empty set
        // yields an empty list. Copying into an ArrayList leaves the set returned by preferences
        // untouched. The list order follows the set's iteration order, not the order in which
        // entries were added.
        config.setPingAddresses(new ArrayList(sp.getStringSet("mTestParamPingAddr", paDef)));
        config.setPingBytes(sp.getInt("mTestParamPingBytes", 64));
        config.setPingTimes(sp.getInt("mTestParamPingTimes", 5));
        // Ping delay, ping loss rate and the two speed thresholds are read as floats and must be
        // stored with putFloat; the other numeric keys are read as ints.
        config.setPingDelay(sp.getFloat("mTestParamPingDelay", 80.0f));
        config.setPingLossRate(sp.getFloat("mTestParamPingLossRate", 3.0f));
        config.setWebAddresses(new ArrayList(sp.getStringSet("mTestParamWebAddr", waDef)));
        config.setWebTimeout(sp.getInt("mTestParamWebTimeout", 15000));
        config.setWebDelay(sp.getInt("mTestParamWebDelay", 6000));
        config.setSpeedTestTimes(sp.getInt("mTestParamSpeedTestTimes", 1));
        config.setSpeedTestDuration(sp.getInt("mTestParamSpeedTestDuration", 10));
        config.setUploadThreshold(sp.getFloat("mTestParamSpeedTestUploadThr", 1536f));
        config.setDownloadThreshold(sp.getFloat("mTestParamSpeedTestDownloadThr", 3072f));
        config.setSameFreqThreshold(sp.getInt("mTestParamSameFreqThr", 10));
        config.setSameFreqRssiThreshold(sp.getInt("mTestParamSameFreqRssiThr", -60));
        config.setNeibFreqThreshold(sp.getInt("mTestParamNeibFreqThr", 10));
        config.setNeibFreqRssiThreshold(sp.getInt("mTestParamNeibFreqRssiThr", -55));
        config.setAssocTimes(sp.getInt("mTestParamAssocTimes", 2));
        config.setAssocTimeout(sp.getInt("mTestParamAssocTimeout", 7000));
        config.setAssocTimeThreshold(sp.getInt("mTestParamAssocTimeThr", 5000));
        // Cooperation mode is one plain string holding two comma-separated entries, not a string
        // set like the address lists.
        config.setCooperationMode(sp.getString("mCooperationMode", "自由模式,酒店模式"));
        return config;
    }

    public float getPingLossRate() {
        return pingLossRate;
    }

    public void setPingLossRate(float pingLossRate) {
        this.pingLossRate = pingLossRate;
    }

    public void setSignalThreshold(int signalThreshold) {
        this.signalThreshold = signalThreshold;
    }

    public void setCooperationMode(String cooperationMode) {
        this.cooperationMode = cooperationMode;
    }

    public void setPingAddresses(List<String> pingAddresses) {
        this.pingAddresses = pingAddresses;
    }

    public float getPingDelay() {
        return pingDelay;
    }

    public void setPingDelay(float pingDelay) {
        this.pingDelay = pingDelay;
    }

    public void setPingBytes(int pingBytes) {
        this.pingBytes = pingBytes;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setWebAddresses(List<String> webAddresses) {
        this.webAddresses = webAddresses;
    }

    public int getSignalThreshold() {

        return signalThreshold;
    }

    public void setUploadThreshold(float uploadThreshold) {
        this.uploadThreshold = uploadThreshold;
    }

    public void setPingTimes(int pingTimes) {
        this.pingTimes = pingTimes;
    }

    public void setProjectName(String name) {
        this.projectName = name;
    }

    /**
     * Returns the live list, so a caller's edits change this config but not the stored
     * preferences.
     */
    public List<String> getPingAddresses() {
        return pingAddresses;
    }

    public void setDownloadThreshold(float downloadThreshold) {
        this.downloadThreshold = downloadThreshold;
    }

    public void setWebTimeout(int webTimeout) {
        this.webTimeout = webTimeout;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public int getPingBytes() {
        return pingBytes;
    }

    public void setWebDelay(int webDelay) {
        this.webDelay = webDelay;
    }

    public int getPingTimes() {
        return pingTimes;
    }

    public void setSpeedTestTimes(int speedTestTimes) {
        this.speedTestTimes = speedTestTimes;
    }

    public List<String> getWebAddresses() {
        return webAddresses;
    }

    public void setSpeedTestDuration(int speedTestDuration) {
        this.speedTestDuration = speedTestDuration;
    }

    public int getWebTimeout() {
        return webTimeout;
    }

    public void setSameFreqThreshold(int sameFreqThreshold) {
        this.sameFreqThreshold = sameFreqThreshold;
    }

    public int getWebDelay() {
        return webDelay;
    }

    public void setSameFreqRssiThreshold(int sameFreqRssiThreshold) {
        this.sameFreqRssiThreshold = sameFreqRssiThreshold;
    }

    public float getDownloadThreshold() {
        return downloadThreshold;
    }

    public void setNeibFreqThreshold(int neibFreqThreshold) {
        this.neibFreqThreshold = neibFreqThreshold;
    }

    public int getSameFreqThreshold() {
        return sameFreqThreshold;
    }

    public void setNeibFreqRssiThreshold(int neibFreqRssiThreshold) {
        this.neibFreqRssiThreshold = neibFreqRssiThreshold;
    }

    public int getSameFreqRssiThreshold() {
        return sameFreqRssiThreshold;
    }

    public void setAssocTimes(int assocTimes) {
        this.assocTimes = assocTimes;
    }

    public int getNeibFreqThreshold() {
        return neibFreqThreshold;
    }

    public void setAssocTimeout(int assocTimeout) {
        this.assocTimeout = assocTimeout;
    }

    public int getNeibFreqRssiThreshold() {
        return neibFreqRssiThreshold;
    }

    public void setAssocTimeThreshold(int assocTimeThreshold) {
        this.assocTimeThreshold = assocTimeThreshold;
    }

    public int getAssocTimes() {
        return assocTimes;
    }

    public int getAssocTimeout() {
        return assocTimeout;
    }

    public int getAssocTimeThreshold() {
        return assocTimeThreshold;
    }
}
