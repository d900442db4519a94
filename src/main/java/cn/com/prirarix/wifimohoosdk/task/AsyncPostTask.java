/*
 * Runs a single JSON POST off the UI thread and routes the outcome to callbacks on the UI thread.
 * doInBackground hands the execute arguments to sendPost, which posts the first one as the body
 * and yields the response text or null. onPostExecute then passes that text to handleResponse.
 * handleResponse closes any progress dialog and calls onNullResponse for an empty or unusable
 * reply, or onResponse with the raw text when it parses; showErrorToast and fallbackOnError decide
 * the toasts and fallbacks.
 */
package cn.com.prirarix.wifimohoosdk.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

public abstract class AsyncPostTask<Progress> extends AsyncTask {
    protected boolean fallbackOnError = false;
    protected ProgressDialog progressDialog;
    private final String url;
    private boolean showErrorToast = false;
    private final Context context;
    private String tag = "Mohoo";

    /**
     * 如果showErrorToast，则以Toast提示错误状态
     */
    public AsyncPostTask(Context context, String url, boolean showErrorToast) {
        Checks.checkNotNull(context, "context is null");
        Checks.checkNotEmpty(url, "url is null or empty");
        this.context = context;
        this.url = url;
        this.showErrorToast = showErrorToast;
    }

    /**
     * execute must be given a String as its first argument; anything else fails this cast on the
     * background thread.
     */
    protected String sendPost(Object... postContent) {
        String content_sender = (String) postContent[0];
        HttpPoster httppost = null;
        String response;
        Log.i(tag, "post send Begin");
        httppost = new HttpPoster(context);
        response = httppost.post(url, content_sender);
        return response;
    }

    protected void onNullResponse() {

    }

    protected void handleResponse(String response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        JSONObject json = null;
        // HttpPoster returns an empty string for an empty body, and that is handled the same as a
        // failed post.
        if (response == null || response.isEmpty()) {
            if (showErrorToast)
                Toast.makeText(context, "与服务端通信失败", Toast.LENGTH_SHORT).show();
            onNullResponse();
            return;
        }

        try {
            json = new JSONObject();
            // A reply that parses to something other than an object, such as a JSON array, fails
            // this cast and takes the catch path.
            json = (JSONObject) JSONObject.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            if (showErrorToast) {
                if (!this.fallbackOnError) {
                    onNullResponse();
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
                else
                    onResponse(response);
            }
            else {
                // With both flags off, a parse failure ends here and neither callback runs.
                if (this.fallbackOnError) {
                    onResponse(response);
                }
            }
            return;
        }
        if (json == null) {
            onNullResponse();
            if (showErrorToast) {
                Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
            }
        } else
            onResponse(response);
    }

    abstract protected void onResponse(String response);

    @Override
    protected Object doInBackground(Object[] params) {
        return this.sendPost(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.handleResponse((String) result);
    }
}
