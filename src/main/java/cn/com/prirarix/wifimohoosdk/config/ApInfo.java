/*
 * Holds one access point's details together with the results of a check run against it, as plain
 * mutable fields with get/set pairs. Nothing here computes or validates anything: each setter just
 * stores its argument, so strings stay null and ints stay 0 until written. Several setters write a
 * field whose name differs from the setter's, so values must be read back through the getter named
 * after the field; for example, setGrade stores into overall, which is read with getOverall. The
 * fields are package-private, so classes in this package can also assign them directly.
 */
package cn.com.prirarix.wifimohoosdk.config;

public class ApInfo {
    String bssid;
    String ssid;
    String password;
    String extraA;
    String extraB;
    String ipAddress;
    String region;
    String country;
    String gateway;
    String dnsServer;
    String netmask;
    String mac;
    /**
     * hostname has no setter here, so it is only assigned by code in this package writing the
     * field directly; otherwise getHostname returns null.
     */
    String hostname;
    String uptime;
    /**
     * channel, rssi and signalLevel are primitives, so an unset reading is 0 and cannot be told
     * apart from a real 0.
     */
    int channel;
    int rssi;
    String security;
    String vendor;
    int signalLevel;
    String model;
    String serial;
    String checkTime;
    String totalRate;
    String overall;
    String result;
    String apType;
    String location;
    String mobileType;
    String speed;
    /**
     * Each score pairs with a text field: safetyScore with safetyResult, expScore with expResult,
     * and signalScore with signalResult. The texts are written by setSafetyText, setExperienceText
     * and setSignalText.
     */
    int safetyScore;
    String safetyResult;
    int expScore;
    String expResult;
    int signalScore;
    String signalResult;
    String buddyList;
    String locAddress;
    String jsonSummary;
    String safety;

    public String getSsid() {
        return ssid;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExtraB() {
        return extraB;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setExtraB(String extraB) {
        this.extraB = extraB;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHostname() {
        return hostname;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public String getUptime() {
        return uptime;
    }

    public void setExtraA(String extraA) {
        this.extraA = extraA;
    }

    public String getExtraA() {
        return extraA;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getChannel() {
        return channel;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getSecurity() {
        return security;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getRssi() {
        return rssi;
    }

    public String getVendor() {
        return vendor;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public String getModel() {
        return model;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Stores into checkTime, which is read back by getCheckTime.
     */
    public void setTestTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getCheckTime() {
        return checkTime;
    }

    /**
     * Stores into totalRate, which is read back by getTotalRate.
     */
    public void setRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public String getTotalRate() {
        return totalRate;
    }

    /**
     * Stores into overall, which is read back by getOverall.
     */
    public void setGrade(String overall) {
        this.overall = overall;
    }

    public String getOverall() {
        return overall;
    }

    /**
     * Writes result, which getResult returns; ApInfo has no summary field, unlike TestResult,
     * whose setSummary writes a field named summary.
     */
    public void setSummary(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    public String getApType() {
        return apType;
    }

    /**
     * Writes location. locAddress is a separate field written only by setSubnetPrefix.
     */
    public void setAddress(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Stores into mobileType, which is read back by getMobileType.
     */
    public void setPhoneType(String mobileType) {
        this.mobileType = mobileType;
    }

    public String getMobileType() {
        return mobileType;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSafetyScore(int safetyScore) {
        this.safetyScore = safetyScore;
    }

    public int getSafetyScore() {
        return safetyScore;
    }

    public void setSafetyText(String safetyResult) {
        this.safetyResult = safetyResult;
    }

    public String getSafetyResult() {
        return safetyResult;
    }

    public void setExpScore(int expScore) {
        this.expScore = expScore;
    }

    public int getExpScore() {
        return expScore;
    }

    public void setExperienceText(String expResult) {
        this.expResult = expResult;
    }

    public String getExpResult() {
        return expResult;
    }

    public void setSignalScore(int signalScore) {
        this.signalScore = signalScore;
    }

    public int getSignalScore() {
        return signalScore;
    }

    public void setSignalText(String signalResult) {
        this.signalResult = signalResult;
    }

    public String getSignalResult() {
        return signalResult;
    }

    /**
     * Stores into buddyList, which is read back by getBuddyList.
     */
    public void setIpList(String buddyList) {
        this.buddyList = buddyList;
    }

    public String getBuddyList() {
        return buddyList;
    }

    /**
     * Stores into locAddress, which is read back by getLocAddress.
     */
    public void setSubnetPrefix(String locAddress) {
        this.locAddress = locAddress;
    }

    public String getLocAddress() {
        return locAddress;
    }

    /**
     * Stores into jsonSummary, which is read back by getJsonSummary.
     */
    public void setResultJson(String jsonSummary) {
        this.jsonSummary = jsonSummary;
    }

    public String getJsonSummary() {
        return jsonSummary;
    }

    // nothing in the check writes this column
    public String getSafety() {
        return safety;
    }
}
