/*
 * Starts each HTTP request as an AsyncTask and keeps it in tasks, keyed by its URL, so a new
 * request for the same URL first cancels and drops the earlier one. sendRequest runs
 * XmlRequestTask, fetch runs UrlCheckTask and fetchWithParams runs StringRequestTask. Each method
 * checks connectivity through CommonUtil first and otherwise reports to callback.onError. Finished
 * tasks stay in the map until they are replaced, cancelled or cleared by cancelAll.
 */
package com.meltara.measuresdk.http;

import android.content.Context;
import android.os.AsyncTask;

import com.meltara.measuresdk.util.CommonUtil;
import com.meltara.measuresdk.listener.NetStateListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RequestHandler {

	private Context context;
	private HashMap tasks = new HashMap();

	public RequestHandler(Context context) {
		this.context = context;
	}

	private void cancelTask(String url) {
		AsyncTask task = (AsyncTask) this.tasks.get(url);
		if (task != null) {
			task.cancel(true);
			this.tasks.remove(url);
		}
	}

	public final void cancelAll() {
		Iterator iterator = this.tasks.entrySet().iterator();

		while (iterator.hasNext()) {
			AsyncTask task = (AsyncTask) ((Map.Entry) iterator.next()).getValue();
			// cancel(true) may interrupt the worker thread, and AsyncTask then skips
			// onPostExecute, so the listener gets no result.
			task.cancel(true);
		}

		this.tasks.clear();
	}

	public final void sendRequest(UrlBuilder urlBuilder, NetStateListener callback) {
		if (urlBuilder != null) {
			cancelTask(urlBuilder.buildUrl());
			if (CommonUtil.isNetworkConnected(this.context)) {
				XmlRequestTask task = new XmlRequestTask(this, urlBuilder, callback);
				// buildUrl is called twice, so it must return the same string each time or
				// cancelTask will not find this entry later.
				tasks.put(urlBuilder.buildUrl(), task.execute(new Void[0]));
			} else {
				if (callback != null)
					callback.onError("请检查网络是否连接且可用");
				Logger2.log(LogLevel.E, "RequestHandler", "[ajax] 请检查网络是否连接且可用");
			}
		}
	}

	public final void fetch(String url, NetStateListener callback) {
		cancelTask(url);
		if (CommonUtil.isNetworkConnected(this.context)) {
			UrlCheckTask task = new UrlCheckTask(this, url, callback);
			tasks.put(url, task.execute(new Void[0]));
		} else {
			if (callback != null)
				callback.onError("请检查网络是否连接且可用");
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] 请检查网络是否连接且可用");
		}
	}

	public final void fetchWithParams(String url, String params, NetStateListener callback) {
		// params is appended exactly as given, so any "?" or "&" separator must already be part of
		// it.
		String urlWithParams = url + params;
		cancelTask(urlWithParams);
		if (CommonUtil.isNetworkConnected(this.context)) {
			StringRequestTask task = new StringRequestTask(this, urlWithParams, callback);
			tasks.put(urlWithParams, task.execute(new Void[0]));
		} else {
			if (callback != null)
				callback.onError("请检查网络是否连接且可用");
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] 请检查网络是否连接且可用");
		}
	}
}
