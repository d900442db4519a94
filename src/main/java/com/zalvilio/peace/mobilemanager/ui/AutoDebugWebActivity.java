/*
 * Web screen for self-service troubleshooting that opens a server page for one broadband or iTV
 * account. onCreate reads the net account and page kind from the intent and exits with a toast
 * when the account is empty. Otherwise it builds a signed URL from stored user info and loads it
 * in an MWebView. The page can call injs.runOnAndroidJavaScript, which posts to a handler that
 * rebuilds the URL with a fresh timestamp and signature and reloads it. Page start and finish feed
 * the monitoring calls when tags were passed.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.v2.util.DeviceInfo;
import com.v2.util.ToastUtil;
import com.v2.views.MWebView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

public class AutoDebugWebActivity extends SuperActivity {

	private String netAccount;
	private TextView backView = null;
	private TextView loadingView = null;
	MWebView webView = null;
	private String url = null;
	com.zalvilio.mobilemanager.util.PreferenceStore helper;
	UserInfo userInfo;
	/**
	 * Read with getInt, so a caller that puts no monitorTag or functionTag gets 0, and the
	 * monitoring hooks in PageWebViewClient are skipped.
	 */
	int monitorTag;
	int functionTag;
	String accoutType;

	/**
	 * Selects the URL builder; it stays "zzpz" when the intent's zzpz extra is empty.
	 */
	String accountKind = "zzpz";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("自助排障");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_history);
		netAccount = getIntent().getExtras().getString("netAccount");
		accoutType = getIntent().getExtras().getString("accoutType");
		monitorTag = getIntent().getExtras().getInt("monitorTag");
		functionTag = getIntent().getExtras().getInt("functionTag");

		String zzpz = getIntent().getExtras().getString("zzpz");
		if (!Utils.isEmpty(zzpz)) {
			accountKind = zzpz;
		}

		helper = new com.zalvilio.mobilemanager.util.PreferenceStore(this);
		userInfo = UserInfoLoader.load(helper);
		// 宽带账号为空时提示并退出
		if ("".equals(netAccount) || netAccount == null) {
			Toast.makeText(AutoDebugWebActivity.this,
					R.string.str_brandaccount_netinfo_toast,
					Toast.LENGTH_SHORT).show();

			finish();

			// The return is needed because finish does not stop onCreate; without it, the URL
			// would still be built and the WebView set up.
			return;
		}

		url = buildUrlByType();

		// 通过webview请求请求数据
		initWebView();

		// 设置主页控件
		View back = findViewById(R.id.top_back_text);

		back.setOnClickListener(new OnBackClickListener(this));

	}

	/**
	 * Only "iTV" picks the iTV builder; "zzpz" and any other kind fall back to the broadband
	 * builder.
	 */
	private String buildUrlByType() {
		if ("zzpz".equals(accountKind)) {

			return buildZzpzUrl();

		}
		if ("iTV".equals(accountKind)) {
			return buildItvUrl();
		}

		return buildZzpzUrl();
	}

	/**
	 * Builds the broadband page URL from freshly loaded user info, so every reload reflects the
	 * current stored login.
	 */
	private String buildZzpzUrl() {
		Context context = this;
		com.zalvilio.mobilemanager.util.PreferenceStore helper = new com.zalvilio.mobilemanager.util.PreferenceStore(
				context);
		// Requires stored user info, because the getters below are called without a null check.
		UserInfo userInfo = UserInfoLoader
				.load(helper);
		String token = userInfo.getToken();
		String passportCode = userInfo.getPassportCode();
		String account = userInfo.getAccount();
		String accountType = String.valueOf(userInfo.getLoginTypeTel());
		String areaCode = userInfo.getAreaCode();
		String phone = helper.getString(
				"account",
				new String[] { "" });
		String accessNumber = "";
		if (userInfo.getBrandList() != null
				&& userInfo.getBrandList().size() > 0) {
			List<BrandAccount> brandAccountList = userInfo.getBrandList();
			for (int i = 0; i < brandAccountList.size(); i++) {
				BrandAccount account2 = brandAccountList.get(i);

				// Takes the first brand account whose net account equals netAccount and whose
				// product spec id is "9"; with no match, accessNumber stays "". For example, with
				// entries (acc1, 881) and (acc1, 9) and netAccount acc1, the second entry's access
				// number is used.
				if (account2.getNetAccount().equals(netAccount)) {
					if (account2.getProdSpecId().equals("9")) {
						// 如果是宽带，prodSpecId = 9
						accessNumber = account2.getAccessNumber();
						break;
					}

				}
			}
		}
		// One millisecond timestamp feeds both the signature and the timestamp parameter, so the
		// two always match.
		String timestamp = System.currentTimeMillis() + "";
		String appId = "e10000";
		String verifySissn = "";
		try {
			verifySissn = RequestData.getVerifySign(phone,
					Long.valueOf(timestamp), "android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String origUrl = Constants.server("http://203.0.113.10") + "/agent/1/offertrouble/get_products_html.html?";

		StringBuilder url = new StringBuilder();

		// The lookup above matches product spec id "9", while this query sends prodSpec 3.
		url.append(origUrl).append("account=").append(account)
				.append("&accountType=").append(accountType)
				.append("&areaCode=").append(areaCode).append("&timestamp=")
				.append(timestamp).append("&phone=").append(phone)
				.append("&appId=").append(appId + "_1.0").append("&verifySign=")
				.append(verifySissn).append("&passportCode=")
				.append(passportCode).append("&token=").append(token)
				.append("&accessNumber=").append(accessNumber)
				.append("&netAccount=").append(netAccount).append("&uuid=")
				.append(DeviceInfo.getDeviceId(context)).append("&channel=")
				.append(Utils.getChannelValue(this)).append("&clientType=")
				.append("android").append("&prodSpec=")
				.append("3");

		ToastUtil.debug(url.toString());
		return url.toString();

	}

	/**
	 * Same as buildZzpzUrl except for the page path and the product spec: "881" both selects the
	 * brand account and is sent as the prodSpec parameter.
	 */
	private String buildItvUrl() {
		Context context = this;
		com.zalvilio.mobilemanager.util.PreferenceStore helper = new com.zalvilio.mobilemanager.util.PreferenceStore(
				context);
		UserInfo userInfo = UserInfoLoader
				.load(helper);
		String token = userInfo.getToken();
		String passportCode = userInfo.getPassportCode();
		String account = userInfo.getAccount();
		String accountType = String.valueOf(userInfo.getLoginTypeTel());
		String areaCode = userInfo.getAreaCode();
		String phone = helper.getString(
				"account",
				new String[] { "" });
		String accessNumber = "";
		String PROD_SPEC_TV = "881";

		if (userInfo.getBrandList() != null
				&& userInfo.getBrandList().size() > 0) {
			List<BrandAccount> brandAccountList = userInfo.getBrandList();
			for (int i = 0; i < brandAccountList.size(); i++) {
				BrandAccount account2 = brandAccountList.get(i);

				if (account2.getNetAccount().equals(netAccount)) {
					if (account2.getProdSpecId().equals(PROD_SPEC_TV)) {
						// 如果是ITV,prodSpecId = 881
						accessNumber = account2.getAccessNumber();
						break;
					}
				}
			}
		}
		String timestamp = System.currentTimeMillis() + "";
		String appId = "e10000";
		String verifySissn = "";
		try {
			verifySissn = RequestData.getVerifySign(phone,
					Long.valueOf(timestamp), "android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String origUrl = Constants.server("http://203.0.113.10") + "/agent/1/offertrouble/get_products_itv.html?";

		StringBuilder url = new StringBuilder();

		url.append(origUrl).append("account=").append(account)
				.append("&accountType=").append(accountType)
				.append("&areaCode=").append(areaCode).append("&timestamp=")
				.append(timestamp).append("&phone=").append(phone)
				.append("&appId=").append(appId + "_1.0").append("&verifySign=")
				.append(verifySissn).append("&passportCode=")
				.append(passportCode).append("&token=").append(token)
				.append("&accessNumber=").append(accessNumber)
				.append("&netAccount=").append(netAccount).append("&uuid=")
				.append(DeviceInfo.getDeviceId(context)).append("&channel=")
				.append(Utils.getChannelValue(this)).append("&clientType=")
				.append("android").append("&prodSpec=").append(PROD_SPEC_TV);
		ToastUtil.debug(url.toString());
		return url.toString();

	}

	/**
	 * 初始化Webview
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		backView = (TextView) findViewById(R.id.home_back);
		loadingView = (TextView) findViewById(R.id.loading);
		webView = (MWebView) findViewById(R.id.ap_web);

		// Exposes JsBridge to page scripts as injs; JavaScript is enabled a few lines below,
		// before loadUrl.
		webView.addJavascriptInterface(new JsBridge(), "injs");

		WebSettings webSetting = webView.getSettings();
		webView.setInitialScale(150);
		webView.requestFocus();
		// PageWebViewClient keeps link navigation inside this WebView and drives the loading label
		// and monitoring.
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webSetting.setJavaScriptEnabled(true); // 设置使用够执行JS脚本
		webView.loadUrl(url);
		// backView steps back through web history, while the separate top_back_text closes the
		// whole screen.
		backView.setOnClickListener(new OnWebBackClickListener(this));

	}

	/**
	 * 点击返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		webView.goBack();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks back through web history; only when none is left does it fall
		// through to the default handling.
		if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 网页通过injs.runOnAndroidJavaScript调用的接口，收到后重新加载页面
	 */
	class JsBridge {
		@JavascriptInterface
		public void runOnAndroidJavaScript(String obj) {
			Message message = handler.obtainMessage();
			message.obj = obj;
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread, and its messages run there.
	 */
	ActivityHandler handler = new ActivityHandler(this);

	private Handler mainHandler = new Handler();

	static class ActivityHandler extends Handler {

		/**
		 * The weak reference lets the activity be collected while messages are still queued;
		 * handleMessage then gets null and does nothing.
		 */
		WeakReference<AutoDebugWebActivity> activityRef;

		ActivityHandler(AutoDebugWebActivity activity) {

			activityRef = new WeakReference<AutoDebugWebActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			AutoDebugWebActivity activity = activityRef.get();

			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Rebuilding the URL gives a new timestamp and signature on each reload instead of
			// reusing the first URL.
			activity.webView.loadUrl(activity.buildUrlByType());

			super.handleMessage(msg);
		}

	}

	/**
	 * 避免在WEBVIEW中点击一个页面后想要返回上一个页面时跳到别的APP
	 * 
	 */
	class PageWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same view and true is returned, so the URL is never handed
			// to another app.
			view.loadUrl(url);
			return true;
		}

		/**
		 * 开始流程日志
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			ToastUtil.info("onPageStarted url=" + url);
			// Monitoring starts only when the intent carried a nonzero monitorTag.
			if (monitorTag != 0) {
				startMoni(monitorTag);
			}
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 提交日志(结束流程日志)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the loading label after a page finishes; nothing in this class shows it again
			// for later loads.
			loadingView.setVisibility(View.GONE);

			// Both tags must be nonzero; a monitorTag without a functionTag starts monitoring but
			// never records this entry.
			if (monitorTag != 0 && functionTag != 0) {
				addMoni(functionTag, monitorTag);
			}

		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Errors also hide the label, so it does not stay on screen after a failed load.
			loadingView.setVisibility(View.GONE);
		}
	}

	/** 返回: 关闭页面 */
	static class OnBackClickListener implements View.OnClickListener {
		final AutoDebugWebActivity activity;

		OnBackClickListener(AutoDebugWebActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 网页内返回上一页 */
	static class OnWebBackClickListener implements View.OnClickListener {
		final AutoDebugWebActivity activity;

		OnWebBackClickListener(AutoDebugWebActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.goBack(v);
		}
	}
}
