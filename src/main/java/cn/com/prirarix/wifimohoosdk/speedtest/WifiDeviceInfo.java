/*
 * Reads the device's Wi-Fi MAC and IP addresses. The constructor gets the WifiManager and one
 * WifiInfo snapshot, and the getters answer from that snapshot. On Android M and later, the MAC
 * comes from the wlan0 network interface instead.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiDeviceInfo {

    private Context context;
    private Map<String, Integer> pingCounts;
    private Map<String, Integer> lastSeen;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private int retryCount;
    public int status;
    private int rssi;
    private int linkSpeed;
    private int frequency;
    private String ssid;
    private boolean connected;
    private StringBuilder buffer;

    public WifiDeviceInfo(Context context) {
        this.status = -1;
        this.rssi = -1;
        this.linkSpeed = -1;
        this.frequency = -1;
        this.ssid = "";
        this.connected = false;
        this.buffer = new StringBuilder();
        this.context = context;
        this.pingCounts = new HashMap<String, Integer>();
        this.lastSeen = new HashMap<String, Integer>();
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Taken once here, so the getters report the connection as it was when this object was
        // built; they allow for it being null.
        this.wifiInfo = this.wifiManager.getConnectionInfo();
        this.retryCount = 0;
    }


    /**
     * Finds the interface named wlan0, ignoring case, and joins its hardware-address bytes as
     * uppercase hex pairs. A null address returns one fixed string; no wlan0 interface, or an
     * exception, returns another.
     */
    public static String getWlanMacAddress() {

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "02:06:20:00:00:00";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints a negative byte as its unsigned value, so (byte) -1 becomes "FF"
                    // and 0x0A becomes "0A".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Drops the trailing colon; for example, "0A:FF:" becomes "0A:FF".
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            Logger2.logInfo("QQ", "getWifiMacAddressM failed");
        }
        return "02:00:00:00:00:00";
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }


    public String getMacAddress() {
        // From M onward the address is read from the interface instead of WifiInfo; earlier
        // versions return "NULL" when there is no snapshot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String macAdress = getWlanMacAddress();
            return macAdress;
        } else {
            return wifiInfo == null ? "NULL" : wifiInfo.getMacAddress();
        }
    }

    public int getIpAddress() {
        // 0 stands for no snapshot; otherwise the address comes back packed into an int, as
        // WifiInfo provides it.
        return wifiInfo == null ? 0 : wifiInfo.getIpAddress();
    }
}
