/*
 * Runs one RequestDaoTask request synchronously on a pool thread, then hands its result to the
 * UICallBackDao on the main thread. The constructor builds the task, and setTimeout must be called
 * before run for the timeout to apply to the request.
 */
package com.zalvilio.mobilemanager.pool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvilio.mobilemanager.business.RequestDaoTask;
import com.zalvilio.mobilemanager.business.UICallBackDao;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 在线程池中执行的 POST 请求, 回复(JSONObject, 失败时 null)在主线程交给回调; 进度框只随 AsyncTask 显示, 这里没有
 */
public class PooledRequestTask implements Runnable {
	private final RequestDaoTask task;
	private final UICallBackDao callback;

	public PooledRequestTask(Context context, String url, List<NameValuePair> params,
			boolean progressBar, boolean cancelable, UICallBackDao callback) {
		this.task = new RequestDaoTask(context, url, params, progressBar, cancelable, callback);
		this.callback = callback;
	}

	public void setTimeout(int timeout) {
		task.setTimeOut(timeout);
	}

	@Override
	public void run() {
		// Blocks the pool thread until the request ends; the result is final so the main-thread
		// runnable can read it.
		final Object result = task.getData();
		// A new main-looper Handler per run is used once, only to post the callback.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.callBack(result);
			}
		});
	}
}
