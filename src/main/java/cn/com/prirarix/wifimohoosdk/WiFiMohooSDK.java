/*
 * Static entry point that keeps the host app's context, token, package name, signature fingerprint
 * and listener in shared static fields. init must run first. It fills those fields, creates the
 * speed test data directory, loads the OUI tables on a worker thread and, only when WiFi is
 * connected, refreshes the server cache. mohooCheckFront reloads the tables if they are needed,
 * uploads device info and opens the permission screen. mohooCheckBack waits five seconds on a new
 * thread and then hands a fresh ApInfo to the registered listener.
 */
package cn.com.prirarix.wifimohoosdk;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import cn.com.prirarix.wifimohoosdk.activity.WelcomePermissionActivity;
import cn.com.prirarix.wifimohoosdk.config.ApInfo;
import cn.com.prirarix.wifimohoosdk.speedtest.NetworkUtils;
import cn.com.prirarix.wifimohoosdk.speedtest.OuiLookup;
import cn.com.prirarix.wifimohoosdk.speedtest.ServerSelector;

import java.io.File;

public class WiFiMohooSDK {

    private static Context mContext;
    private static String mToken;
    private static String mPn;
    private static String mMd5;
    private static CheckListener mListener;

    /**
     * Creates the directory and any missing parents. A failed mkdirs is only logged, so the caller
     * carries on without the directory.
     */
    private static void createFileDir(String path, String name) {
        File file = new File(path);
        if (!file.exists()) {
            boolean created = file.mkdirs();
            if (!created)
                Log.e("Mohoo", name + " create fail! " + path);
        }
    }

    /**
     * Stores the caller's token, package name and the value from getSignatureFingerprint for later use,
     * then prepares files and caches.
     */
    public static void init(Context context, String token) {
        mContext = context;
        mToken = token;
        mMd5 = NetworkUtils.getSignatureFingerprint(context);
        mPn = context.getPackageName();
        initEnvi(context);
    }

    private static void initEnvi(final Context context) {
        createFileDir(Environment.getExternalStorageDirectory() + "/wifimohoo/speedtest_data", "SPEEDTEST_DATA_DIR");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OuiLookup.loadOuiTables(context);
            }
        }).start();

        // Reads mContext, which init assigns before it calls initEnvi, so this check depends on
        // that order.
        if (NetworkUtils.isWifiConnected(mContext))
            ServerSelector.updateServerCache(mContext);
    }

    public static void mohooCheckBack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    ApInfo apInfo = new ApInfo();
                    // registerListener must have been called before this runs. With a null
                    // listener this line throws, the catch prints it, and no result is delivered.
                    mListener.onCheckResult(apInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void mohooCheckFront() {
        if (OuiLookup.needsLoading())
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OuiLookup.loadOuiTables(mContext);
                }
            }).start();

        NetworkUtils.uploadDeviceInfo(mContext);

        Intent intent = new Intent(mContext, WelcomePermissionActivity.class);
        // mContext may not be an activity context, and a non-activity context needs this flag to
        // start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void registerListener(CheckListener listener) {
        mListener = listener;
    }
}
