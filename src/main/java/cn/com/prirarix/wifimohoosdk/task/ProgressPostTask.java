/*
 * Adds an optional cancellable progress dialog and status-code handling to the POST task. The
 * dialog appears before the request only when showErrorToast is true, and cancelling the dialog
 * cancels the task. A reply that reaches onResponse is read as JSON: a status_code of 0 calls
 * onParsedSuccess and any other value calls onParsedFailure, with status_msg shown as a toast when
 * toasts are on.
 */
package cn.com.prirarix.wifimohoosdk.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

/**
 * 带进度对话框的POST任务，按status_code/status_msg解析返回内容
 */
public class ProgressPostTask extends AsyncPostTask {
    private Context context2;
    private final String tag2 = ProgressPostTask.class.getName();
    private boolean showErrorToast2 = false;
    private DialogInterface.OnCancelListener cancelListener = (new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) may interrupt the request, and a cancelled AsyncTask skips
            // onPostExecute, so no response callback runs.
            ProgressPostTask.this.cancel(true);
        }
    });

    public ProgressPostTask(String urlPath, Context context, boolean showErrorToast) {
        // getBaseUrl always ends in "/", so urlPath is appended unchanged; for example, "check"
        // yields the base URL followed directly by check.
        super(context, ServerAddress.getBaseUrl() + urlPath, showErrorToast);
        context2 = context;
        showErrorToast2 = showErrorToast;
    }

    private void showProgress() {
        if (this.showErrorToast2) {
            this.progressDialog = this.createDialog("连接服务器中...");
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.show();
        }
    }

    private void dismissProgress () {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private ProgressDialog createDialog(String msg) {
        ProgressDialog newDialog = new ProgressDialog(this.context2);
        if (TextUtils.isEmpty(msg)) {
            msg = "努力进行中...";
        }
        newDialog.setMessage(msg);
        newDialog.setCancelable(true);
        return newDialog;
    }

    /* override super class methods */
    @Override
    protected String sendPost(Object... postContent) {
        return super.sendPost((String) postContent[0]);
    }

    @Override
    protected void onNullResponse() {
        Log.d(this.tag2, "dealwithResposeNull");
        dismissProgress();
        super.onNullResponse();
    }

    // 解析成功/失败的回调，由子类覆盖
    protected void onParsedSuccess(String response) {

    }

    protected void onParsedFailure(String response) {

    }

    @Override
    protected void onResponse(String response) {
        dismissProgress();
        String status_msg = null;
        int status_code = 0;
        try {
            JSONObject json = JSONObject.parseObject(response);
            // getIntValue returns 0 when status_code is missing, so a reply such as
            // {"status_msg":"x"} counts as success.
            status_code = json.getIntValue("status_code");
            status_msg = json.getString("status_msg");
            if (status_code == 0) {
                // The subclass callbacks run inside the try, so an exception thrown by
                // onParsedSuccess lands in the catch below and can lead to onParsedFailure for the
                // same reply.
                onParsedSuccess(response);
                if (showErrorToast2 && !TextUtils.isEmpty(status_msg) && !TextUtils.isEmpty(status_msg.trim())) {
                    Toast.makeText(context2, status_msg, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                if (this.showErrorToast2)
                    Toast.makeText(context2, status_msg, Toast.LENGTH_SHORT).show();
                onParsedFailure(response);
            }
        } catch (Exception e) {
            Log.e(this.tag2, "parse error " + e.getMessage());
            // With toasts on and no fallback, or with both flags off, the reply ends in
            // onParsedFailure. Only fallbackOnError turns a parse error into success.
            if (this.showErrorToast2 && !this.fallbackOnError) {
                Toast.makeText(context2, "解析数据异常", Toast.LENGTH_SHORT).show();
            }
            else if (this.fallbackOnError) {
                // 解析异常，但接收或认为成功
                onParsedSuccess(response);
                return;
            }
            onParsedFailure(response);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.sendPost(params);
    }

    @Override
    protected void onPreExecute () {
        showProgress();
        super.onPreExecute();
    }
}
