/*
 * Shows a web page chosen through loadUrl from the intent's type extra, in a WebView with
 * JavaScript, DOM storage, database and app cache enabled. The WebViewClient, the chrome client
 * and the JavaScript bridge report events to one weakly referenced Handler. That Handler shows or
 * hides the progress bar, records whether the URL contains family_ctrl2, or opens login. An OK
 * result for request 1000 reloads the page, and Back walks web history before leaving.
 */
package com.v2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.v2.fragment.help.MenuViewFactory;
import com.v2.views.MWebView;

import java.lang.ref.WeakReference;
import java.util.Locale;

@SuppressLint("InlinedApi")
public class V2_WebActivity extends SuperActivity{

	/**
	 * Exposed to page scripts as injs. It only posts message what 1, which the handler treats like
	 * any code other than 600 or 601, so every call opens login whatever the string is.
	 */
	class JsBridge {
		@JavascriptInterface
		public void runOnAndroidJavaScript(final String str) {
			Message msg = handler.obtainMessage();
			msg.obj = str;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		progressBar=(ProgressBar) this.findViewById(R.id.my_progressBar);
		webView = (MWebView) findViewById(R.id.webView_root);
		webView.addJavascriptInterface(new JsBridge(), "injs");
		webView.getSettings().setJavaScriptEnabled(true);

		// Type 100 keeps the WebView's default zoom, and every other type starts at 200 percent.
		if (type != 100) {
			webView.setInitialScale(200);
		}
		webView.requestFocus();// 获取焦点
		webView.getSettings().setAllowFileAccess(true);// 允许访问文件
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The files path is joined to webCache with no separator, so a files dir ending in /files
		// gives a path ending in /fileswebCache.
		String dir = this.getFilesDir().getAbsolutePath() + "webCache";
		webView.getSettings().setAppCachePath(dir);
		webView.getSettings().setAppCacheEnabled(true);

		/**
		 * 设置Web视图
		 */
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs containing the login marker are not loaded; they go to the handler as what
				// 700, which reaches the login branch. Returning true in both branches keeps every
				// navigation inside this WebView.
				if (url.contains("b/user_login.html&rd")) {
					handler.sendMessage(handler.obtainMessage(700, url));
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				V2_WebActivity.this.progressBar.setVisibility(ProgressBar.VISIBLE);
				// Start and finish messages are sent only when the connected SSID contains acl in
				// any letter case; otherwise onProgressChanged alone drives the bar.
				if (net.getWifiName().toLowerCase(Locale.US).contains("acl")) {
					handler.sendMessage(handler.obtainMessage(600, url));
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (net.getWifiName().toLowerCase(Locale.US).contains("acl")) {
					handler.sendMessage(handler.obtainMessage(601, url));
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				V2_WebActivity.this.progressBar.setProgress(newProgress);
				// At 100 the bar hides, and any lower value, for example 40, sets progress 40 and
				// shows it again.
				if (newProgress == 100) {
					V2_WebActivity.this.progressBar.setVisibility(ProgressBar.GONE);
				} else {
					V2_WebActivity.this.progressBar.setVisibility(ProgressBar.VISIBLE);
				}
			}
		});
		findViewById(R.id.btn_refresh).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						V2_WebActivity.this.loadUrl(webView,type);
					}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 with RESULT_OK reloads; a cancelled result keeps the current
		// page.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			loadUrl(webView,type);
		}
	}

	/**
	 * Static with a WeakReference, so messages still queued do not keep a destroyed activity
	 * alive; messages arriving while it is finishing are dropped.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<V2_WebActivity> activityRef;
		ActivityHandler(V2_WebActivity activity) {
			activityRef = new WeakReference<V2_WebActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			V2_WebActivity activity = activityRef.get();
			if (activity != null) {
				if (!activity.isFinishing()) {
					if (msg.what == 600) {
						String url = (String) msg.obj;
							// The flag is true when the starting URL contains family_ctrl2, and
							// onCreate resets it to false.
							activity.familyCtrl = url.indexOf("family_ctrl2") != -1;	
						activity.progressBar.setVisibility(ProgressBar.VISIBLE);
					} else if (msg.what == 601) {
						activity.progressBar.setVisibility(ProgressBar.INVISIBLE);
					} else {
						activity.toLoginActivity();
					}
					super.handleMessage(msg);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate. Missing ints default to 0 and a missing title is
		// null.
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");
		monitorTag = intent.getIntExtra("monitorTag", 0);
		functionTag = intent.getIntExtra("functionTag", 0);
		fwlMonitor = intent.getIntExtra("fwl_monitor", 0);
		fwlFunction = intent.getIntExtra("fwl_function", 0);
		type = intent.getIntExtra("type", 0);
		this.setTitle(title);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v2_webview);
		container = (LinearLayout) findViewById(R.id.root_layout);
	
		titleView=(TextView) this.findViewById(R.id.code_update_title);
		titleView.setText(title);
		initWebView();
		loadUrl(webView,type);
		this.findViewById(R.id.head_view_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				V2_WebActivity.this.finish();
			}
		});
		familyCtrl=false;
	}

	ActivityHandler handler=  new ActivityHandler(this);
	MWebView webView = null;
	private int type;
	private TextView titleView;
	/** 标题*/
	String title = null;
	boolean familyCtrl;
	private LinearLayout container;
	ProgressBar progressBar;
	int monitorTag;
	int functionTag;
	@Override
	protected void onDestroy() {
		// The WebView is taken out of its container and emptied before destroy(), so it is no
		// longer in the view hierarchy when torn down.
		container.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

	int fwlMonitor;
	int fwlFunction=0;
	@Override
	public void finish() {
		// The return button also ends here. addMoni runs only when both extras were nonzero, so
		// the default 0 records nothing.
		if(this.fwlFunction!=0){
			if(this.fwlMonitor!=0){
					this.addMoni(fwlFunction, fwlMonitor);
			}
		}
		super.finish();
	}


	final WifiName net = new WifiName();

	/** 当前连接的 WiFi 名称, 没有时为空 */
	class WifiName {
		/**
		 * A missing WifiManager or a null formatted SSID becomes an empty string, so callers can
		 * lowercase the result without a null check.
		 */
		String getWifiName() {
			WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
			String ssid = wifi == null ? null : MenuViewFactory.formatSsid(wifi.getConnectionInfo().getSSID());
			return ssid == null ? "" : ssid;
		}
	}
}
