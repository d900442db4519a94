/*
 * Opens CaptureActivity to scan a QR code and returns the decoded text to JavaScript. scan stores
 * the webview and callback ID in fields, then on a new thread registers a one-shot
 * onActivityResult listener with the app and starts the activity with request code 0. The listener
 * removes itself and passes the request code, result code and Intent to handleResult, which sends
 * an OK or ERROR callback. Each call overwrites the two fields, so a result goes to the webview
 * and callback stored last.
 */
package com.zalvilio.mobilemanager.plugins.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilio.mobilemanager.plugins.qrcode.android.CaptureActivity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class QRCodeHelper extends StandardFeature {
    private IWebview iwebview;

    // 扫描定义
    private String callBackID;
    // 扫描定义，请求码
    private static final int REQUEST_CODE_SCAN = 0;
    private static final String DECODED_CONTENT_KEY = "codedContent";

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }

    /**
     * 基本二维码扫描模块，拉起扫一扫界面扫码，返回扫码信息。
     *
     * @param pWebview
     * @param pArgs
     * @throws JSONException
     */
    public void scan(IWebview pWebview, JSONArray pArgs) throws JSONException {
        iwebview = pWebview;
        // 获取js端传来的callback
        callBackID = pArgs.optString(0);
        // 启动新线程，处理扫描事件
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IApp _app = iwebview.obtainFrameView().obtainApp();
                // 注册activity回调事件
                _app.registerSysEventListener(new ISysEventListener() {
                    @Override
                    public boolean onExecute(ISysEventListener.SysEventType pEventType, Object pArgs) {
                        if (pEventType == ISysEventListener.SysEventType.onActivityResult) {
                            // 取消注册
                            _app.unregisterSysEventListener(this, ISysEventListener.SysEventType.onActivityResult);
                            Object[] result = (Object[]) pArgs;
                            int requestCode = (Integer) result[0];
                            int resultCode = (Integer) result[1];
                            Intent data = (Intent) result[2];
                            // 处理结果
                            handleResult(requestCode, resultCode, data);
                        }
                        return false;
                    }
                }, ISysEventListener.SysEventType.onActivityResult);

                // 使用activity启动扫描界面
                Activity _activity = iwebview.getActivity();
                Intent intent = new Intent(_activity, CaptureActivity.class);
                _activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        }).start();

    }

    /**
     * 处理扫描结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void handleResult(int requestCode, int resultCode, Intent data) {
        int status = JSUtil.ERROR;
        String msg = "取消扫描到任何结果";
        // A request code other than 0 keeps the cancel message; code 0 gives ERROR with the
        // no-result message unless the activity returned RESULT_OK with data.
        switch (requestCode) {
            case REQUEST_CODE_SCAN:
                msg = "未扫描到任何结果";
                // 处理扫码结果
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        // The status is OK whenever data is present, even if the codedContent
                        // extra is missing and msg is null.
                        msg = data.getStringExtra(DECODED_CONTENT_KEY);
                        status = JSUtil.OK;//扫描有结果，js回调为OK回调
                    }
                }
                break;
        }
        JSUtil.execCallback(iwebview, callBackID, msg, status, false);
    }
}
