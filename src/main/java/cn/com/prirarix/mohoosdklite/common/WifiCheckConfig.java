/*
 * This class holds the WiFi self-check thresholds and persists them in the app-private
 * SharedPreferences file named by WIFI_CHECK_CONFIG. The constructor is private, so instances come
 * only from readConfig. readConfig fills every field from a key equal to the field's name and
 * falls back to the matching private constants when a key is absent. writeConfig stores every
 * field under the same keys, so a write followed by a read returns the same values, except that
 * the two address lists pass through a HashSet. The public constants are fixed values that neither
 * method reads or stores.
 */
package cn.com.prirarix.mohoosdklite.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * WiFi自检配置类
 */
public class WifiCheckConfig {

    /**
     * Changing this file name makes readConfig find no stored keys and return the defaults, while
     * the old values stay in the old file.
     */
    private static final String WIFI_CHECK_CONFIG = "WifiCheckConfig";
    public static final String DNS_TEST_WEB = "dns-test.example";
    public static final String DNS_TEST_IP = "203.0.113.17";
    /** 信道强干扰建议阈值 */
    public static final int INTERFERE_THRESHOLD = -82;

    // 信号
    /** 低信号建议阈值*/
    public static final int WEAK_RSSI = -80;
    /**
     * This is the default for mTestParamSignalThr. Like the other private constants below, it is
     * used only when readConfig finds no stored key.
     */
    private static final int SIGNAL_THR = -70;

    // 连通性
    private static final int PING_BYTES = 64;
    private static final int PING_TIMES = 5;
    private static final float PING_DELAY = 80f;
    private static final float PING_LOSS = 3f;
    private static final int WEB_DELAY = 6000;
    private static final int WEB_TIMEOUT = 15000;
    /**
     * The default ping set holds these literal words, not numeric addresses.
     */
    private static final String PING_ADDR_GATEWAY = "gateway"; //网关地址
    private static final String PING_ADDR_DNS = "dns"; // DNS地址
    /**
     * This is the only entry in the default web address set.
     */
    private static final String WEB_ADDR = "www.baidu.com";

    //速率
    private static final float SPEED_DOWNLOAD_THR = 3072f;
    /**
     * This is the default upload threshold in KB/s. The download default of 3072 is eight times
     * this value.
     */
    private static final float SPEED_UPLOAD_THR = 384f;
    private static final int SPEED_TIMES = 1;
    private static final int SPEED_DURATION = 6;
    private static final boolean IS_UPLOAD_TEST = true;
    // 同频干扰
    private static final int SAME_FREQ_RSSI_THR = -50;
    /**
     * These are the defaults for same-channel and adjacent-channel settings: the counts are 5 and
     * 10, and the dBm thresholds are -50 and -55.
     */
    private static final int SAME_FREQ_THR = 5;
    private static final int NEIB_FREQ_RSSI_THR = -55;
    private static final int NEIB_FREQ_THR = 10;

    // 认证
    private static final int ASSOC_TIMES = 2;
    /**
     * ASSOC_THR is the default for mTestParamAssocTimeThr and ASSOC_TIMEOUT is the default for
     * mTestParamAssocTimeout. So the default total-time threshold of 5000 ms is below the 7000 ms
     * timeout.
     */
    private static final int ASSOC_THR = 5000;
    private static final int ASSOC_TIMEOUT = 7000;

    /** 强同名同频干扰的数量 */
    public static final int STRONG_SAME_NAME_SAME_CHANNEL_INTERFERE = 2;

    /** 同/邻频强干扰的干扰源数量 */
    public static final int ADJACENT_CHANNEL_STRONG_INTERFERE_NUM = 2;
    public static final int IMPACT_USER_NUMBER = 128;

    /** 信号强度测试次数 */
    public static final int RSSI_TEST_TIMES = 5;
    /** 平均信号强度的计分权重 */
    public static final int RSSI_SCORE_TOTAL = 40;
    /** 干扰总分 */
    public static final int INTERFERE_SCORE_TOTAL = 40;
    /** 关联能力总分 */
    public static final int ASSOCIATION_SCORE_TOTAL = 20;

    /**
     * 信号强度阈值。单位：dBm 默认值：-70
     */
    private int mTestParamSignalThr;

    /**
     * ping地址。
     */
    private List<String> mTestParamPingAddr;

    /**
     * ping包大小。单位：Bytes 默认值：64
     */
    private int mTestParamPingBytes;

    /**
     * ping包测试次数。默认值：5
     */
    private int mTestParamPingTimes;

    /**
     * ping包延时阈值。单位：ms 默认值：80
     */
    private float mTestParamPingDelay;

    /**
     * ping丢包率阈值。单位：% 默认值：3
     */
    private float mTestParamPingLossRate;

    /**
     * WEB访问地址。
     */
    private List<String> mTestParamWebAddr;

    /**
     * WEB访问Delay阈值。单位：ms 默认值：6000
     */
    private int mTestParamWebDelay;

    /**
     * WEB访问Timeout阈值。单位：ms 默认值：15000
     */
    private int mTestParamWebTimeout;

    /**
     * 是否测试上传速率。
     *
     */
    private boolean mTestParamIsUploadTest;

    /**
     * 上传或下载速率的测速次数。默认值：1
     */
    private int mTestParamSpeedTestTimes;

    /**
     * 上传或下载速率的每次测试时间。单位：s 默认值：6
     */
    private int mTestParamSpeedTestDuration;

    /**
     * 上传速率阈值。单位：KB/s 默认值：384
     */
    private float mTestParamSpeedTestUploadThr;

    /**
     * 下载速率阈值。单位：KB/s 默认值：3072
     */
    private float mTestParamSpeedTestDownloadThr;

    /**
     * 同频AP干扰阈值。默认值：-50
     */
    private int mTestParamSameFreqRssiThr;

    /**
     * 同频AP干扰数量阈值。
     */
    private int mTestParamSameFreqThr;

    /**
     * 邻频AP干扰阈值。默认值：-55
     */
    private int mTestParamNeibFreqRssiThr;

    /**
     * 邻频AP干扰数量阈值。
     */
    private int mTestParamNeibFreqThr;

    /**
     * 认证测试次数。默认值：2
     */
    private int mTestParamAssocTimes;

    /**
     * 认证测试超时阈值。单位:ms 默认值：7000
     */
    private int mTestParamAssocTimeout;

    /**
     * 认证测试总时间阈值。单位:ms 默认值：5000
     */
    private int mTestParamAssocTimeThr;

    /**
     * The constructor is private, so a config is obtained only through readConfig and then changed
     * through its setters.
     */
    private WifiCheckConfig() {
    }

    public static WifiCheckConfig readConfig(Context context) {
        // The default sets are rebuilt on every call but are used only when their keys are absent.
        Set<String> pingAddrStringSet = new HashSet<String>();
        pingAddrStringSet.add(PING_ADDR_GATEWAY);
        pingAddrStringSet.add(PING_ADDR_DNS);

        Set<String> webAddrStringSet = new HashSet<String>();
        webAddrStringSet.add(WEB_ADDR);

        WifiCheckConfig wifiCheckConfig = new WifiCheckConfig();
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                WIFI_CHECK_CONFIG, Context.MODE_PRIVATE);
        wifiCheckConfig.setmTestParamSignalThr(sharedPreferences.getInt(
                "mTestParamSignalThr", SIGNAL_THR));
        // The set from getStringSet has no defined order, so the list order can differ between
        // reads. Copying it into a new ArrayList keeps the caller's list separate from the set
        // that SharedPreferences returns.
        wifiCheckConfig.setmTestParamPingAddr(new ArrayList<String>(
                sharedPreferences.getStringSet("mTestParamPingAddr",
                        pingAddrStringSet)));
        // getInt, getFloat and getBoolean throw ClassCastException when a key was stored with
        // another type. Each key must keep the same type here and in writeConfig.
        wifiCheckConfig.setmTestParamPingBytes(sharedPreferences.getInt(
                "mTestParamPingBytes", PING_BYTES));
        wifiCheckConfig.setmTestParamPingTimes(sharedPreferences.getInt(
                "mTestParamPingTimes", PING_TIMES));
        wifiCheckConfig.setmTestParamPingDelay(sharedPreferences.getFloat(
                "mTestParamPingDelay", PING_DELAY));
        wifiCheckConfig.setmTestParamPingLossRate(sharedPreferences.getFloat(
                "mTestParamPingLossRate", PING_LOSS));
        // This is the same copy as the ping list; its default holds only WEB_ADDR.
        wifiCheckConfig.setmTestParamWebAddr(new ArrayList<String>(
                        sharedPreferences.getStringSet("mTestParamWebAddr",
                                webAddrStringSet)));
        wifiCheckConfig.setmTestParamWebTimeout(sharedPreferences.getInt(
                "mTestParamWebTimeout", WEB_TIMEOUT));
        wifiCheckConfig.setmTestParamWebDelay(sharedPreferences.getInt(
                "mTestParamWebDelay", WEB_DELAY));
        // The default is true, so the upload test stays on unless false was stored.
        wifiCheckConfig.setmTestParamIsUploadTest(sharedPreferences.getBoolean(
                "mTestParamIsUploadTest", IS_UPLOAD_TEST));

        // Each key string here must match writeConfig exactly. A mismatch on either side silently
        // falls back to the default on every read.
        wifiCheckConfig.setmTestParamSpeedTestTimes(sharedPreferences.getInt(
                "mTestParamSpeedTestTimes", SPEED_TIMES));
        wifiCheckConfig.setmTestParamSpeedTestDuration(sharedPreferences
                .getInt("mTestParamSpeedTestDuration", SPEED_DURATION));
        wifiCheckConfig.setmTestParamSpeedTestUploadThr(sharedPreferences
                .getFloat("mTestParamSpeedTestUploadThr", SPEED_UPLOAD_THR));
        wifiCheckConfig.setmTestParamSpeedTestDownloadThr(sharedPreferences
                .getFloat("mTestParamSpeedTestDownloadThr",
                        SPEED_DOWNLOAD_THR));

        wifiCheckConfig.setmTestParamSameFreqThr(sharedPreferences.getInt(
                "mTestParamSameFreqThr", SAME_FREQ_THR));
        wifiCheckConfig
                .setmTestParamSameFreqRssiThr(sharedPreferences.getInt(
                        "mTestParamSameFreqRssiThr", SAME_FREQ_RSSI_THR));
        wifiCheckConfig
                .setmTestParamNeibFreqThr(sharedPreferences.getInt(
                        "mTestParamNeibFreqThr", NEIB_FREQ_THR));
        wifiCheckConfig
                .setmTestParamNeibFreqRssiThr(sharedPreferences.getInt(
                        "mTestParamNeibFreqRssiThr", NEIB_FREQ_RSSI_THR));

        wifiCheckConfig.setmTestParamAssocTimes(sharedPreferences.getInt(
                "mTestParamAssocTimes", ASSOC_TIMES));
        wifiCheckConfig.setmTestParamAssocTimeout(sharedPreferences.getInt(
                "mTestParamAssocTimeout", ASSOC_TIMEOUT));
        wifiCheckConfig.setmTestParamAssocTimeThr(sharedPreferences.getInt(
                "mTestParamAssocTimeThr", ASSOC_THR));
        // Every call returns a new object. Its changes are seen elsewhere only after writeConfig
        // and a fresh readConfig.
        return wifiCheckConfig;
    }

    /**
     * All fields are written in one edit. A config that is read, changed through one setter and
     * written back therefore keeps the other stored values.
     */
    public static void writeConfig(Context context, WifiCheckConfig wifiCheckConfig) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                WIFI_CHECK_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("mTestParamSignalThr",
                wifiCheckConfig.getmTestParamSignalThr());
        // Putting a null set removes the key, so the next readConfig returns the default set of
        // gateway and dns again.
        if (wifiCheckConfig.getmTestParamPingAddr() == null) {
            editor.putStringSet("mTestParamPingAddr", null);
        } else {
            // The list is copied into a HashSet, so duplicates collapse and order is lost. For
            // example, [dns, gateway, dns] is stored as two entries and read back as a two-element
            // list in set order. An empty list is stored as an empty set and read back empty; it
            // is not replaced by the defaults.
            editor.putStringSet("mTestParamPingAddr", new HashSet<String>(
                    wifiCheckConfig.getmTestParamPingAddr()));
        }
        editor.putInt("mTestParamPingBytes",
                wifiCheckConfig.getmTestParamPingBytes());
        editor.putInt("mTestParamPingTimes",
                wifiCheckConfig.getmTestParamPingTimes());
        editor.putFloat("mTestParamPingDelay",
                wifiCheckConfig.getmTestParamPingDelay());
        editor.putFloat("mTestParamPingLossRate",
                wifiCheckConfig.getmTestParamPingLossRate());

        // Null is handled as for the ping list: it removes the key, so the next read restores the
        // single default web address.
        if (wifiCheckConfig.getmTestParamWebAddr() == null) {
            editor.putStringSet("mTestParamWebAddr", null);
        } else {
            editor.putStringSet("mTestParamWebAddr", new HashSet<String>(
                    wifiCheckConfig.getmTestParamWebAddr()));
        }
        editor.putInt("mTestParamWebTimeout",
                wifiCheckConfig.getmTestParamWebTimeout());
        editor.putInt("mTestParamWebDelay",
                wifiCheckConfig.getmTestParamWebDelay());
        editor.putBoolean("mTestParamIsUploadTest",
                wifiCheckConfig.ismTestParamIsUploadTest());
        editor.putInt("mTestParamSpeedTestTimes",
                wifiCheckConfig.getmTestParamSpeedTestTimes());
        editor.putInt("mTestParamSpeedTestDuration",
                wifiCheckConfig.getmTestParamSpeedTestDuration());
        editor.putFloat("mTestParamSpeedTestUploadThr",
                wifiCheckConfig.getmTestParamSpeedTestUploadThr());
        editor.putFloat("mTestParamSpeedTestDownloadThr",
                wifiCheckConfig.getmTestParamSpeedTestDownloadThr());
        editor.putInt("mTestParamSameFreqThr",
                wifiCheckConfig.getmTestParamSameFreqThr());
        editor.putInt("mTestParamSameFreqRssiThr",
                wifiCheckConfig.getmTestParamSameFreqRssiThr());
        editor.putInt("mTestParamNeibFreqThr",
                wifiCheckConfig.getmTestParamNeibFreqThr());
        editor.putInt("mTestParamNeibFreqRssiThr",
                wifiCheckConfig.getmTestParamNeibFreqRssiThr());
        editor.putInt("mTestParamAssocTimes",
                wifiCheckConfig.getmTestParamAssocTimes());
        editor.putInt("mTestParamAssocTimeout",
                wifiCheckConfig.getmTestParamAssocTimeout());
        editor.putInt("mTestParamAssocTimeThr",
                wifiCheckConfig.getmTestParamAssocTimeThr());

        // apply updates the in-memory values at once and writes to disk in the background. A
        // readConfig right after sees the new values, but no write error is reported.
        editor.apply();
    }

    /**
     * 取得认证耗时合格阈值（以毫秒为单位）。
     *
     */
    public int getmTestParamAssocTimeThr() {
        return mTestParamAssocTimeThr;
    }

    /**
     * 取得认证测试超时阈值（以毫秒为单位）。
     *
     */
    public int getmTestParamAssocTimeout() {
        return mTestParamAssocTimeout;
    }

    /**
     * 取得认证测试次数。
     *
     */
    public int getmTestParamAssocTimes() {
        return mTestParamAssocTimes;
    }

    /**
     * 取得邻频（相邻信道）AP干扰阈值（以dBm为单位）。
     *
     */
    public int getmTestParamNeibFreqRssiThr() {
        return mTestParamNeibFreqRssiThr;
    }

    /**
     * 取得邻频（相邻信道）AP干扰个数阈值。
     *
     */
    public int getmTestParamNeibFreqThr() {
        return mTestParamNeibFreqThr;
    }

    /**
     * 取得ping地址。
     *
     */
    public List<String> getmTestParamPingAddr() {
        // This returns the stored list itself, not a copy. Changing it changes this config, but
        // nothing is persisted until writeConfig runs.
        return mTestParamPingAddr;
    }

    /**
     * 取得ping包大小（以字节为单位）。
     *
     */
    public int getmTestParamPingBytes() {
        return mTestParamPingBytes;
    }

    /**
     * 取得ping包延时合格阈值（以毫秒为单位）。
     *
     */
    public float getmTestParamPingDelay() {
        return mTestParamPingDelay;
    }

    /**
     * 取得ping丢包率合格阈值（以百分比为单位）。
     *
     */
    public float getmTestParamPingLossRate() {
        return mTestParamPingLossRate;
    }

    /**
     * 取得ping包测试次数。
     *
     */
    public int getmTestParamPingTimes() {
        return mTestParamPingTimes;
    }

    /**
     * 取得同频AP干扰阈值（以dBm为单位）。
     *
     */
    public int getmTestParamSameFreqRssiThr() {
        return mTestParamSameFreqRssiThr;
    }

    /**
     * 取得同频AP干扰个数阈值。
     *
     */
    public int getmTestParamSameFreqThr() {
        return mTestParamSameFreqThr;
    }

    /**
     * 取得信号强度合格阈值（以dBm为单位）。
     *
     */
    public int getmTestParamSignalThr() {
        return mTestParamSignalThr;
    }

    /**
     * 取得下载速率合格阈值（以KB/S为单位）。
     *
     */
    public float getmTestParamSpeedTestDownloadThr() {
        return mTestParamSpeedTestDownloadThr;
    }

    /**
     * 取得上传或下载速率每次测试的耗时（以秒为单位）。
     *
     */
    public int getmTestParamSpeedTestDuration() {
        return mTestParamSpeedTestDuration;
    }

    /**
     * 取得上传或下载速率测试的次数。
     *
     */
    public int getmTestParamSpeedTestTimes() {
        return mTestParamSpeedTestTimes;
    }

    /**
     * 取得上传速率合格阈值（以KB/S为单位）。
     *
     */
    public float getmTestParamSpeedTestUploadThr() {
        return mTestParamSpeedTestUploadThr;
    }

    /**
     * 取得WEB访问地址。
     *
     */
    public List<String> getmTestParamWebAddr() {
        // As with the ping list, the caller shares this reference with the config.
        return mTestParamWebAddr;
    }

    /**
     * 取得WEB访问耗时合格阈值（以毫秒为单位）。
     *
     */
    public int getmTestParamWebDelay() {
        return mTestParamWebDelay;
    }

    /**
     * 取得WEB访问超时阈值（以毫秒为单位）。
     *
     */
    public int getmTestParamWebTimeout() {
        return mTestParamWebTimeout;
    }

    /**
     * writeConfig reads the upload-test flag through this getter.
     */
    public boolean ismTestParamIsUploadTest() {
        return mTestParamIsUploadTest;
    }

    /**
     * 设置认证耗时合格阈值。
     *
     * @param mTestParamAssocTimeThr
     *            单位ms
     */
    public void setmTestParamAssocTimeThr(int mTestParamAssocTimeThr) {
        // None of the setters check ranges. A negative count or a positive dBm value is stored and
        // persisted as given.
        this.mTestParamAssocTimeThr = mTestParamAssocTimeThr;
    }

    /**
     * 设置认证测试超时阈值。
     *
     * @param mTestParamAssocTimeout
     *            单位ms
     */
    public void setmTestParamAssocTimeout(int mTestParamAssocTimeout) {
        this.mTestParamAssocTimeout = mTestParamAssocTimeout;
    }

    /**
     * 设置认证测试次数。
     */
    public void setmTestParamAssocTimes(int mTestParamAssocTimes) {
        this.mTestParamAssocTimes = mTestParamAssocTimes;
    }

    public void setmTestParamIsUploadTest(boolean mTestParamIsUploadTest) {
        this.mTestParamIsUploadTest = mTestParamIsUploadTest;
    }

    /**
     * 设置邻频（相邻信道）AP干扰阈值。
     *
     * @param mTestParamNeibFreqRssiThr
     *            单位dBm
     */
    public void setmTestParamNeibFreqRssiThr(int mTestParamNeibFreqRssiThr) {
        this.mTestParamNeibFreqRssiThr = mTestParamNeibFreqRssiThr;
    }

    /**
     * 设置邻频（相邻信道）AP干扰个数阈值。
     */
    public void setmTestParamNeibFreqThr(int mTestParamNeibFreqThr) {
        this.mTestParamNeibFreqThr = mTestParamNeibFreqThr;
    }

    /**
     * 设置ping地址。
     *
     * @param mTestParamPingAddr
     *            如果未配置，则使用默认值进行测试：网关地址、DNS地址
     */
    public void setmTestParamPingAddr(List<String> mTestParamPingAddr) {
        // The reference is kept as given. A null or empty list takes effect only at writeConfig,
        // where null reverts to the defaults on the next read and an empty list stays empty.
        this.mTestParamPingAddr = mTestParamPingAddr;
    }

    /**
     * 设置ping包大小。
     *
     * @param mTestParamPingBytes
     *            单位Bytes
     */
    public void setmTestParamPingBytes(int mTestParamPingBytes) {
        this.mTestParamPingBytes = mTestParamPingBytes;
    }

    /**
     * 设置ping包延时合格阈值。
     *
     * @param mTestParamPingDelay
     *            单位ms
     */
    public void setmTestParamPingDelay(float mTestParamPingDelay) {
        this.mTestParamPingDelay = mTestParamPingDelay;
    }

    /**
     * 设置ping包丢包率。
     *
     * @param mTestParamPingLossRate
     *            单位%
     */
    public void setmTestParamPingLossRate(float mTestParamPingLossRate) {
        this.mTestParamPingLossRate = mTestParamPingLossRate;
    }

    /**
     * 设置ping包个数。
     */
    public void setmTestParamPingTimes(int mTestParamPingTimes) {
        this.mTestParamPingTimes = mTestParamPingTimes;
    }

    /**
     * 设置同频AP干扰阈值。
     *
     * @param mTestParamSameFreqRssiThr
     *            单位dBm
     */
    public void setmTestParamSameFreqRssiThr(int mTestParamSameFreqRssiThr) {
        this.mTestParamSameFreqRssiThr = mTestParamSameFreqRssiThr;
    }

    /**
     * 设置同频AP干扰个数阈值。
     */
    public void setmTestParamSameFreqThr(int mTestParamSameFreqThr) {
        this.mTestParamSameFreqThr = mTestParamSameFreqThr;
    }

    /**
     * 设置信号强度阈值。
     *
     * @param mTestParamSignalThr
     *            单位dBm
     */
    public void setmTestParamSignalThr(int mTestParamSignalThr) {
        this.mTestParamSignalThr = mTestParamSignalThr;
    }

    /**
     * 设置下载速率合格阈值。
     *
     * @param mTestParamSpeedTestDownloadThr
     *            单位KB/s
     */
    public void setmTestParamSpeedTestDownloadThr(
            float mTestParamSpeedTestDownloadThr) {
        // The float thresholds go through putFloat and getFloat, so fractional values such as
        // 3072.5 survive the round trip.
        this.mTestParamSpeedTestDownloadThr = mTestParamSpeedTestDownloadThr;
    }

    /**
     * 设置上传或下载速率测试的每次耗时。
     *
     * @param mTestParamSpeedTestDuration
     *            单位s
     */
    public void setmTestParamSpeedTestDuration(int mTestParamSpeedTestDuration) {
        this.mTestParamSpeedTestDuration = mTestParamSpeedTestDuration;
    }

    /**
     * 设置上传或下载速率测试次数。
     */
    public void setmTestParamSpeedTestTimes(int mTestParamSpeedTestTimes) {
        this.mTestParamSpeedTestTimes = mTestParamSpeedTestTimes;
    }

    /**
     * 设置上传速率合格阈值。
     *
     * @param mTestParamSpeedTestUploadThr
     *            单位KB/s
     */
    public void setmTestParamSpeedTestUploadThr(
            float mTestParamSpeedTestUploadThr) {
        this.mTestParamSpeedTestUploadThr = mTestParamSpeedTestUploadThr;
    }

    /**
     * 设置WEB访问地址。
     *
     * @param mTestParamWebAddr
     *            如果未配置，则使用默认值进行测试：www.baidu.com
     */
    public void setmTestParamWebAddr(List<String> mTestParamWebAddr) {
        this.mTestParamWebAddr = mTestParamWebAddr;
    }

    /**
     * 设置WEB访问耗时合格阈值。
     *
     * @param mTestParamWebDelay
     *            单位ms
     */
    public void setmTestParamWebDelay(int mTestParamWebDelay) {
        this.mTestParamWebDelay = mTestParamWebDelay;
    }

    /**
     * 设置WEB访问超时阈值。
     *
     * @param mTestParamWebTimeout
     *            单位ms
     */
    public void setmTestParamWebTimeout(int mTestParamWebTimeout) {
        this.mTestParamWebTimeout = mTestParamWebTimeout;
    }

}
