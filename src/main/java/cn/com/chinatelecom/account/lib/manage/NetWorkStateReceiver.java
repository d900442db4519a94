/*
 * This receiver reacts to broadcasts by telling the login page in a WebView whether automatic
 * login is possible. onReceive posts true when the intent shows a connected mobile network, and
 * otherwise posts false when g.b(context) is false. Either case needs a non-empty network type
 * from g.g(context); if neither holds, nothing is sent. The posted task runs on the main thread,
 * builds a two-key JSON object and calls a JavaScript callback chosen by the page's current URL.
 * The WebView and Activity are held weakly, and the page is called only while both are alive.
 */
package cn.com.chinatelecom.account.lib.manage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.chinatelecom.account.lib.utils.g;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkStateReceiver extends BroadcastReceiver   {
	/**
	 * This field is public and can be reassigned from outside. While it is null, onReceive posts
	 * nothing.
	 */
	public  WeakReference<WebView> webViewRef = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private WeakReference<Activity> activityRef;

	public NetWorkStateReceiver(WebView webview, Activity activity){
		webViewRef = new WeakReference<WebView>(webview);
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * 判断当前的网络连接状态是否为移动网络
	 */
	public boolean isMobileConnected(Intent intent) {
		// The result is true only when the extras hold an EXTRA_NETWORK_INFO whose state name is
		// CONNECTED and whose type is TYPE_MOBILE. A null intent, a missing bundle, info or state,
		// or any exception all give false.
		if (intent == null)
			return false;
		if (intent != null) {
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// If another type is stored under this key, the cast throws, and the catch
					// below turns that into false.
					NetworkInfo networkInfo = (NetworkInfo) bundle
							.get(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (networkInfo == null)
						return false;
					if (networkInfo.getState() == null)
						return false;
					// Only the CONNECTED name passes; CONNECTING, DISCONNECTED and every other
					// state give false.
					String state = networkInfo.getState().name();
					if (!TextUtils.isEmpty(state) && "CONNECTED".equals(state) && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(handler == null){
			handler = new Handler(Looper.getMainLooper());
		}
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			if (handler != null && context != null) {
				// The network type is read once here and handed to the task, so the page sees the
				// value from broadcast time. Both SDK branches run these same checks.
				final String networkType = g.g(context);
				// When the mobile case holds, only this task is posted, with true, and the else
				// branch is skipped.
				if (isMobileConnected(intent) && webViewRef != null && activityRef != null
						&& !TextUtils.isEmpty(networkType)) {
					handler.post(new NetworkStateRunnable(
							webViewRef,activityRef,true,networkType));
				} else if(webViewRef != null && activityRef != null
						&& !g.b(context) && !TextUtils.isEmpty(networkType)){
					// This runs when the intent does not show a connected mobile network, and only
					// if g.b(context) is false.
					handler.post(new NetworkStateRunnable(
							webViewRef,activityRef,false,networkType));
				}
			}
		}else{
			if (handler != null && context != null) {
				final String networkType = g.g(context);
				if (isMobileConnected(intent) && webViewRef != null && activityRef != null
						&& !TextUtils.isEmpty(networkType)) {
					handler.post(new NetworkStateRunnable(
							webViewRef,activityRef,true,networkType));
				} else if(webViewRef != null && activityRef != null
						&& !g.b(context) && !TextUtils.isEmpty(networkType)){
					handler.post(new NetworkStateRunnable(
							webViewRef,activityRef,false,networkType));
				}
			}
		}
	}

	/**
	 * This constructor leaves both weak references null, so an instance built this way never posts
	 * a task from onReceive.
	 */
	public NetWorkStateReceiver() {
	}

	private final static class NetworkStateRunnable implements
			Runnable {
		private final WeakReference<WebView> webViewRef;
		private final WeakReference<Activity> activityRef;
		boolean canAutoLogin = true;
		private String networkType;

		public NetworkStateRunnable(
				WeakReference<WebView> webViewRef,WeakReference<Activity> activityRef, boolean canAutoLogin, String networkType) {
			this.webViewRef = webViewRef;
			this.canAutoLogin = canAutoLogin;
			this.networkType = networkType;
			this.activityRef = activityRef;
		}

		@Override
		public void run() {
			if (webViewRef != null && activityRef != null) {

				JSONObject jsonObject = new JSONObject();
				try {
					// The object holds NetworkType and canAutoLogin. A JSONException leaves only
					// the keys put before it.
					jsonObject.put("NetworkType", networkType);
					jsonObject.put("canAutoLogin", canAutoLogin);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					WebView webview = webViewRef.get();
					final Activity activity = activityRef.get();
					if(webview != null && activity != null) {
						// The URL is read when the task runs, so the callback follows whatever
						// page is loaded at that moment.
						String url = webview.getUrl();
						if (!TextUtils.isEmpty(url)) {
							// A URL ending in /sms_login.html matches only this check, because the
							// next one needs a slash directly before login.html. A URL with
							// neither path gets no call.
							if (url.contains("/sms_login.html") &&  webview != null) {
								webview.loadUrl("javascript:sms_login.callBackNetWorkStatus('" + jsonObject.toString() + "')");
							}
							if (url.contains("/login.html") &&  webview != null) {
								webview.loadUrl("javascript:commLogin.callBackNetWorkStatus('" + jsonObject.toString() + "')");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
