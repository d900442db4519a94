/* Stand-in for the DCloud H5+ runtime (io.dcloud): hands a plug-in's answer back to the page by
 * evaluating the callback in the calling web view. */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSUtil {
	public static final int OK = 1;
	public static final int ERROR = 9;

	private JSUtil() {
	}

	public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
		callback(webview, callbackId, JSONObject.quote(message == null ? "" : message), status, keepCallback);
	}

	public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
		callback(webview, callbackId, String.valueOf(message), status, keepCallback);
	}

	public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
		callback(webview, callbackId, String.valueOf(message), status, keepCallback);
	}

	private static void callback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
		webview.evalJS("window.plus&&plus.bridge.callbackFromNative(" + JSONObject.quote(callbackId) + ",{status:" + status
				+ ",message:" + message + ",keepCallback:" + keepCallback + "});");
	}
}
