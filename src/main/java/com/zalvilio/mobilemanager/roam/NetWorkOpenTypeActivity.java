/*
 * Shows a remote web page inside an MWebView, with a button that closes the screen. onCreate sets
 * the layout and then calls initViews. initViews finds the web view and button, wires the button's
 * listener and size, and then calls setupWebView. setupWebView turns on JavaScript and zoom,
 * starts loading the page, and installs the clients so that links in the page stay in the view.
 */
package com.zalvilio.mobilemanager.roam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.v2.views.MWebView;

public class NetWorkOpenTypeActivity extends SuperActivity {

	private MWebView webView = null;
	private Button actionButton = null;

	/**
	 * Built when the object is created but attached to the button only once initViews runs.
	 */
	private final View.OnClickListener clickListener = new NetWorkOpenClickListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networktype_activity);
		
		// Must come after setContentView, because findViewById finds nothing before the layout is
		// set.
		initViews();

	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		webView = (MWebView)findViewById(R.id.bodycontent);
		actionButton = (Button)findViewById(R.id.returnBtn);
		
		actionButton.setOnClickListener(clickListener);
		// Width and height are 60 and 33 times the screen scale, so a scale of 2 gives 120 by 66.
		actionButton.setLayoutParams(MethodUtil.getLinearLay_1(60.0F * defineApp.getScreen_display().getScale(this), 33.0F * defineApp.getScreen_display().getScale(this), this, R.drawable.buttonshape));
		setupWebView();
	}

	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);// 远程页面, 不许访问文件数据
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl("http://carrier.example/ywbl/cabh_internationalRoamingInit.action");
		
		// 提供一个类来处理JS 不调用这个让JS效果不显示
		webView.setWebChromeClient(new NetWorkChromeClient(this));
		// 提供一个类来处理UI事件，例如处理连接url事件
		webView.setWebViewClient(new NetWorkWebViewClient(this));

	}

	/** 返回 */
	static class NetWorkOpenClickListener implements View.OnClickListener {
		private final NetWorkOpenTypeActivity activity;

		NetWorkOpenClickListener(NetWorkOpenTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closing the activity returns to the previous screen.
			activity.finish();
		}
	}

	/** 页面标题与进度无需处理, 交给默认的实现 */
	static class NetWorkChromeClient extends WebChromeClient {
		NetWorkChromeClient(NetWorkOpenTypeActivity activity) {
		}
	}

	/** 页面内的链接仍在本页打开 */
	static class NetWorkWebViewClient extends WebViewClient {
		NetWorkWebViewClient(NetWorkOpenTypeActivity activity) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true marks the link as handled, so it opens in
			// this view.
			view.loadUrl(url);
			return true;
		}
	}
}
