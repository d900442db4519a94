/*
 * Holds the record of one Wi-Fi check as a mutable bean. It declares a block of string tags for
 * check phases, then private fields with plain getters and setters and no logic linking them. The
 * tags come in BEGIN/END pairs, and each tag's value equals its constant's name. Fields mix
 * nullable Boolean flags, primitive ints and booleans that default to 0 and false, free-form
 * strings and fastjson JSONObject values. Only the Boolean flags can show that a result was never
 * set, because they stay null until their setter runs.
 */
package cn.com.prirarix.mohoosdklite.common;

import com.alibaba.fastjson.JSONObject;

public class WifiCheckResult {
    /**
     * Three status tags stand alone, unlike the step tags below, which are declared in matching
     * BEGIN and END pairs.
     */
    public static final String PERMISSIONS_GRANTED = "PERMISSIONS_GRANTED";
    public static final String WIFI_UNCONNECTED = "WIFI_UNCONNECTED";
    public static final String REQUEST_PERMISSIONS = "REQUEST_PERMISSIONS";
    /**
     * The four phase pairs are STEP_WIFI_CHECK, STEP_SIGNAL_CHECK, STEP_SAFETY_CHECK and
     * STEP_EXP_CHECK. The SIGNAL_, SAFETY_ and EXP_ sub-step pairs are declared between their
     * phase's BEGIN and END, and the wifi phase has none. Because each value repeats its constant
     * name, renaming a constant without its string makes the two disagree for code that compares
     * the strings.
     */
    public static final String STEP_WIFI_CHECK_BEGIN = "STEP_WIFI_CHECK_BEGIN";
    public static final String STEP_WIFI_CHECK_END = "STEP_WIFI_CHECK_END";
    public static final String STEP_SIGNAL_CHECK_BEGIN = "STEP_SIGNAL_CHECK_BEGIN";
    public static final String SIGNAL_STEP_ASSOCIATE_BEGIN = "SIGNAL_STEP_ASSOCIATE_BEGIN";
    public static final String SIGNAL_STEP_ASSOCIATE_END = "SIGNAL_STEP_ASSOCIATE_END";
    public static final String SIGNAL_STEP_RSSI_BEGIN = "SIGNAL_STEP_RSSI_BEGIN";
    public static final String SIGNAL_STEP_RSSI_END = "SIGNAL_STEP_RSSI_END";
    public static final String SIGNAL_STEP_CHANNEL_BEGIN = "SIGNAL_STEP_CHANNEL_BEGIN";
    public static final String SIGNAL_STEP_CHANNEL_END = "SIGNAL_STEP_CHANNEL_END";
    public static final String SIGNAL_STEP_DEVICE_BEGIN = "SIGNAL_STEP_DEVICE_BEGIN";
    public static final String SIGNAL_STEP_DEVICE_END = "SIGNAL_STEP_DEVICE_END";
    public static final String STEP_SIGNAL_CHECK_END = "STEP_SIGNAL_CHECK_END";
    public static final String STEP_SAFETY_CHECK_BEGIN = "STEP_SAFETY_CHECK_BEGIN";
    public static final String SAFETY_STEP_ARP_BEGIN = "SAFETY_STEP_ARP_BEGIN";
    public static final String SAFETY_STEP_ARP_END = "SAFETY_STEP_ARP_END";
    public static final String SAFETY_STEP_DNS_BEGIN = "SAFETY_STEP_DNS_BEGIN";
    public static final String SAFETY_STEP_DNS_END = "SAFETY_STEP_DNS_END";
    public static final String SAFETY_STEP_ENCRYPTION_BEGIN = "SAFETY_STEP_ENCRYPTION_BEGIN";
    public static final String SAFETY_STEP_ENCRYPTION_END = "SAFETY_STEP_ENCRYPTION_END";
    public static final String STEP_SAFETY_CHECK_END = "STEP_SAFETY_CHECK_END";
    public static final String STEP_EXP_CHECK_BEGIN = "STEP_EXP_CHECK_BEGIN";
    public static final String EXP_STEP_PING_BEGIN = "EXP_STEP_PING_BEGIN";
    public static final String EXP_STEP_PING_END = "EXP_STEP_PING_END";
    public static final String EXP_STEP_WEB_BEGIN = "EXP_STEP_WEB_BEGIN";
    public static final String EXP_STEP_WEB_END = "EXP_STEP_WEB_END";
    public static final String EXP_STEP_SPEED_BEGIN = "EXP_STEP_SPEED_BEGIN";
    public static final String EXP_STEP_SPEED_END = "EXP_STEP_SPEED_END";
    public static final String STEP_EXP_CHECK_END = "STEP_EXP_CHECK_END";

    /**
     * Primitive, so it reads 0 until setId is called.
     */
    private long id;
    private String apOui;
    private String ssid;
    private String bssid;
    private String buddyList;
    private String location;
    private String checkTime;
    private String locAddress;
    private String ip;
    private String result;
    private String overall;
    /**
     * The score ints read 0 until set, so an unscored record cannot be told apart from a zero
     * score.
     */
    private int safetyScore;
    private String publicIp;
    private String isp;
    private int channel;
    private int frequency;
    private String coChannelList;
    private String neighbourList;
    private String scanResultList;
    private int bestChannel;
    /**
     * These Boolean wrappers start as null. Auto-unboxing one, as in an if test on
     * isSecurityArpOk(), throws NullPointerException if its setter never ran or was given null.
     */
    private Boolean isSecurityArpOk;
    // DNS是否安全
    private Boolean isSecurityDNSOk;
    // WIFI是否加密
    private Boolean isEncrypted;
    /**
     * Plain int that defaults to 0, with no range check in its setter.
     */
    private int encryptType;
    private Boolean isPingGateWayOk;
    private Boolean isPingDNSOk;
    private Boolean isSpeedOk;
    private Boolean isWebOk;

    private String dnsIp;
    private String dnsIp2;

    /**
     * The speed figures are kept as strings, so any number parsing happens outside this class.
     */
    private String totalRate;
    private String speed;
    private String uploadSpeed;
    private String speedDelay;
    // 干扰检测是否通过
    private Boolean isInterfereOk;
    // 信号质量是否优秀
    private Boolean isRssiOk;
    // RSSI数值
    private int signalValue;
    private String safety;
    private String signalResult;
    private String safetyResult;
    private String expResult;
    private String mobileModel;
    private String jsonSummary;
    private int expScore;
    private String capabilities;
    /**
     * The three JSONObject fields hold whatever reference their setter was given, with no copy.
     * Changes the caller later makes to that object show up here.
     */
    private JSONObject interfereResult;
    private JSONObject rssiResult;
    private JSONObject associationResult;
    /**
     * Primitive booleans, kept apart from the nullable ping and web Boolean flags; no code here
     * ties the two sets together, and these three read false until set.
     */
    private boolean pingGatewayDisconnected;
    private boolean pingDnsDisconnected;
    private boolean webAllZero;
    /**
     * Returns the stored reference itself, so a caller that edits the returned object edits this
     * record.
     */
    public JSONObject getRssiResult() {
        return rssiResult;
    }

    public void setRssiResult(JSONObject rssiResult) {
        this.rssiResult = rssiResult;
    }

    public JSONObject getInterfereResult() {
        return interfereResult;
    }

    public void setInterfereResult(JSONObject interfereResult) {
        this.interfereResult = interfereResult;
    }

    /**
     * Declared among the methods but otherwise an ordinary int field, 0 until setSignalScore runs.
     */
    private int signalScore;

    public long getId() {
        return id;
    }

    public String getApOui() {
        return apOui;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getLocation() {
        return location;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getLocAddress() {
        return locAddress;
    }

    public String getIp() {
        return ip;
    }

    public String getResult() {
        return result;
    }

    public String getOverall() {
        return overall;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public String getIsp() {
        return isp;
    }

    public int getChannel() {
        return channel;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * Returns 0 when setBestChannel was never called.
     */
    public int getBestChannel(){return  bestChannel;}
    public String getCoChannelList() {
        return coChannelList;
    }

    public String getNeighbourList() {
        return neighbourList;
    }

    public String getScanResultList() {
        return scanResultList;
    }

    public String getBuddyList() {
        return buddyList;
    }

    /**
     * May return null; unbox it only after a null check.
     */
    public Boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Reads the field spelled isPingGateWayOk and pairs with setPingGatewayOk. Like the three
     * getters after it, it can return null.
     */
    public Boolean isPingGatewayOk(){ return  isPingGateWayOk; }
    public Boolean isPingDNSOk(){ return isPingDNSOk;}
    public Boolean isSpeedOk(){ return isSpeedOk;}
    public Boolean isWebOk(){ return isWebOk;}


    public String getDnsIp() {
        return dnsIp;
    }

    public String getDnsIp2() {
        return dnsIp2;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getSpeed() {
        return speed;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public String getSpeedDelay() {
        return speedDelay;
    }

    /**
     * Both flags are nullable Boolean values, unset until setInterfereOk or setRssiOk runs.
     */
    public Boolean isInterfereOk(){ return isInterfereOk;}

    public Boolean isRssiOk(){ return isRssiOk; }

    /**
     * Reads 0 when unset, which is also a valid int, so 0 alone does not show that a reading was
     * stored.
     */
    public int getSignalValue() { return signalValue;}

    public Boolean isSecurityArpOk() {
        return isSecurityArpOk;
    }

    public Boolean isSecurityDNSOk() {
        return isSecurityDNSOk;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public int getSafetyScore() {
        return safetyScore;
    }

    public String getSafety() {
        return safety;
    }

    public String getSignalResult() {
        return signalResult;
    }

    public String getSafetyResult(){return safetyResult;}

    public String getExpResult(){return expResult;}

    public int getSignalScore(){return signalScore;}

    public int getExpScore() {
        return expScore;
    }

    public String getMobileModel(){return mobileModel;}

    /**
     * Returns the summary string exactly as setJsonSummary stored it; nothing in this class builds
     * it from the other fields.
     */
    public String getJsonSummary() {
        return jsonSummary;
    }

    public String getCapabilities() {
        return capabilities;
    }

    /**
     * Same by-reference return as the other JSONObject getters, and null until
     * setAssociationResult runs.
     */
    public JSONObject getAssociationResult() {
        return associationResult;
    }

    /**
     * Reads false by default, so an unset record looks the same as one whose gateway ping did not
     * report a disconnect.
     */
    public boolean isPingGatewayDisconnected() {
        return pingGatewayDisconnected;
    }

    public boolean isPingDnsDisconnected() {
        return pingDnsDisconnected;
    }

    public boolean isWebAllZero() {
        return webAllZero;
    }



    public void setId(long id) {
        this.id = id;
    }

    public void setApOui(String apOui) {
        this.apOui = apOui;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setLocAddress(String locAddress) {
        this.locAddress = locAddress;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setOverall(String overall) {
        this.overall = overall;
    }

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setBestChannel(int bestChannel) {this.bestChannel = bestChannel;}

    public void setCoChannelList(String coChannelList) {
        this.coChannelList = coChannelList;
    }

    public void setNeighbourList(String neighbourList) {
        this.neighbourList = neighbourList;
    }

    public void setScanResultList(String scanResultList) {
        this.scanResultList = scanResultList;
    }

    public void setBuddyList(String buddyList) {
        this.buddyList = buddyList;
    }

    /**
     * Accepts null, which puts the flag back into its unset state.
     */
    public void setEncrypted(Boolean encrypted) {
        isEncrypted = encrypted;
    }

    /**
     * Assigns the field spelled isPingGateWayOk, which isPingGatewayOk reads.
     */
    public void setPingGatewayOk(Boolean pingGatewayOk){ isPingGateWayOk = pingGatewayOk;}

    /**
     * Pairs with the getter isPingDNSOk despite the different letter case in the two names.
     */
    public void setPingDnsOk(Boolean pingDnsOk){ isPingDNSOk =pingDnsOk;}

    public void setSpeedOk(Boolean speedOk){ isSpeedOk = speedOk;}

    public void setWebOk(Boolean webOk){isWebOk = webOk;}

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }


    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    public void setDnsIp2(String dnsIp2) {
        this.dnsIp2 = dnsIp2;
    }

    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public void setSpeedDelay(String speedDelay) {
        this.speedDelay = speedDelay;
    }

    public void setExpResult(String expResult){ this.expResult = expResult;}

    public void setSecurityArpOk(Boolean securityArpOk) {
        isSecurityArpOk = securityArpOk;
    }

    public void setSecurityDnsOk(Boolean securityDnsOk) {
        isSecurityDNSOk = securityDnsOk;
    }

    public void setSafetyScore(int safetyScore) {
        this.safetyScore = safetyScore;
    }

    public void setSignalResult(String signalResult) {
        this.signalResult = signalResult;
    }

    public void setSafetyResult(String safetyResult){this.safetyResult = safetyResult;}

    public void setSignalScore(int signalScore){this.signalScore = signalScore;}

    public void setSafety(String safety) {
        this.safety = safety;
    }

    public void setInterfereOk(Boolean interfereOk) {
        isInterfereOk = interfereOk;
    }

    public void setRssiOk(Boolean rssiOk) {
        isRssiOk = rssiOk; }

    public void setSignalValue(int signalValue) {
        this.signalValue = signalValue;
    }

    public void setExpScore(int expScore) {
        this.expScore = expScore;
    }

    public void setJsonSummary(String jsonSummary) {
        this.jsonSummary = jsonSummary;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Stores the caller's reference without copying, like the other JSONObject setters.
     */
    public void setAssociationResult(JSONObject associationResult) {
        this.associationResult = associationResult;
    }

    /**
     * These three setters write primitives, so none of them can store an unset state once called.
     */
    public void setPingGatewayDisconnected(boolean pingGatewayDisconnected) {
        this.pingGatewayDisconnected = pingGatewayDisconnected;
    }

    public void setPingDnsDisconnected(boolean pingDnsDisconnected) {
        this.pingDnsDisconnected = pingDnsDisconnected;
    }

    public void setWebAllZero(boolean webAllZero) {
        this.webAllZero = webAllZero;
    }
}
