/*
 * On any broadcast, this receiver posts a task to the main thread that builds a JSON object from
 * the CodeResultModel returned by a_2.a(). The task passes that object to the page's
 * preGetMobileUtil.callBackGetMobileNum JavaScript function in the WebView. The intent's contents
 * are never read. The WebView and Activity are held only through weak references, so either may be
 * collected, and the page is called only if both are still reachable when the task runs.
 */
package cn.com.chinatelecom.account.lib.manage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import cn.com.chinatelecom.account.lib.model.CodeResultModel;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CanGetmobileReceiver extends BroadcastReceiver {
    private WeakReference<WebView> webViewRef = null;
    /**
     * Bound to the main looper, so the task, which calls WebView.loadUrl, runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef;

    public CanGetmobileReceiver(WebView webview, Activity activity) {
        webViewRef = new WeakReference<WebView>(webview);
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (handler != null) {
                // Each task shares the receiver's weak references. A task that runs after the page
                // is gone finds null referents and sends nothing.
                handler.post(new GetMobileRunnable(webViewRef,activityRef));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final static class GetMobileRunnable implements
            Runnable {
        private final WeakReference<WebView> webViewRef;
        private final WeakReference<Activity> activityRef;

        public GetMobileRunnable(WeakReference<WebView> webViewRef,WeakReference<Activity> activityRef) {
            this.webViewRef = webViewRef;
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            if (webViewRef != null && activityRef != null) {
                final WebView webview = webViewRef.get();
                final Activity activity = activityRef.get();
                // The model is read when the task runs, not when the broadcast arrives, so the
                // page gets whatever model is current at that moment.
                CodeResultModel codeResultModel = a_2
                        .a();
                JSONObject jsonObject = new JSONObject();
                // With a null model the object stays empty, and the page still receives '{}' with
                // no result key. A JSONException inside the block keeps only the keys put before
                // it.
                if (codeResultModel != null) {
                    try {
                        jsonObject.put("result", 0);
                        jsonObject.put("accessCode", codeResultModel.acode);
                        jsonObject.put("accessCodeVaildTime",
                                codeResultModel.mExpiredTime);
                        jsonObject.put("encryptMobile", codeResultModel.number);
                        jsonObject.put("accessOperator",
                                codeResultModel.operatorType);
                        jsonObject.put("accessCodeCreateTime",
                                codeResultModel.mSaveTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Both referents must still be alive. Only the WebView is used; the Activity
                    // serves only as a liveness check.
                    if (webview != null && activity != null) {
                        webview.loadUrl("javascript:preGetMobileUtil.callBackGetMobileNum('"
                                + jsonObject.toString() + "')");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
