/*
 * Shows a web page of common problems inside the activity, built from the result of
 * Constants.server plus a fixed path. The WebView keeps every clicked link in its own history, so
 * the hardware back key and goBack step back through pages. Only when no history is left does the
 * back key fall through to the default handling, while the back text always closes the page at
 * once.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.Constants;
import com.v2.views.MWebView;

public class CommonproblemActivity extends SuperActivity{
	
	MWebView webView;
	
	private TextView  backText=null;
	
	private String pageUrl=Constants.server("http://203.0.113.54:99") + "/agent/1/common/allcommon.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires a window feature to be requested before setContentView,
		// so this call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.commonproblem_activity);
		webView=(MWebView) findViewById(R.id.common_webview);
		
		backText=(TextView) findViewById(R.id.back);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.setWebViewClient(new UrlWebViewClient());
		webView.loadUrl(pageUrl);
		
		backText.setOnClickListener(new CommonproblemBackListener(this));
	}
	
	public void goBack(View v){
		webView.goBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the WebView has no earlier page, the key goes to super, which closes the activity.
		if(webView.canGoBack() && keyCode==KeyEvent.KEYCODE_BACK){
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 在当前WebView内打开点击的链接
	 */
	class UrlWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/** 返回: 关闭页面 */
	static class CommonproblemBackListener implements View.OnClickListener {
		final CommonproblemActivity activity;

		CommonproblemBackListener(CommonproblemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
