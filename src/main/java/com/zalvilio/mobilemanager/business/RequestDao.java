package com.zalvilio.mobilemanager.business;

import android.content.Context;
import android.util.Log;

import com.zalvilio.mobilemanager.pool.PooledRequestTask;
import com.zalvilio.mobilemanager.pool.ThreadPool;
import com.zalvilio.mobilemanager.util.Constants;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Builds and starts one network task per call. The callback and context given to the constructor
 * are shared by every request made through this instance.
 */
public class RequestDao {
    /** 请求超时时间 **/
    public final int timeout = 20 * 1000;
    ThreadPool threadPool = null;

    private final Context context;
    private final RequestCallback callback;

    public RequestDao(Context context, RequestCallback requestCallback) {
        this.context = context;
        this.callback = requestCallback;
    }
    public void requestUrl(String url, List<NameValuePair> params, boolean progressBar,boolean cancelable) {
        new RequestTask(context, url, params, progressBar,cancelable, callback).execute();
    }
    /**
     * Despite its name, this starts a PostRequestTask.
     */
    public void requestUrlAsync(String url, List<NameValuePair> params, boolean progressBar,boolean cancelable) {
        new PostRequestTask(context, url, params, progressBar,cancelable, callback).execute();
    }
    /**
     * Despite its name, this starts a GetRequestTask.
     */
    public void requestUrlPost(String url, List<NameValuePair> params, boolean progressBar,boolean cancelable) {
        new GetRequestTask(context, url, params, progressBar,cancelable, callback).execute();
    }

    /**
     * 联系人备份专用请求,增加第二个url
     * */
    public void requestBackupContacts(String url2, List<NameValuePair> params, boolean progressBar,boolean cancelable){
        // The first URL is always Constants.URL_BACKUP_CONTACTS. The caller supplies only the
        // second one.
        new BackupContactsTask(context, Constants.URL_BACKUP_CONTACTS, url2, params, progressBar, callback).execute();
    }
    /** 请求地址 **/
    public void requestUrlDefault(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable) {
        new RequestTask(context, url, params, progressBar,cancelable, callback).execute();
    }
    public void requestUrlWithMinTimeout(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout){
        RequestTask requestTask = new RequestTask(context, url, params, progressBar,cancelable, callback);
        // Any value under 10 is replaced by 20000, the same figure as the timeout field. For
        // example, 5 becomes 20000, while 10 and above are passed through unchanged.
        if(timeout < 10){
            requestTask.setTimeout(20*1000);
        }else{
            requestTask.setTimeout(timeout);
        }
        requestTask.execute();
    }
    public void requestUrlWithDefaultTimeout(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout){
        RequestTask requestTask = new RequestTask(context, url, params, progressBar,cancelable, callback);
        if(timeout < 10){
            requestTask.setTimeout(20*1000);
        }else{
            requestTask.setTimeout(timeout);
        }
        requestTask.execute();
    }
    public void requestUrlWithTimeout(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout) {
        RequestTask requestTask = new RequestTask(context, url, params, progressBar,cancelable, callback);
        // params must not be null here, because its toString() is logged. The timeout is passed on
        // unchecked, so zero or negative values reach the task.
        Log.i("requestUrlWithTimeOut params", url);
        Log.i("requestUrlWithTimeOut params", params.toString());
        requestTask.setTimeout(timeout);
        requestTask.execute();
    }
    public void requestUrlWithTimeoutLogged(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout) {
        RequestTask requestTask = new RequestTask(context, url, params, progressBar,cancelable, callback);
        Log.i("requestUrlWithTimeOut0 params", url);
        Log.i("requestUrlWithTimeOut0 params", params.toString());
        if(timeout < 10){
            requestTask.setTimeout(20*1000);
        }else{
            requestTask.setTimeout(timeout);
        }
        requestTask.execute();
    }
    public void requestUrlOnThreadPool(String url, List<NameValuePair> params,
            boolean progressBar,boolean cancelable, int timeout) {
        PooledRequestTask pooledTask = new PooledRequestTask(context, url, params, progressBar, cancelable, callback);
        Log.i("requestUrl ThreadPool params", url);
        // This cutoff differs from the other methods: only zero or below falls back to 20000, so a
        // value such as 5 is kept.
        if(timeout <= 0){
            pooledTask.setTimeout(20*1000);
        }else{
            pooledTask.setTimeout(timeout);
        }

        // The pool is created lazily on first use and then reused by every later call on this
        // RequestDao.
        if(threadPool == null){
            threadPool = new ThreadPool(1, 100);
        }
        // prepare() runs before every submit, not only after the pool is created.
        threadPool.prepare();
        threadPool.submit(pooledTask);
    }

}
