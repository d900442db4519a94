/*
 * Shows a help page in an embedded web view, with a return button and a back key that walks web
 * history before leaving. onCreate sets the layout and finds the views. onStart configures the web
 * view and loads the page every time the activity becomes visible. onKeyDown gives the back key to
 * the web view while it has pages to go back to.
 */
package com.zalvilio.mobilemanager.roam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.v2.views.MWebView;

public class RoamHelper extends SuperActivity {

	private Button backButton;
	private MWebView webView;
	/**
	 * Built at field initialisation; it only stores the activity, so it is safe to create before
	 * the views exist.
	 */
	private final View.OnClickListener clickListener = new RoamHelperClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_helper);

		initViews();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Doing this in onStart rather than onCreate means each return to the screen reapplies the
		// settings and reloads the help page from its start.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Sets the page's starting zoom to 100 percent, independent of the later pinch-zoom
		// settings.
		webView.setInitialScale(100);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		
		// The address is the result of Constants.server for the given argument, with the help page
		// path appended.
		webView.loadUrl(Constants.server("http://203.0.113.1") + "/srmc/roaming/helper.html");
		// 提供一个类来处理JS 不调用这个让JS效果不显示
		webView.setWebChromeClient(new RoamHelperChromeClient(this));
		// 提供一个类来处理UI事件，例如处理连接url事件
		webView.setWebViewClient(new RoamHelperWebViewClient(this));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		backButton = (Button) findViewById(R.id.returnBtn);
		
		webView = (MWebView) findViewById(R.id.helperwebview);
		
		backButton.setOnClickListener(clickListener);
		backButton.setLayoutParams(MethodUtil.getLinearLay_1(60.0F * defineApp.getScreen_display().getScale(this), 33.0F * defineApp.getScreen_display().getScale(this), this, R.drawable.buttonshape));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Example: after following two links, two back presses step back to the start page, and
		// the third press falls through to the superclass.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			handled = true;
		}
		// Any other key, or back with no web history, always reaches the superclass because
		// handled stays false.
		return handled || super.onKeyDown(keyCode, event);
	}

	/** 返回 */
	static class RoamHelperClickListener implements View.OnClickListener {
		private final RoamHelper activity;

		RoamHelperClickListener(RoamHelper activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 页面标题与进度无需处理, 交给默认的实现 */
	static class RoamHelperChromeClient extends WebChromeClient {
		RoamHelperChromeClient(RoamHelper activity) {
		}
	}

	/** 页面内的链接仍在本页打开 */
	static class RoamHelperWebViewClient extends WebViewClient {
		RoamHelperWebViewClient(RoamHelper activity) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link here and returns true, so every followed link stays in this web view
			// and adds to the history that onKeyDown walks.
			view.loadUrl(url);
			return true;
		}
	}
}
