/*
 * Static helpers for a Wi-Fi tool: they turn channel frequencies, packed IPv4 integers and
 * certificate digests into display values, check location permission and Wi-Fi connection state,
 * post a compressed and encrypted device report, pick brand logos from vendor strings, and write
 * text files to external storage. The only data they share are the constant fields; each method
 * works on its own arguments. The ping path starts in startPingTests. It builds a TcpPingTask and
 * an IcmpPingTask for the same host and runs each on its own thread. Each task sends exactly one
 * Message with its statistics to the caller's Handler when its loop finishes.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.prirarix.wifimohoosdk.R;
import cn.com.prirarix.wifimohoosdk.task.ProgressPostTask;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class NetworkUtils {
    public static final Double THRESHOLD_LOW = 0.05;
    public static final Double THRESHOLD_HIGH = 4.0;
    public static final Double THRESHOLD_STEP = 0.02;
    private static final String[] RANDOM_TOKENS = {"", "", "", ""};
    
    /**
     * Maps a centre frequency in MHz to a channel number. Example: 2437 gives (2437 - 2407) / 5 =
     * 6, 2484 is the special case 14, and 5180 gives (5180 - 5000) / 5 = 36. A frequency outside
     * these ranges, such as 2477 to 2483 or anything below 2408, returns 0.
     */
    public static int channelFromFrequency(final int freq) {
        int channel = 0;
        if (freq > 2407 && freq < 2477)
            channel = (freq - 2407) / 5;
        else if (freq == 2484)
            channel = 14;
        else if (freq >= 5000)
            channel = (freq - 5000) / 5;
        return channel;
    }

    public static String currentDate() {  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());  
    }

    /**
     * Removes one pair of surrounding double quotes, for example "\"Home\"" becomes "Home". A
     * one-character string, a string quoted on one side only, or null is returned unchanged.
     */
    public static String stripQuotes(final String value) {
        String result = value;
        if (result != null) {
            final int length = result.length();
            if ((length > 1) && (result.charAt(0) == '"') &&
                    (result.charAt(length - 1) == '"'))
                result = result.substring(1, length - 1);
        }
        return result;
    }

    // Upper-case hex bytes joined with ':'
    private static String toColonHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        String hex;
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends negative bytes. For example, (byte)0xAB is -85 and
            // yields "ffffffab", so the trim below keeps only the last two digits, giving "AB".
            hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if(length == 1){
                hex = "" + hex;
            }
            if(length > 2){
                hex = hex.substring(length - 2, length);
            }
            builder.append(hex.toUpperCase());
            // The separator goes only between bytes, so {0x1A, (byte)0xAB} gives "1A:AB" with no
            // trailing colon.
            if (i < bytes.length - 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    /**
     * Returns null, not an empty list, when neither location permission is granted, so callers
     * must check for null before iterating.
     */
    public static List<ScanResult> getScanResultsIfPermitted(Context context, WifiManager wm) {
        if (hasLocationPermission(context))
            return wm.getScanResults();
        return null;
    }
    /**
     * Builds a JSON report of device MAC, model, OS release, package name and an SDK version
     * string. It then compresses the text, encrypts it, and hands the result to ProgressPostTask
     * for the postSdkDeviceInfo endpoint. Nothing is returned; the outcome is only logged.
     */
    public static void uploadDeviceInfo(Context cxt) {
        JSONObject body = new JSONObject();
        WifiDeviceInfo info = new WifiDeviceInfo(cxt);
        body.put("mac",MacUtils.formatMac(info.getMacAddress()));
        body.put("mobileType", Build.MODEL);
        body.put("osVersion", Build.VERSION.RELEASE);
        body.put("sdkPn", cxt.getPackageName());
        try {
            body.put("sdkVersion","1.1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encbody = body.toString();
        
        // Compression runs before encryption. If it throws, encbody keeps the plain JSON text, and
        // that text is encrypted and sent instead.
        try {
            encbody =  DataCompressor.compress(encbody);
        } catch (Exception e1) {
            Logger2.logInfo("Mohoo", "failed to compress, transmit plain");
            e1.printStackTrace();
        }
        
        // If encryption throws, encbody keeps the output of the previous stage, either compressed
        // or plain, and is still posted.
        try {
            encbody = AesCipher.encrypt(encbody, cxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Log.d("Mohoo", "post device");
        // The anonymous subclass only logs in each callback, so the caller learns nothing about
        // the result. The processed string is passed to execute as the request body.
        ProgressPostTask pdt = new ProgressPostTask("wmg/cubetest/postSdkDeviceInfo",cxt,false) {
            
            @Override
            protected void onNullResponse() {
                Log.e("Mohoo", "dealwithResposeNull");
            }
            
            @Override
            protected void onParsedSuccess(String response) {
                Log.d("Mohoo", "dealSuccess");
                // Parses the response as JSON and logs its status_msg field. The field must be
                // present, because trim() is called on it.
                JSONObject obj = JSONObject.parseObject(response);
                String msg = obj.getString("status_msg");
                Logger2.logError("Mohoo", "status " + msg.trim());
               
            }
            
            @Override
            protected void onParsedFailure(String response) {
                Log.d("Mohoo", "dealFailure");
            }
        };
        pdt.execute(encbody);
        
    }
    
    /**
     * Measures the view to exactly 100 dp square in pixels. For example, at density 3.0 both width
     * and height specs are EXACTLY 300.
     */
    public static void measureViewToDensity(Context cxt,View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec((int)( 100 * cxt.getResources().getDisplayMetrics().density),
                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int)(100 * cxt.getResources().getDisplayMetrics().density), View.MeasureSpec.EXACTLY));
        
    }
    
    /**
     * Both tasks are built on the calling thread, which is also where their host names are
     * resolved, and then run in parallel on two new threads. The handler therefore receives two
     * independent messages, in whichever order the tasks finish.
     */
    public static void startPingTests(String ip, int timeout, Handler handler,int recvNum) {
        Thread t = new Thread(new TcpPingTask(ip, timeout, handler,recvNum));
        t.start();
        t = new Thread(new IcmpPingTask(ip, timeout, handler,recvNum));
        t.start();
    }

    /**
     * Times count TCP connections to port 80 and reports the average, the minimum, the maximum and
     * how many attempts succeeded.
     */
    public static class TcpPingTask implements Runnable {
        private int timeoutMs;
        private Handler handler;
        private InetAddress ia;
        private int count;

        /**
         * The lookup happens here, not in run(). If the name cannot be resolved, the exception is
         * printed and ia stays null.
         */
        public TcpPingTask(String dest, int timeout, Handler handler,int recvnum) {
            timeoutMs = timeout;
            this.handler = handler;
            count = recvnum;
            try {
                ia = InetAddress.getByName(dest);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            long timeStart, timeEnd;
            double rtt = 0;
            // min starts at the timeout so that any accepted reply can only lower it. If no
            // attempt succeeds, the message carries min equal to timeoutMs and max equal to 0.
            double delay = 0, min = timeoutMs, max = 0;
            int recv = 0;
            try {
                for (int i = 0; i < count; i++) {
                    timeStart = System.nanoTime();
                    try {
                        Socket socket = new Socket();
                        // The round trip measured is the time to complete a TCP connect to port
                        // 80, limited by timeoutMs. A refused or timed-out connect throws
                        // IOException, and that attempt is skipped.
                        SocketAddress socketAddress = new InetSocketAddress(ia, 80);
                        socket.connect(socketAddress, timeoutMs);
                        timeEnd = System.nanoTime();
                        // The long division truncates to whole milliseconds. For example,
                        // 12,345,678 ns becomes 12.0, and anything under 1 ms counts as 0.
                        rtt = (timeEnd - timeStart) / 1000000;
                        // An attempt is accepted only if its truncated time is within the timeout.
                        // Only accepted attempts add to recv, delay, min and max.
                        if (rtt <= timeoutMs) {
                            recv++;
                            delay += rtt;
                            if (rtt < min)
                                min = rtt;
                            if (rtt > max)
                                max = rtt;
                        }
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The average is delay / recv, or -1 when recv is 0. what = 708 lets a shared handler
            // tell this TCP result apart from the ICMP task's 707.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                if (recv > 0)
                    data.putDouble("", delay / recv);
                else
                    data.putDouble("", -1);
                data.putInt("recv", recv);
                data.putDouble("min", min);
                data.putDouble("max", max);
                msg.what = 708;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Same statistics as TcpPingTask, but each attempt is InetAddress.isReachable with timeoutMs
     * as its limit.
     */
    public static class IcmpPingTask implements Runnable {
        private InetAddress address;
        private int timeoutMs;
        private Handler handler;
        private int count;
        public IcmpPingTask(String dest, int timeout, Handler handler,int recvnum) {
            timeoutMs = timeout;
            this.handler = handler;
            count = recvnum;
            try {
                // If resolution fails, address stays null. The first isReachable call then throws
                // NullPointerException, which only the outer catch handles. That ends the loop,
                // and a message with recv 0 and average -1 is still sent.
                address = InetAddress.getByName(dest);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            long timeStart, timeEnd;
            double rtt = 0;
            double delay = 0, min = timeoutMs, max = 0;
            int recv = 0;

            try {
                for (int i = 0; i < count; i++) {
                    timeStart = System.nanoTime();
                    try {
                        // Unlike the TCP task, every true result is counted without comparing rtt
                        // to the timeout. rtt is again truncated to whole milliseconds.
                        if (address.isReachable(timeoutMs)) {
                            timeEnd = System.nanoTime();
                            rtt = (timeEnd - timeStart) / 1000000;
                            recv++;
                            delay += rtt;
                            if (rtt < min)
                                min = rtt;
                            if (rtt > max)
                                max = rtt;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same bundle layout as the TCP task, sent with what = 707.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                if (recv > 0)
                    data.putDouble("", delay / recv);
                else
                    data.putDouble("", -1);
                data.putInt("recv", recv);
                data.putDouble("min", min);
                data.putDouble("max", max);
                msg.what = 707;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    // Sorts maps by the integer under the given key, largest first
    @SuppressWarnings("rawtypes")
    public static class KeyComparator implements Comparator {
        String key;
        public KeyComparator(String key) {
            this.key = key;
        }

        /**
         * Returns value2 - value1, so larger values sort first. For example, maps holding 3 and 7
         * give 7 - 3 = 4, which places the 7 map ahead. Every map must hold an Integer under key,
         * because a missing value fails when it is unboxed.
         */
        @SuppressWarnings("unchecked")
        public int compare(Object v1, Object v2) {
            Integer value1 = (Integer) ((Map) v1).get(key);
            Integer value2 = (Integer) ((Map) v2).get(key);
            return value2 - value1;
        }
    }

    // 1, 2 or 3 for the first matching marker, otherwise 0
    public static int categoryOf(String text) {
        return text.contains("") ? 1 :
            (text.contains("")    ? 2 :
                (text.contains("")    ? 3 
                        : 0));
    }

    /**
     * A fresh Random is created on each call. The index falls in [0, RANDOM_TOKENS.length), so
     * each entry is equally likely.
     */
    public static String randomToken() {
        Random random = new Random();
        int index = random.nextInt(RANDOM_TOKENS.length);
        return RANDOM_TOKENS[index];
    }

    public static String ipToString(int ipAddress) {
        int b1, b2, b3, b4;
        b1 = ipAddress & 0xff;
        b2 = (ipAddress >> 8) & 0xff;
        b3 = (ipAddress >> 16) & 0xff;
        b4 = (ipAddress >> 24) & 0xff;
        StringBuilder strb = new StringBuilder();
        strb.append(b1)
            .append('.')
            .append(b2)
            .append('.')
            .append(b3)
            .append('.')
            .append(b4) ;
        return strb.toString();
    }

    /**
     * Either fine or coarse location permission is enough for a true result.
     */
    public static boolean hasLocationPermission( Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }


    /**
     * On API 23 and later, returns true if the network or GPS location provider is enabled. Below
     * API 23 it skips the check and always returns true.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean enable = true;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
            enable = (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER));
        } else {
            Logger2.logError("Mohoo","sdk < M, not need LOCATION_SERVICE");
            
        }
        return enable;
    }
    /**
     * Returns true only when Wi-Fi is enabled, the supplicant state is COMPLETED, the BSSID is
     * non-empty and a non-zero IP address is held. Any exception along the way is logged and
     * leaves the result false.
     */
    public static boolean isWifiConnected(Context cxt){
        WifiManager mWifiManager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        boolean v = false;
        try {
            if (mWifiManager.isWifiEnabled()) {
                if (mWifiManager.getConnectionInfo() != null) {
                    if (mWifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED
                        && !TextUtils.isEmpty(mWifiManager.getConnectionInfo().getBSSID()) &&
                        !mWifiManager.getConnectionInfo().getBSSID().equals("")) {
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo(); 
                        // An IP of 0 counts as not connected, even when association has completed.
                        if(wifiInfo.getIpAddress() == 0)  
                            v = false;
                        else  
                            v = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logError("Mohoo", e.getMessage());
        }
        return v;
    }

    public static int getFooterIconRes() {
        int resId = R.drawable.share_footer_c;
        return resId;
    }
    
    /**
     * Lower-cases the vendor string and tests the substrings in order; the first branch that
     * matches sets the image. Earlier branches therefore take priority over later ones that could
     * also match. Some markers carry a trailing space, so they match only when the word is
     * followed by a space. vendor must be non-null, because toLowerCase() is called on it first.
     */
    public static void setBrandLogo(String vendor, ImageView ivBrand) {
        vendor = vendor.toLowerCase();
        
        if (vendor.contains("star-net") || vendor.contains("fujian star terminal")) {
            ivBrand.setImageResource(R.drawable.logo_startnet);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_prirarix);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_meizu);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_xiaomi);
        } else if (vendor.contains("intel corporate")) {
            ivBrand.setImageResource(R.drawable.logo_intel);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_lg);
        } else if (vendor.contains("samsung") || vendor.contains("murata")) {
            ivBrand.setImageResource(R.drawable.logo_samsung);
        } else if (vendor.contains("oppo ")) {
            ivBrand.setImageResource(R.drawable.logo_oppo);
        } else if (vendor.contains("vivo ")) {
            ivBrand.setImageResource(R.drawable.logo_vivo);
        } else if (vendor.contains("apple, ")) {
            ivBrand.setImageResource(R.drawable.logo_apple);
        } else if (vendor.contains("") || vendor.contains("cambridge industries")) {
            ivBrand.setImageResource(R.drawable.logo_huawei);
        } else if (vendor.contains("sony")) {
            ivBrand.setImageResource(R.drawable.logo_sony);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_htc);
        } else if (vendor.contains("aruba ")) {
            ivBrand.setImageResource(R.drawable.logo_aruba);
        } else if (vendor.contains("cisco")) {
            ivBrand.setImageResource(R.drawable.logo_cisco);
        } else if (vendor.contains("d-link")) {
            ivBrand.setImageResource(R.drawable.logo_dlink);
        } else if (vendor.contains("tenda")) {
            ivBrand.setImageResource(R.drawable.logo_tenda);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_h3c);
        } else if (vendor.contains("mercury")) {
            ivBrand.setImageResource(R.drawable.logo_mercury);
        } else if (vendor.contains("netgear")) {
            ivBrand.setImageResource(R.drawable.logo_netgear);
        } else if (vendor.contains("tp-link")) {
            ivBrand.setImageResource(R.drawable.logo_tplink);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_zte);
        } else if (vendor.contains("letv") || vendor.contains("lemobile")) {
            ivBrand.setImageResource(R.drawable.logo_le);
        } else if (vendor.contains("lenovo")) {
            ivBrand.setImageResource(R.drawable.logo_lenovo);
        } else if (vendor.contains("hiwifi")) {
            ivBrand.setImageResource(R.drawable.logo_hiwifi);
        } else if (vendor.contains("ruckus")) {
            ivBrand.setImageResource(R.drawable.logo_ruckus);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_360);
        } else if (vendor.contains("shenzhen fast")) {
            ivBrand.setImageResource(R.drawable.logo_fastcom);
        } else if (vendor.contains("asus")) {
            ivBrand.setImageResource(R.drawable.logo_asus);
        } else if (vendor.contains("b-link") || vendor.contains("bilian")) {
            ivBrand.setImageResource(R.drawable.logo_blink);
        } else if (vendor.contains("ubiquiti")) {
            ivBrand.setImageResource(R.drawable.logo_ubiquiti);
        } else if (vendor.contains("volans")) {
            ivBrand.setImageResource(R.drawable.logo_adslr);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_bhuwifi);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_ipcom);
        } else if (vendor.contains("sundray")) {
            ivBrand.setImageResource(R.drawable.logo_sundray);
        } else if (vendor.contains("utt technologies")) {
            ivBrand.setImageResource(R.drawable.logo_utt);
        } else if (vendor.contains("phicomm") || vendor.contains("feixun")) {
            ivBrand.setImageResource(R.drawable.logo_phicomm);
        } else if (vendor.contains("autelan")) {
            ivBrand.setImageResource(R.drawable.logo_autelan);
        } else if (vendor.contains("gbcom")) {
            ivBrand.setImageResource(R.drawable.logo_gbcom);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_dahua);
        } else if (vendor.contains("wiwide")) {
            ivBrand.setImageResource(R.drawable.logo_wiwide);
        } else if (vendor.contains("")) {
            ivBrand.setImageResource(R.drawable.logo_ikuai);
        } else if (vendor.contains("nintendo")) {
            ivBrand.setImageResource(R.drawable.logo_nintendo);
        } else if (vendor.contains("hikvision")) {
            ivBrand.setImageResource(R.drawable.logo_hikvision);
        } else if (vendor.contains("dunchong")) {
            ivBrand.setImageResource(R.drawable.logo_dunchong);
        } else if (vendor.contains("digital china")) {
            ivBrand.setImageResource(R.drawable.logo_digitalchina);
        } else if (vendor.contains("wayos")) {
            ivBrand.setImageResource(R.drawable.logo_wayos);
        } else if (vendor.contains("shenqi")) {
            ivBrand.setImageResource(R.drawable.logo_zuk);
        } else if (vendor.contains("yichen")) {
            ivBrand.setImageResource(R.drawable.logo_jcg);
        } else if (vendor.contains("prime electronics & satellitics")) {
            ivBrand.setImageResource(R.drawable.logo_prime);
        } else if (vendor.contains("nuera ")) {
            ivBrand.setImageResource(R.drawable.logo_nuera);
        } else if (vendor.contains("zioncom") || vendor.contains("totolink")) {
            ivBrand.setImageResource(R.drawable.logo_totolink);
        } else if (vendor.contains("wavlink") || vendor.contains("winstars")) {
            ivBrand.setImageResource(R.drawable.logo_wavlink);
        } else if (vendor.contains("liteon")) {
            ivBrand.setImageResource(R.drawable.logo_liteon);
        } else if (vendor.contains("motorola")) {
            ivBrand.setImageResource(R.drawable.logo_motorola);
        } else if (vendor.contains("nokia")) {
            ivBrand.setImageResource(R.drawable.logo_nokia);
        } else if (vendor.contains("yulong")) {
            ivBrand.setImageResource(R.drawable.logo_coolpad);
        } else if (vendor.contains("gionee")) {
            ivBrand.setImageResource(R.drawable.logo_gionee);
        } else if (vendor.contains("gionee")) {
            ivBrand.setImageResource(R.drawable.logo_gionee);
        } else if (vendor.contains("oneplus")) {
            ivBrand.setImageResource(R.drawable.logo_oneplus);
        } else if (vendor.contains("smartisan")) {
            ivBrand.setImageResource(R.drawable.logo_smartisan);
        } else {
            // A vendor string that matches no branch gets the generic logo.
            ivBrand.setImageResource(R.drawable.logo_other);
        }
    }
    
    /**
     * filePath is appended directly to the external storage root with no separator added. For
     * example, "/logs" with fileName "run" writes <root>/logs/run.txt. The ".txt" extension is
     * always added.
     */
    public static void writeTextFile(String filePath , String fileName ,String conetnt) {
        
        String newFilePath = Environment.getExternalStorageDirectory() + filePath;
        
        File file = new File(newFilePath);
        
        if (!file.exists()) {
            file.mkdirs();
        }
        
        // This also creates filePath exactly as given, resolved on its own rather than under
        // external storage.
        File filePathFile = new File(filePath);
        
        if (!filePathFile.exists()) {
            filePathFile.mkdirs();
        }
        
        String fileFullPath = newFilePath + "/" + fileName + ".txt";
        
        File saveFile = new File(fileFullPath);
        if (!saveFile.exists()) {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        try {
            // Opens the file with append set to false, so any existing content is replaced. An
            // IOException is printed and the write is abandoned.
            FileWriter fWriter = new FileWriter(fileFullPath , false);
            fWriter.write(conetnt);
            fWriter.flush();
            fWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * True only when the channels differ by exactly one. For example, 6 and 7 or 6 and 5 give
     * true, while 6 and 6 or 6 and 8 give false.
     */
    public static boolean isAdjacentChannel(int mChl, int mGhstDevice2) { 
        if ((mGhstDevice2 != mChl) && (mGhstDevice2 == (mChl - 1) || mGhstDevice2 == (mChl + 1))) { 
            return true; 
        } 
        return false; 
    } 

    /**
     * Reads this package's signing certificates and parses the first one as X.509. It then digests
     * the certificate's encoded bytes and formats the hash with toColonHexString. A missing
     * package, missing signatures, or failure to obtain a factory or digest all return null.
     */
    public static String getSignatureFingerprint(final Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // without package info or a signing certificate there is no fingerprint
        if (pi == null || pi.signatures == null || pi.signatures.length == 0)
            return null;
        // Only the first signing certificate is used, even when the package has several.
        Signature[] ss = pi.signatures;
        InputStream is = new ByteArrayInputStream(ss[0].toByteArray());
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        // an unknown certificate type leaves no factory: no fingerprint
        if (cf == null)
            return null;
        X509Certificate x509 = null;
        try {
            x509 = (X509Certificate) cf.generateCertificate(is);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        byte[] hash = null;
        String str = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // The hash covers the certificate's full encoded form, not just its public key.
            hash = digest.digest(x509.getEncoded());
            str = toColonHexString(hash);
            Log.i("Mohoo", "getSHA1_MD5: " + str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        // str is still null if getting the digest or encoding the certificate threw.
        return str;
    }
}
