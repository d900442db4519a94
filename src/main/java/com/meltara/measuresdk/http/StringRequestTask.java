/*
 * Fetches url with a GET and hands the body, parsed as XML, to the listener. requestText runs on
 * the worker thread and returns the trimmed text or null. onPostExecute then runs on the main
 * thread and either wraps the text in an XmlDom for onResult, or calls onError with errorMessage
 * or a default message. errorMessage is volatile because it is written on one thread and read on
 * the other.
 */
package com.meltara.measuresdk.http;

import android.os.AsyncTask;

import com.meltara.measuresdk.util.XmlDom;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.listener.NetStateListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.SAXException;

final class StringRequestTask extends AsyncTask {
	private final NetStateListener listener;
	private final String url;
	private volatile String errorMessage;

	/**
	 * requestHandler is accepted but not stored.
	 */
	StringRequestTask(RequestHandler requestHandler, String url, NetStateListener callback) {
		this.url = url;
		this.listener = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.requestText();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;

		if (response != null) {
			if (this.listener != null) {
				try {
					this.listener.onResult(new XmlDom(response));
				} catch (SAXException e) {
					this.listener.onError("[ajax]SAXException-->" + e.getMessage());
				}
			}
		} else {
			if (this.listener != null)
				this.listener.onError(this.errorMessage != null ? this.errorMessage : "网络服务异常，请稍后再试");
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] result==null");
		}
	}

	private String requestText() {
		String result = null;
		URL urlStr = null;
		InputStreamReader isReader = null;
		BufferedReader breader = null;
		StringBuffer strBuffer = new StringBuffer();
		try {
			urlStr = new URL(url);
		} catch (MalformedURLException e) {
			// Errors found in requestText are kept in errorMessage. Because null is then returned,
			// onPostExecute reports them to the listener on the main thread.
			this.errorMessage = "MalformedURLException-->" + e.getMessage();
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] MalformedURLException-->" + e.getMessage());
		}
		if (urlStr == null)
			return null;

		HttpURLConnection urlCon = null; // 连接对象

		try {
			urlCon = (HttpURLConnection) urlStr.openConnection();
			urlCon.setReadTimeout(Config2.HTTP_TIMEOUT);
			urlCon.setConnectTimeout(Config2.HTTP_TIMEOUT);
			urlCon.setRequestMethod("GET");

			int responseCode = urlCon.getResponseCode();
			// 请求成功
			if (responseCode == 200) {

				// No charset is given, so the body is decoded with the platform default charset.
				isReader = new InputStreamReader(urlCon.getInputStream());
				breader = new BufferedReader(isReader);
				String inputLine;
				// readLine drops line endings, so the lines are joined with nothing between them:
				// "<a>\n<b/>\n</a>" becomes "<a><b/></a>".
				while ((inputLine = breader.readLine()) != null) {
					strBuffer.append(inputLine);
				}

				result = strBuffer.toString().trim();
			} else {
				// A non-200 status gets only the generic message; the code itself goes to the log
				// alone.
				this.errorMessage = "网络服务异常，请稍后再试";
				Logger2.log(LogLevel.E, "RequestHandler", "[ajax] responseCode=" + urlCon.getResponseCode());
			}

		} catch (IOException e) {
			// The prefix has no separator, unlike the log line below.
			this.errorMessage = "IOException" + e.getMessage();
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] IOException-->" + e.getMessage());
		} finally {
			if (urlCon != null)
				urlCon.disconnect(); // 断开连接
			try {
				if (breader != null) {
					breader.close();
				}
				if (isReader != null) {
					isReader.close();
				}
			} catch (IOException e) {
				// A failure while closing calls the listener right here on the worker thread,
				// before onPostExecute runs.
				if (this.listener != null)
					this.listener.onError("IOException-->" + e.getMessage());
				Logger2.log(LogLevel.E, "RequestHandler", "[ajax] IOException-->" + e.getMessage());
			}
		}

		return result;
	}

}
