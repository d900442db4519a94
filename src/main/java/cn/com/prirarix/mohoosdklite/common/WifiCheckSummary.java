/*
 * Collects one Wi-Fi check's figures as a mutable bean. It has scalar fields written through
 * setters and many lists that grow by one element for each add call. Every list starts as an empty
 * ArrayList, so its getter does not return null unless setPingAddrList is given null. Getters hand
 * back the live lists, so a caller that adds to or clears a returned list changes this summary.
 * Nothing ties the lengths of the lists together, so the i-th entries of two lists match up only
 * if callers add to both in the same order.
 */
package cn.com.prirarix.mohoosdklite.common;

import java.util.ArrayList;
import java.util.List;

public class WifiCheckSummary{

    // 提示进度
    private String progress;
    private String apOui;
    private String ssid;
    private String bssid;
    private String ip;
    private String dnsParseIp1;
    /**
     * The three score ints read 0 until their setters run.
     */
    private int safetyScore;
    private int expScore;
    /**
     * Primitive booleans that default to false and can never be null, unlike the Boolean flags in
     * WifiCheckResult.
     */
    private boolean isDnsAttacked;
    private boolean isArpAttacked;
    private boolean isEncrypt;
    /**
     * Grows only through addSignal, with one Integer for each call; no cap or deduplication, so a
     * repeated reading is stored twice.
     */
    private List<Integer> signalList = new ArrayList<>();
    /**
     * Both speeds are nullable Double values, so unboxing one before its setter runs throws
     * NullPointerException.
     */
    private Double downloadSpeed;
    private Double uploadSpeed;
    /**
     * Long values, one for each addWebDelay call, in the order they were added.
     */
    private List<Long> webDelay = new ArrayList<>();
    private List<Integer> sameFreqRssiMax = new ArrayList<>();
    private List<Integer> neibFreqRssiMax = new ArrayList<>();
    private List<Long> assocTime = new ArrayList<>();
    /** The ping addr list. */
    private List<String> pingAddrList = new ArrayList<>();
    /** The ping delay list. */
    private List<Float> pingDelayList = new ArrayList<>();
    /** The ping receive list. */
    private List<Integer> pingReceiveList = new ArrayList<>();
    /** The ping min list. */
    private List<Float> pingMinList = new ArrayList<>();
    /** The ping max list. */
    private List<Float> pingMaxList = new ArrayList<>();
    /** The ping loss rate list. */
    private List<Float> pingLossRateList = new ArrayList<>();
    /** The same freq. */
    private List<Integer> sameFreq = new ArrayList<>();
    /** The same freq same ssid. */
    private List<Integer> sameFreqSameSsid = new ArrayList<>();
    /** The same freq diff ssid. */
    private List<Integer> sameFreqDiffSsid = new ArrayList<>();
    /** The same ssid15 d b. */
    private List<Integer> sameSsid15DB = new ArrayList<>();
    /** The neib freq. */
    private List<Integer> neibFreq = new ArrayList<>();
    /** The mobile model. */
    private String mobileModel;
    private String buddyList;
    private boolean isInterfereOk;
    // 信号质量得分
    private int signalScore;
    /**
     * An int here, while the field of the same name in WifiCheckResult is a String, so copying
     * between the two needs a conversion.
     */
    private int speedDelay;


    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getApOui() {
        return apOui;
    }

    public void setApOui(String apOui) {
        this.apOui = apOui;
    }



    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDnsParseIp1() {
        return dnsParseIp1;
    }

    public void setDnsParseIp1(String dnsParseIp1) {
        this.dnsParseIp1 = dnsParseIp1;
    }

    public boolean isDnsAttacked() {
        return isDnsAttacked;
    }

    public void setDnsAttacked(boolean dnsAttacked) {
        isDnsAttacked = dnsAttacked;
    }

    public boolean isArpAttacked() {
        return isArpAttacked;
    }

    public void setArpAttacked(boolean arpAttacked) {
        isArpAttacked = arpAttacked;
    }

    public int getSafetyScore() {
        return safetyScore;
    }

    public void setSafetyScore(int safetyScore) {
        this.safetyScore = safetyScore;
    }

    public int getSpeedDelay(){ return speedDelay;}

    public void setSpeedDelay(int speedDelay){this.speedDelay = speedDelay;}

    public int getSignalScore() {
        return signalScore;
    }

    public void setSignalScore(int signalScore) {
        this.signalScore = signalScore;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    /**
     * Returns the backing list itself, not a copy, so edits through it change the summary.
     */
    public List<Integer> getSignalList() {
        return signalList;
    }

    /**
     * Autoboxes the int and appends it. Calling it three times with -50, -60 and -50 leaves the
     * list holding -50, -60, -50.
     */
    public void addSignal(int rssi) {
        this.signalList.add(rssi);
    }

    public Double getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(Double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public Double getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(Double uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public List<Long> getWebDelay() {
        return webDelay;
    }

    /**
     * Appends the long value boxed as Long; there is no method to remove one.
     */
    public void addWebDelay(long webDelay) {
        this.webDelay.add(webDelay);
    }

    public List<Integer> getSameFreqRssiMax() {
        return sameFreqRssiMax;
    }

    /**
     * Appends to sameFreqRssiMax, so the list keeps every value passed in, not a running maximum.
     */
    public void addSameFreqRssi(int sameFreqRssiMax) {
        this.sameFreqRssiMax.add(sameFreqRssiMax);
    }

    public List<Integer> getNeibFreqRssiMax() {
        return neibFreqRssiMax;
    }

    /**
     * Same append-only behavior as addSameFreqRssi, for neibFreqRssiMax.
     */
    public void addNeibFreqRssi(int neibFreqRssiMax) {
        this.neibFreqRssiMax.add(neibFreqRssiMax);
    }

    public List<Long> getAssocTime() {
        return assocTime;
    }

    public void addAssocTime(long assocTime) {
        this.assocTime.add(assocTime);
    }

    public List<String> getPingAddrList() {
        return pingAddrList;
    }

    /**
     * Swaps in the caller's list by reference. Later changes the caller makes to that list appear
     * here, and passing null makes getPingAddrList return null.
     */
    public void setPingAddrList(List<String> pingAddrList) {
        this.pingAddrList = pingAddrList;
    }

    public List<Float> getPingDelayList() {
        return pingDelayList;
    }

    /**
     * Appends one float to pingDelayList; it does not check that an address was added to
     * pingAddrList at the same index.
     */
    public void addPingDelay(float pingDelay) {
        this.pingDelayList.add(pingDelay);
    }

    public List<Integer> getPingReceiveList() {
        return pingReceiveList;
    }

    /**
     * Each ping add method feeds its own list. If each ping result is fed to every one of them in
     * turn, the lists keep equal lengths.
     */
    public void addPingReceive(int pingReceive) {
        this.pingReceiveList.add(pingReceive);
    }

    public List<Float> getPingMinList() {
        return pingMinList;
    }

    public void addPingMin(float pingMin) {
        this.pingMinList.add(pingMin);
    }

    public List<Float> getPingMaxList() {
        return pingMaxList;
    }

    public void addPingMax(float pingMax) {
        this.pingMaxList.add(pingMax);
    }

    public List<Float> getPingLossRateList() {
        return pingLossRateList;
    }

    /**
     * Stores the rate as given, with no range check.
     */
    public void addPingLossRate(float pingLossRate) {
        this.pingLossRateList.add(pingLossRate);
    }

    public List<Integer> getSameFreq() {
        return sameFreq;
    }

    /**
     * The frequency and SSID counters are plain appends, like the ping methods, each into its own
     * list.
     */
    public void addSameFreq(int sameFreq) {
        this.sameFreq.add(sameFreq);
    }

    public List<Integer> getSameFreqSameSsid() {
        return sameFreqSameSsid;
    }

    public void addSameFreqSameSsid(int sameFreqSameSsid) {
        this.sameFreqSameSsid.add(sameFreqSameSsid);
    }

    public List<Integer> getSameFreqDiffSsid() {
        return sameFreqDiffSsid;
    }

    public void addSameFreqDiffSsid(int sameFreqDiffSsid) {
        this.sameFreqDiffSsid.add(sameFreqDiffSsid);
    }

    public List<Integer> getSameSsid15DB() {
        return sameSsid15DB;
    }

    public void addSameSsid15DB(int sameSsid15DB) {
        this.sameSsid15DB.add(sameSsid15DB);
    }

    public List<Integer> getNeibFreq() {
        return neibFreq;
    }

    public void addNeibFreq(int neibFreq) {
        this.neibFreq.add(neibFreq);
    }

    public int getExpScore() {
        return expScore;
    }

    public void setExpScore(int expScore) {
        this.expScore = expScore;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getBuddyList() {
        return buddyList;
    }

    public void setBuddyList(String buddyList) {
        this.buddyList = buddyList;
    }

    public boolean isInterfereOk() {
        return isInterfereOk;
    }

    /**
     * Overwrites the primitive flag; unlike WifiCheckResult's setInterfereOk, it cannot take null.
     */
    public void setInterfereOk(boolean interfereOk) {
        isInterfereOk = interfereOk;
    }
}
