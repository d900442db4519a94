/*
 * Hosts a web page in an MWebView, picking the page from the launching intent: the url extra when
 * type is 119, otherwise a URL or defUrl extra, otherwise a page chosen by type. Page start and
 * finish events and calls from page script all pass through ScheduleHandler on the main thread.
 * Messages 600 and 601 toggle the progress bar, while strings from the injs bridge start a phone
 * call, the login flow or AutoDebugActivity. The back key walks the web history except on titles
 * in backlessTitles, and finish reports the fwl extras through addMoni when both are set.
 */
package com.zalvilio.mobilemanager.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.ActivityNavigator;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugActivity;
import com.umeng.analytics.MobclickAgent;
import com.v2.util.LoginHelper;
import com.v2.util.ToastUtil;
import com.v2.views.MWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class Schedule extends SuperActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Chooses how the page loads: 119 takes the url extra, 100 keeps the default zoom, and other
	 * values go to loadUrl along with the type.
	 */
	private int type;
	ProgressBar progressBar;
	int monitorTag;
	int functionTag;
	/**
	 * Both fwl values must be non-zero for finish to pass them to addMoni.
	 */
	int fwlFunction;
	int fwlMonitor;

	private String defUrl;
	private boolean needParams;

	/**
	 * Request code used when asking for the CALL_PHONE permission.
	 */
	final int permissionRequestCode = 3;
	MWebView webView = null;
	TextView titleView = null;
	String title = null;
	boolean showTitle = false;
	/**
	 * Created while the activity is being constructed, so it posts to the main looper; page
	 * callbacks and the JavaScript bridge rely on that to touch views.
	 */
	ScheduleHandler handler = new ScheduleHandler(this);
	private ArrayList<String> titles;
	private View contentView;
	private RelativeLayout webContainer;
	/**
	 * Titles on which the back key closes the screen even when the web view could go back; matched
	 * against the TITLE extra.
	 */
	ArrayList<String> backlessTitles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent extras are read, and setTitle is called, before super.onCreate.
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");
		showTitle = intent.getBooleanExtra("showTheTitle", false);
		MobclickAgent.onPageStart(title);
		type = intent.getIntExtra("type", 0);
		monitorTag = intent.getIntExtra("monitorTag", 0);
		functionTag = intent.getIntExtra("functionTag", 0);
		fwlFunction = intent.getIntExtra("fwl_function", 0);
		fwlMonitor = intent.getIntExtra("fwl_monitor", 0);

		// A URL extra wins over defUrl; if neither is present the value is null, and onCreate then
		// loads by type instead.
		defUrl = intent.getStringExtra(intent.hasExtra("URL") ? "URL" : "defUrl");
		needParams = intent.getBooleanExtra("needParams", false);
		setTitle(title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_framelayout);
		contentView = findViewById(R.id.layout_main);
		webContainer = (RelativeLayout) findViewById(R.id.layout_webview_container);
		titleView = (TextView) findViewById(R.id.lable_title);
		titleView.setText(title);
		initWebView();
		initTitles();
		// A type 119 launch without a url extra closes at once; the return keeps the rest of
		// onCreate, including the H5 back button listener, from running.
		if (type == 119) {
			String url = intent.getStringExtra("url");
			if (url == null) {
				finish();
				return;
			}
			loadUrl(webView, url);
		} else {
			if (TextUtils.isEmpty(defUrl)) {
				loadUrl(webView, type);
			} else {
				loadURL(webView, defUrl, needParams);
			}
		}

		// Loads the app's H5 home address in the same web view, so it adds to the history instead
		// of leaving the screen.
		findViewById(R.id.btH5Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(Constants.APP_H5_ADDRESS);
			}
		});
	}

	private void initTitles() {
		titles = new ArrayList<String>();
		titles.add("装移机进度查询");
		titles.add("修障进度查询");
		titles.add("上不了网");
		titles.add("路由设置指南");
		titles.add("宽带上网问题");
		titles.add("新用户送优惠");
		titles.add("密码服务");
		titles.add("服务评价");
		titles.add("家长控制");
		titles.add("我的账号");
		titles.add("产品列表");
		titles.add("下载提速");
		titles.add("上传提速");
		titles.add("优惠活动");
		
		titles.add("订购服务列表");
		titles.add("历史订购记录查询");

		titles.add("空中卫士");
		titles.add("iTV自助排障");

		// Pages where the back key closes the activity instead of going back in the web view
		backlessTitles = new ArrayList<String>();
		backlessTitles.add("装移机进度查询");
		backlessTitles.add("优惠活动");
		backlessTitles.add("家长控制");
	}

	/**
	 * Exact, case-sensitive scan of titles; a null title gives false.
	 */
	final boolean containsTitle(String title) {
		for (String str : titles) {
			if (str.equals(title)) {
				return true;
			}
		}
		return false;
	}

	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.loadin_btn);
		webView = (MWebView) findViewById(R.id.nave_webview);
		// Page script calls injs.runOnAndroidJavaScript, which routes its string through the
		// handler.
		webView.addJavascriptInterface(new JsBridge(), "injs");
		webView.getSettings().setJavaScriptEnabled(true);
		// Type 100 keeps the WebView default scale; every other type starts at 200 percent.
		if (type != 100) {
			webView.setInitialScale(200);// 缩放比
		}
		webView.requestFocus();
		webView.getSettings().setAllowFileAccess(true);// 允许File域
		webView.getSettings().setCacheMode(
				android.webkit.WebSettings.LOAD_DEFAULT);// 是否使用缓存机制-->
															// LOAD_DEFAULT
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + "webCache";
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAppCacheEnabled(true);// 应用缓存
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// Page start posts 600 and page finish posts 601, which the handler turns into showing and
		// hiding the progress bar.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.sendEmptyMessage(601);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				handler.sendEmptyMessage(600);
				super.onPageStarted(view, url, favicon);
			}
		});

		// Shows script alerts in a non-cancelable dialog and confirms the result immediately, so
		// the page goes on without waiting for the OK tap; returning true suppresses the WebView's
		// own alert.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView webView, String str, String str2,
					JsResult jsResult) {
				new AlertDialog.Builder(Schedule.this).setMessage(str2)
						.setPositiveButton("确定", new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
							}
						}).setCancelable(false).show();
				jsResult.confirm();
				return true;
			}
		});
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	
	/**
	 * True only when a stored user has a current brand item whose band account is non-null and
	 * non-empty.
	 */
	public boolean hasBrandAccount() {
		boolean hasAccount = false;

		// 拿到brandAccount
		PreferenceStore preferenceStore = getSPU();

		UserInfo user = UserInfoLoader.load(preferenceStore);
		if (user != null) {
			BrandAccountItem currentBrandAccountItem = user.getCurrentBrandAccountItem(preferenceStore, user);
			if (currentBrandAccountItem != null && currentBrandAccountItem.getBandAccount() != null && currentBrandAccountItem.getBandAccount().equals("") == false) {
				hasAccount = true;
			}
		}

		return hasAccount;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed screen reachable; messages
	 * that arrive after it is gone or finishing are dropped.
	 */
	static class ScheduleHandler extends Handler {
		WeakReference<Schedule> activityRef;

		ScheduleHandler(Schedule activity) {
			activityRef = new WeakReference<Schedule>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Schedule activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				if (msg.what == 600) {
					activity.progressBar.setVisibility(View.VISIBLE);
				} else if (msg.what == 601) {
					activity.progressBar.setVisibility(View.INVISIBLE);
				} else if (msg.obj instanceof String) {
					String dialNum = msg.obj.toString();
					// Quote characters are removed before matching; a value containing tel: is
					// passed whole to callPhone, which parses it as the call URI.
					dialNum = dialNum.replace("\"", "");
					if (dialNum.contains("tel:")) {
						activity.callPhone(dialNum);
					} else {
						// A value containing yjpz opens AutoDebugActivity when a band account
						// exists and starts the login flow otherwise; any other string, and any
						// message whose what is neither 600 nor 601, opens the login activity.
						if (dialNum.contains("yjpz")) {
							if (activity.hasBrandAccount() == false) {
								LoginHelper.startLogin(activity);
								return;
							} else {
								ActivityNavigator.startActivity(activity, AutoDebugActivity.class);
							}
						}else {
							activity.toLoginActivity();
						}
						
					}

				}else {

					activity.toLoginActivity();
					
				}
				super.handleMessage(msg);
			}

		}
	}

	/**
	 * JavaScript interface methods are called on a WebView background thread, so the string is
	 * handed to the handler with what 1 instead of touching the UI here.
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

	/**
	 * Dials straight away when CALL_PHONE is granted. Otherwise it requests the permission, first
	 * showing an indefinite snackbar whose action sends the request when the system says a
	 * rationale should be shown.
	 */
	private void callPhone(final String phoneNumer) {

		int checkSelfPermission = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE);

		if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {

			boolean shouldShowRequestPermissionRationale = ActivityCompat
					.shouldShowRequestPermissionRationale(this,
							Manifest.permission.CALL_PHONE);

			if (shouldShowRequestPermissionRationale) {
				Snackbar
						.make(contentView, "直接拨打电话需要拨打电话权限",
								Snackbar.LENGTH_INDEFINITE)
						.setAction(
								"确认",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ActivityCompat.requestPermissions(Schedule.this, new String[] { Manifest.permission.CALL_PHONE }, permissionRequestCode);
									}
								}).show();
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE },
						permissionRequestCode);
			}

		} else {
			dial(phoneNumer);
		}

	}

	private void dial(final String phoneNumer) {
		// The string already carries the tel: scheme, so it is parsed directly as the URI; the
		// intent is wrapped in a chooser titled 选择打开方式.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumer));

		startActivity(Intent.createChooser(intent, "选择打开方式"));
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults) {
		if (requestCode == permissionRequestCode && grantResults.length == 1) {

			int i = grantResults[0];

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with request code 1000 and RESULT_OK reloads the page the same way as a non-119
		// launch in onCreate.
		if (requestCode == 1000
				&& resultCode == Activity.RESULT_OK) {
			if (TextUtils.isEmpty(defUrl)) {
				loadUrl(webView, type);
			} else {
				loadURL(webView, defUrl, needParams);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With web history, the back key steps back one page unless the title is in
		// backlessTitles; without history the normal back handling closes the screen.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			
			if ( backlessTitles.contains(title)) {
				return super.onKeyDown(keyCode, event);
			} else {
				webView.goBack();
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		ToastUtil.log("Schedule onDestroy ");
		// Teardown order: clear cache and history, detach the view from webContainer and empty it,
		// then destroy it before the activity itself is destroyed.
		webView.clearCache(true);
		webView.clearHistory();
		webContainer.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every close path (back button, back key or a failed 119 launch) passes through here, so
		// the fwl pair is reported whenever both values are non-zero.
		if (fwlFunction != 0 && fwlMonitor != 0) {
			addMoni(fwlFunction, fwlMonitor);
		}
		super.finish();
	}

}
