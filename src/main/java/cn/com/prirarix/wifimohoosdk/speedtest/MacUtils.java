package cn.com.prirarix.wifimohoosdk.speedtest;

public class MacUtils {
    // Upper-case hex pairs joined with ':', whether given with '-' or ':'; null stays null
    public static String formatMac(String mac) {
        if (mac == null)
            return null;
        return mac.trim().replace('-', ':').toUpperCase();
    }
}
