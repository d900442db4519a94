/*
 * Checks whether url answers a GET with status 200 and turns the outcome into the string "true" or
 * "false". checkConnection runs on the worker thread and calls listener.onError directly for each
 * failure. onPostExecute only passes on success.
 */
package com.meltara.measuresdk.http;

import android.os.AsyncTask;

import com.meltara.measuresdk.util.XmlDom;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.listener.NetStateListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class UrlCheckTask extends AsyncTask {
	private final NetStateListener listener;
	private final String url;

	/**
	 * requestHandler is accepted but not stored.
	 */
	UrlCheckTask(RequestHandler requestHandler, String url, NetStateListener callback) {
		this.url = url;
		this.listener = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.checkConnection();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;
		super.onPostExecute(response);
		// Only a "true" outcome is passed on as onResult(null); failures reach the listener
		// through onError from checkConnection.
		if (this.listener != null && "true".equals(response))
			this.listener.onResult((XmlDom) null);
	}

	private String checkConnection() {
		// Default "false" covers every failure path; only a 200 status replaces it.
		String result = "false";
		URL urlStr = null;

		try {
			urlStr = new URL(url);
		} catch (MalformedURLException e) {
			if (this.listener != null)
				this.listener.onError("MalformedURLException" + e.getMessage());
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] MalformedURLException-->" + e.getMessage());
		}
		// A malformed URL is logged and sent to the listener.
		if (urlStr == null)
			return result;

		HttpURLConnection urlCon = null;

		try {
			urlCon = (HttpURLConnection) urlStr.openConnection();
			urlCon.setReadTimeout(Config2.HTTP_TIMEOUT);
			urlCon.setConnectTimeout(Config2.HTTP_TIMEOUT);
			urlCon.setRequestMethod("GET");

			// The body is never read; the status code alone decides the result.
			int responseCode = urlCon.getResponseCode();
			if (responseCode == 200) {
				result = "true";
			} else {
				if (this.listener != null)
					this.listener.onError("网络服务异常，请稍后再试");
				// HttpURLConnection caches the status, so this second call does not send the
				// request again.
				Logger2.log(LogLevel.E, "RequestHandler", "[ajax] responseCode=" + urlCon.getResponseCode());
			}
		} catch (IOException e) {
			if (this.listener != null)
				this.listener.onError("IOException" + e.getMessage());
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] IOException-->" + e.getMessage());
		} finally {
			if (urlCon != null)
				urlCon.disconnect();
		}

		return result;
	}
}
