/*
 * Fetches the URL built by urlBuilder, reads the whole body into memory and decodes it as UTF-8 on
 * the worker thread. The listener then gets an XmlDom on the main thread, or onError if parsing
 * throws. Unlike StringRequestTask, every failure in downloadContent (bad URL, non-200 status,
 * IOException) is only logged and yields null, so the listener sees the same generic message for
 * all of them. Line breaks in the body are kept because raw bytes are copied.
 */
package com.meltara.measuresdk.http;

import android.os.AsyncTask;

import com.meltara.measuresdk.util.XmlDom;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.listener.NetStateListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.SAXException;

final class XmlRequestTask extends AsyncTask {
	private final NetStateListener listener;
	private final UrlBuilder urlBuilder;

	/**
	 * requestHandler is accepted but not stored.
	 */
	XmlRequestTask(RequestHandler requestHandler, UrlBuilder urlBuilder, NetStateListener callback) {
		this.urlBuilder = urlBuilder;
		this.listener = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.downloadContent();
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
				this.listener.onError("网络服务异常，请稍后再试");
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] result==null");
		}
	}

	private String downloadContent() {
		String result = null;
		URL urlStr = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream inStrem = null;
		try {
			// The URL is built again here when the task runs, apart from the call RequestHandler
			// used as the map key.
			urlStr = new URL(urlBuilder.buildUrl());

		} catch (MalformedURLException e) {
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

				byte[] array = null;

				inStrem = urlCon.getInputStream();
				array = new byte[Config2.BUFFER_SIZE];

				while (true) {
					int len = 0;
					// read returns the count filled into array, or -1 at end of stream, which ends
					// the loop.
					len = inStrem.read(array);
					if (len != -1) {
						baos.write(array, 0, len);
					} else {
						break;
					}
				}
				// Decoding the whole buffer at once keeps multi-byte UTF-8 characters intact even
				// when they were split across chunks.
				result = new String(baos.toByteArray(), "utf-8");

			} else {
				Logger2.log(LogLevel.E, "RequestHandler", "[ajax] responseCode=" + urlCon.getResponseCode());
			}
		} catch (IOException e) {
			Logger2.log(LogLevel.E, "RequestHandler", "[ajax] IOException-->" + e.getMessage());
		} finally {

			if (urlCon != null)
				urlCon.disconnect(); // 断开连接

			try {
				if (inStrem != null)
					inStrem.close();
				baos.close();
			} catch (IOException e) {
				// Close failures reach the listener from the worker thread, and onPostExecute may
				// then report as well.
				if (this.listener != null)
					this.listener.onError("IOException-->" + e.getMessage());
				Logger2.log(LogLevel.E, "RequestHandler", "[ajax] IOException-->" + e.getMessage());
			}
		}
		return result;
	}
}
