/*
 * Shows a web page in an MWebView, with its title, start page and reporting tags taken from the
 * launching Intent. onCreate sets up the WebView and loads either defUrl or the page chosen by
 * type, and refresh and an OK result for request code 1000 make the same choice again. The WebView
 * client posts page events to WebHandler, which shows or hides the progress bar, sets familyCtrl,
 * or opens login for any other code.
 */
package com.v2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.v2.views.MWebView;

import java.lang.ref.WeakReference;

@SuppressLint("InlinedApi")
public class V2_JZKZ_WebActivity extends SuperActivity {

	private LinearLayout rootLayout ;// 主LinearLayout布局容器
	/**
	 * Set in initWebView from the layout; onBackPressed and onDestroy use it with no null check.
	 */
	MWebView webView = null;

	private TextView titleView = null;
	String title = null;
	WebHandler handler = new WebHandler(this);

	/**
	 * True while the last page to start had family_ctrl2 in its URL; set on message 600 and reset
	 * to false at the end of onCreate.
	 */
	boolean familyCtrl;
	ProgressBar progressBar;

	private int type;
	private String defUrl;
	private boolean needParams;

	/**
	 * 监测上报标识
	 */
	int monitorTag, functionTag, fwlMonitor, fwlFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate. Missing ints read as 0 and needParams as false,
		// and a missing defUrl is null, which TextUtils.isEmpty treats like empty.
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");
		monitorTag = intent.getIntExtra("monitorTag", 0);
		functionTag = intent.getIntExtra("functionTag", 0);
		fwlMonitor = intent.getIntExtra("fwl_monitor", 0);
		fwlFunction = intent.getIntExtra("fwl_function", 0);
		defUrl = intent.getStringExtra("defUrl");
		needParams = intent.getBooleanExtra("needParams", false);
		type = intent.getIntExtra("type", 0);
		setTitle(title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_jzkz);
		rootLayout = (LinearLayout) findViewById(R.id.jzkz_LinearLayout);
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText(title);
		initWebView();
		// With no defUrl the page comes from type; otherwise defUrl is loaded with needParams.
		if (TextUtils.isEmpty(defUrl)) {
			loadUrl(webView, type);
		} else {
			loadURL(webView, defUrl, needParams);
		}
		findViewById(R.id.Radio1).setOnClickListener(new JzkzRadioClickListener(this));
		familyCtrl = false;
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (MWebView) findViewById(R.id.myWebView);
		webView.addJavascriptInterface(new JsBridge(), "injs");
		webView.getSettings().setJavaScriptEnabled(true);
		// type is already read here, so every type except 100 starts at 200 percent scale.
		if (type != 100) {
			webView.setInitialScale(200);
		}
		webView.requestFocus();
		webView.getSettings().setAllowFileAccess(true);
		// 加入缓存支持
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// 支持H5离线应用
		String appCacheDir = this.getFilesDir().getAbsolutePath() + "webCache";
		webView.getSettings().setAppCachePath(appCacheDir);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setWebViewClient(new JzkzWebViewClient(this));
		webView.setWebChromeClient(new JzkzWebChromeClient(this));
		findViewById(R.id.titleback).setOnClickListener(new JzkzTitleBackListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			if (TextUtils.isEmpty(defUrl)) {
				loadUrl(webView, type);
			} else {
				loadURL(webView, defUrl, needParams);
			}
		}
	}

	/**
	 * Holds the activity weakly, so messages that arrive after it is gone or finishing are
	 * dropped.
	 */
	static class WebHandler extends Handler {

		WeakReference<V2_JZKZ_WebActivity> activityRef;

		WebHandler(V2_JZKZ_WebActivity activity) {
			activityRef = new WeakReference<V2_JZKZ_WebActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			V2_JZKZ_WebActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// 600 means a page started and 601 that it finished; any other code, such as the 700
			// sent for the login link, opens login.
			switch (msg.what) {
			case 600:
				String url = (String) msg.obj;
				// A started URL containing family_ctrl2 sets familyCtrl true, and the next started
				// URL without it sets it back to false.
				activity.familyCtrl = url.indexOf("family_ctrl2") != -1;
				activity.progressBar.setVisibility(View.VISIBLE);
				break;
			case 601:
				activity.progressBar.setVisibility(View.INVISIBLE);
				break;
			default:
				activity.toLoginActivity();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		rootLayout.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

    class JsBridge {
    }

    @Override
    public void finish(){
        // Reports only when both fwl extras were given and are non-zero.
        if(fwlFunction != 0 && fwlMonitor != 0){
            addMoni(fwlFunction, fwlMonitor);
        }
        super.finish();
    }

	/** 页面内的链接留在本页; 登录页改为打开登录界面 */
	static class JzkzWebViewClient extends WebViewClient {
		final V2_JZKZ_WebActivity activity;

		JzkzWebViewClient(V2_JZKZ_WebActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link containing the login page marker is not loaded, and message 700 reaches the
			// handler's default branch. Any other link loads in this WebView, and true keeps it
			// from opening elsewhere.
			if (url.contains("b/user_login.html&rd")) {
				activity.handler.sendMessage(activity.handler.obtainMessage(700, url));
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.handler.sendMessage(activity.handler.obtainMessage(600, url));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.handler.sendMessage(activity.handler.obtainMessage(601, url));
		}
	}

	/** 加载进度 */
	static class JzkzWebChromeClient extends WebChromeClient {
		final V2_JZKZ_WebActivity activity;

		JzkzWebChromeClient(V2_JZKZ_WebActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			activity.progressBar.setProgress(newProgress);
			// At 100 the bar goes GONE, while message 601 makes it INVISIBLE; whichever runs last
			// decides whether it keeps its space.
			activity.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
		}
	}

	static class JzkzTitleBackListener implements View.OnClickListener {
		final V2_JZKZ_WebActivity activity;

		JzkzTitleBackListener(V2_JZKZ_WebActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 刷新页面 */
	static class JzkzRadioClickListener implements View.OnClickListener {
		final V2_JZKZ_WebActivity activity;

		JzkzRadioClickListener(V2_JZKZ_WebActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Refresh reloads the start page, not the page now shown.
			if (TextUtils.isEmpty(activity.defUrl)) {
				activity.loadUrl(activity.webView, activity.type);
			} else {
				activity.loadURL(activity.webView, activity.defUrl, activity.needParams);
			}
		}
	}
}
