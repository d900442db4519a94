/*
 * Sends network requests on behalf of one screen and reports every result to the single
 * UICallBackDao given at construction. Each request method first calls begin with the URL, then
 * either starts a task object (RequestDaoTask, RequestDaoTaskEx, RequestDaoWithGetTask,
 * BackupContactsTask or RequestDaoGetContacts) or submits a PooledRequestTask to a thread pool
 * created on first use. Because every task gets the same callback, all requests made through one
 * instance end at the same receiver. CallBack and RequestDaoBack are abstract receivers that turn
 * the raw result into text or a RespMsg, and both send a null result down their failure path.
 */
package com.zalvilio.mobilemanager.business;

import android.content.Context;
import android.util.Log;

import com.zalvilio.mobilemanager.pool.PooledRequestTask;
import com.zalvilio.mobilemanager.pool.ThreadPool;
import com.zalvilio.mobilemanager.model.RespMsg;
import com.zalvilio.mobilemanager.util.Constants;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class RequestDao {
    /** 请求超时时间 **/
    public final int timeout = 20 * 1000;
    /**
     * Null until the first requestUrlOnThreadPool call, which creates the pool and keeps it for
     * later calls on this instance.
     */
    ThreadPool threadPool = null;

    private final Context context;
    private final UICallBackDao callback;

    public RequestDao(Context context, UICallBackDao requestCallback) {
        this.context = context;
        this.callback = requestCallback;
    }
    public void requestUrl(String url, List<NameValuePair> params, boolean progressBar,boolean cancelable) {
        // begin runs before the task starts, so the receiver gets onBegin, or has its URL
        // recorded, before any result can arrive.
        begin(url);
        new RequestDaoTask(context, url, params, progressBar,cancelable, callback).execute();
    }
    /**
     * Despite its name, this starts a RequestDaoTaskEx (POST, the reply handed on as text).
     */
    public void requestUrlAsync(String url, List<NameValuePair> params, boolean progressBar,boolean cancelable) {
        begin(url);
        new RequestDaoTaskEx(context, url, params, progressBar,cancelable, callback).execute();
    }
    /**
     * Despite its name, this starts a RequestDaoWithGetTask (GET).
     */
    public void requestUrlPost(String url, List<NameValuePair> params, boolean progressBar,boolean cancelable) {
        begin(url);
        new RequestDaoWithGetTask(context, url, params, progressBar,cancelable, callback).execute();
    }

    /**
     * 联系人备份专用请求,增加第二个url
     * */
    public void requestBackupContacts(String url2, List<NameValuePair> params, boolean progressBar,boolean cancelable){
        // begin and the task's first address both use the fixed backup URL, not a caller URL; url2
        // is passed to the task as a second address.
        begin(Constants.URL_BACKUP_CONTACTS);
        new BackupContactsTask(context, Constants.URL_BACKUP_CONTACTS, url2, params, progressBar, callback).execute();
    }
    /** 恢复通讯录或设置: GET 后由 RequestDaoGetContacts 写入通讯录、黑白名单和拦截模式 **/
    public void requestGetContactsOrSetting(String url, List<NameValuePair> params, boolean progressBar,boolean cancelable) {
        begin(url);
        new RequestDaoGetContacts(context, url, params, progressBar, cancelable, callback).execute();
    }
    /** 请求地址 **/
    public void requestUrlDefault(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable) {
        begin(url);
        new RequestDaoTask(context, url, params, progressBar,cancelable, callback).execute();
    }
    public void requestUrlWithMinTimeout(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout){
        begin(url);
        RequestDaoTask requestTask = new RequestDaoTask(context, url, params, progressBar,cancelable, callback);
        // Values below 10 are replaced by 20000 ms. For example, 5 becomes 20000, while 10 and
        // 15000 are passed on unchanged.
        if(timeout < 10){
            requestTask.setTimeOut(20*1000);
        }else{
            requestTask.setTimeOut(timeout);
        }
        requestTask.execute();
    }
    public void requestUrlWithDefaultTimeout(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout){
        begin(url);
        RequestDaoTask requestTask = new RequestDaoTask(context, url, params, progressBar,cancelable, callback);
        // Same clamp as requestUrlWithMinTimeout: below 10 gives 20000 ms, anything else is used
        // as given.
        if(timeout < 10){
            requestTask.setTimeOut(20*1000);
        }else{
            requestTask.setTimeOut(timeout);
        }
        requestTask.execute();
    }
    public void requestUrlWithTimeout(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout) {
        begin(url);
        RequestDaoTask requestTask = new RequestDaoTask(context, url, params, progressBar,cancelable, callback);
        Log.i("requestUrlWithTimeOut params", url);
        // params.toString() is called directly, so a null params list throws NullPointerException
        // here before the task starts.
        Log.i("requestUrlWithTimeOut params", params.toString());
        // No lower bound in this variant: 0, a negative value or 5 reaches setTimeOut unchanged.
        requestTask.setTimeOut(timeout);
        requestTask.execute();
    }
    public void requestUrlWithTimeoutLogged(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout) {
        begin(url);
        RequestDaoTask requestTask = new RequestDaoTask(context, url, params, progressBar,cancelable, callback);
        Log.i("requestUrlWithTimeOut0 params", url);
        Log.i("requestUrlWithTimeOut0 params", params.toString());
        if(timeout < 10){
            requestTask.setTimeOut(20*1000);
        }else{
            requestTask.setTimeOut(timeout);
        }
        requestTask.execute();
    }
    public void requestUrlOnThreadPool(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout) {
        begin(url);
        PooledRequestTask pooledTask = new PooledRequestTask(context, url, params, progressBar, cancelable, callback);
        Log.i("requestUrl ThreadPool params", url);
        // The threshold here is "0 or less", unlike the "below 10" rule in the other methods. For
        // example, 5 is kept as 5 ms, and 0 or -1 becomes 20000.
        if(timeout <= 0){
            pooledTask.setTimeout(20*1000);
        }else{
            pooledTask.setTimeout(timeout);
        }

        if(threadPool == null){
            threadPool = new ThreadPool(1, 100);
        }
        // prepare is called before every submit, including on a pool reused from an earlier call.
        threadPool.prepare();
        threadPool.submit(pooledTask);
    }

    /** 请求开始时通知 IRequestCallback; IRequestParseAdapter 记下请求的地址, 按地址解析回复 */
    private void begin(String url) {
        // The checks run in order, so a callback that is both types only gets onBegin. Callbacks
        // of any other type get nothing here.
        if (callback instanceof IRequestCallback) {
            ((IRequestCallback) callback).onBegin();
        } else if (callback instanceof IRequestParseAdapter) {
            ((IRequestParseAdapter) callback).url = url;
        }
    }

    /**
     * 以文字交回的回调: 有回复时 successCallBack(0, 回复文字), 无回复时 errorCallBack.
     */
    public abstract static class CallBack implements UICallBackDao {
        public abstract void successCallBack(int byWhichUrl, String result);

        public abstract void errorCallBack(String exmsg);

        @Override
        public void callBack(Object data) {
            // A null result means the request failed and maps to a fixed failure message. Any
            // other result is handed on as its toString text, with byWhichUrl always 0.
            if (data == null) {
                errorCallBack("网络请求失败");
            } else {
                successCallBack(0, data.toString());
            }
        }
    }

    /**
     * 以 RespMsg 交回的回调; 无回复时 RespMsg 为失败.
     */
    public abstract static class RequestDaoBack implements UICallBackDao {
        public abstract void onBack(RespMsg respMsg, int requestCode);

        @Override
        public void callBack(Object data) {
            // Anything that is not a JSONObject, including null or a text reply, builds the
            // RespMsg from null. requestCode is always 0.
            onBack(new RespMsg(data instanceof JSONObject ? (JSONObject) data : null), 0);
        }
    }
}
