/*
 * This static entry point keeps one Context and one listener for the whole process and routes SDK
 * calls to helper classes. init must run first: it stores the context, creates two data
 * directories under the app's files directory and starts background threads. The history and
 * config methods pass the stored mContext on. startCheckWifi runs the check on a new thread.
 * receiveResult and syncProgress forward to the single registered listener and drop the call when
 * none is set.
 */
package cn.com.prirarix.mohoosdklite;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import cn.com.prirarix.mohoosdklite.b.a_2;
import cn.com.prirarix.mohoosdklite.common.WifiCheckConfig;
import cn.com.prirarix.mohoosdklite.common.WifiCheckResult;
import cn.com.prirarix.mohoosdklite.common.WifiCheckSummary;
import cn.com.prirarix.mohoosdklite.common.b_2;
import cn.com.prirarix.mohoosdklite.d.f;
import cn.com.prirarix.mohoosdklite.d.g;
import cn.com.prirarix.mohoosdklite.d.h;
import cn.com.prirarix.mohoosdklite.d.j;

import java.io.File;
import java.util.List;

/**
 * WiFi Mohoo SDK 入口类
 */
public class WiFiMohooSDK {

    /**
     * This field is set only by init. readWifiCheckConifg calls getSharedPreferences on it, which
     * throws NullPointerException if init has not run.
     */
    private static Context mContext;
    private static WiFiMohooSDKListener mListener;
    private static String mMd5;
    private static String mPn;
    private static String mToken;

    private static int REQUEST_PERMISSION = 7;

    private static void createDir() {
        String path;
        // The File from getFilesDir is joined to the suffix as a string, giving a path such as
        // <files>/wifimohoo/speedtest_data.
        path = mContext.getFilesDir() + "/wifimohoo/speedtest_data";
        createFileDir(path, "SPEEDTEST_DATA_DIR");

        path = mContext.getFilesDir() + "/wifimohoo/oui_data";
        createFileDir(path, "OUI_DATA_DIR");
    }

    /**
     * An existing path is left as it is. A failed mkdirs only makes the f.b call; nothing is
     * thrown, so init carries on.
     */
    private static void createFileDir(String path, String tag) {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                f.b("Mohoo", tag + " create fail! " + path);
            }
        }
    }

    public static void deleteAllCheckHistory() {
        new a_2(mContext).b();
    }

    public static List<WifiCheckResult> getAllCheckHistory() {
        return new a_2(mContext).a();
    }

    /**
     * 【重要】在调用WiFi Mohoo SDK的所有方法之前，必须调用此方法进行初始化
     * 
     * @param context
     */
    public static void init(Context context) {
        // This must be assigned before initEnvi, because createDir and g.e read the static field,
        // not the parameter.
        mContext = context;
        initEnvi(context);
        g.a(mContext);
    }

    private static void initEnvi(final Context context) {
        createDir();
        g.e(mContext);

        // Each check starts its own thread when it passes, and init returns without waiting for
        // either thread.
        if (h.a().b()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    h.a().a(context);
                }
            });
            thread.start();
        }

        if (j.a().b()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    j.a().a(context);
                }
            });
            thread.start();
        }
    }

    public static WifiCheckConfig readWifiCheckConifg() {
        return WifiCheckConfig.readConfig(mContext);
    }

    public static void setWifiCheckConifg(WifiCheckConfig wifiCheckConfig) {
        WifiCheckConfig.writeConfig(mContext, wifiCheckConfig);
    }

    public static void receiveResult(String session, WifiCheckResult result) {
        if (mListener != null) {
            mListener.onReceiveResult(session, result);
        }
    }

    /**
     * This replaces any earlier listener. Passing null stops all result and progress delivery.
     */
    public static void registerListener(WiFiMohooSDKListener listener) {
        mListener = listener;
    }

    public static void startCheckWifi(final Activity activity, final WebView webView) {
        // The whole check runs off the caller's thread. The h thread started inside is not
        // awaited, so b_2.a().a can begin before h.a().a finishes.
        Thread thread = new Thread(new Runnable(){

            @Override
            public void run() {
                if (h.a().b()) {
                    Thread thread = new Thread(new Runnable(){

                        @Override
                        public void run() {
                            // This uses the stored mContext, not the activity argument.
                            h.a().a(mContext);
                        }

                    });
                    thread.start();
                }

                b_2.a().a(activity, webView);
            }
        });
        thread.start();
    }

    public static void stopCheckWifi() {
        b_2.a().b();
    }

    /**
     * 将WiFi自检进度转发给已注册的监听器
     */
    public static void syncProgress(String session, WifiCheckSummary summary) {
        if (mListener != null) {
            mListener.onSyncProgress(session, summary);
        }
    }

}
