/*
 * Runs the launch screen: it places a splash background and login panel, then either tries
 * automatic login over mobile data or waits two seconds. It finally shows a three-page guide on
 * first use or opens V2_HomeActivity. Timing goes through WelcomeHandler, whose message 1 (and
 * message 2, by falling through) calls showGuideOrHome. On the mobile path, MobileAccountCallback
 * logs in with a saved password when the server's account matches the stored one,
 * AuthorSuccessCallBack stores the login, and both paths end by posting message 1. The login
 * panel's top margin depends on screenHeight, captured by a one-shot layout listener, and on
 * whether a splash bitmap loaded.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.v2.activity.V2_HomeActivity;
import com.v2.fragment.help.HomePagerAdapter;
import com.v2.config.AppConfig;
import com.v2.manager.ActivityStack;
import com.v2.util.NetworkUtil;
import com.v2.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import com.v2.util.DeviceInfo;

public class WelcomeActivity extends SuperActivity {

	private ImageView launchImage;

	ImageView splashLogo, pulseImage, slideImage;

	RelativeLayout rootLayout, contentLayout;

	LinearLayout loginLayout;

	private ViewPager guidePager;

	/**
	 * Holds the activity weakly, so delayed messages left in the queue do not keep a destroyed
	 * activity alive.
	 */
	WelcomeHandler handler;

	PreferenceStore prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);
		ActivityStack.getInstance().addActivity(this);
		handler = new WelcomeHandler(this);
		prefs = new PreferenceStore(this);
		// Sets Constants.MONITOR_SWITCH on every launch from key "aaaaa", with true supplied in
		// the default array.
		Constants.MONITOR_SWITCH = prefs.getBoolean("aaaaa", new Boolean[]{true});
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		launchImage = (ImageView) findViewById(R.id.launch_image);
		splashLogo = (ImageView) findViewById(R.id.splash_logo);
		slideImage = (ImageView) findViewById(R.id.slide_image);
		pulseImage = (ImageView) findViewById(R.id.pulse_image);
		contentLayout = (RelativeLayout) findViewById(R.id.welcome_content);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);

		// 获取根布局高度后调整登录框位置
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						screenHeight = rootLayout.getHeight();
                        // Removed after the first layout pass, so screenHeight is captured once
                        // and adjustLoginLayout runs only once from here.
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						adjustLoginLayout();
					}
				});
		// Runs before any layout pass, so screenHeight is still 0 inside it. The layout listener
		// calls adjustLoginLayout again once the real height is known.
		initBackground();// 3封面图片

		// Auto-login is tried only on a connected mobile network with the auto-login flag equal to
		// 1. Otherwise message 1 is posted after 2000 ms.
		if (isMobileNetwork()
				&& NetworkUtil.getAutoLoginFlag(this) == 1) {
			requestMobileAccount();
		} else {
			ToastUtil.debug("sendEmptyMessageDelayed what=1 delay=2000");// 4跳转
			handler.sendEmptyMessageDelayed(1, 2000L);
		}
	}

	private boolean isMobileNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean value = mobileInfo != null && mobileInfo.isConnected();
		ToastUtil.debug("isMobile " + value);
		return value;
	}

	/**
	 * Sends device info to the mobile URL. MobileAccountCallback then either calls requestLogin or
	 * posts message 1.
	 */
	private void requestMobileAccount() {
		ToastUtil.debug("getMobileAccout ");
		startMoni(101);
		RequestDao dao = new RequestDao(this, new MobileAccountCallback(this));
		List<NameValuePair> list = RequestParams.buildMobileParams(DeviceInfo.getDeviceInfo(this));
		dao.requestUrlWithDefaultTimeout(Constants.URL_MOBILE, list, true, false, 30000);
	}

	/**
	 * Posts message 1 without delay, so showGuideOrHome runs on the handler's thread, which is the
	 * main thread that created it in onCreate.
	 */
	final void postHomeMessage() {
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		// Removes a pending message 1, such as the 2000 ms delayed one, before teardown.
		handler.removeMessages(1, null);
		super.onDestroy();
	}

	boolean animationStarted = false;

	final void startSplashAnimation() {
		if (!animationStarted) {
			animationStarted = true;
			ScaleAnimation ptoa = new ScaleAnimation(0, 1, 0, 1, pulseImage
					.getWidth() / 2, pulseImage.getHeight() / 2);
			ptoa.setDuration(400);
			ptoa.setStartOffset(400);
			ptoa.setFillAfter(true);

			ScaleAnimation atop = new ScaleAnimation(1, 0, 1, 0, pulseImage
					.getWidth() / 2, pulseImage.getHeight() / 2);
			atop.setDuration(400);
			atop.setStartOffset(1700);
			atop.setFillAfter(true);

			TranslateAnimation image2Out = new TranslateAnimation(0,
					slideImage.getWidth(), 0, 0);
			image2Out.setDuration(2500);
			image2Out.setFillAfter(true);

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(ptoa);
			set.addAnimation(atop);
			set.addAnimation(image2Out);

			pulseImage.startAnimation(set);
		}
	}

	/**
	 * Builds login parameters with the fixed values 1 and 2 plus roleType. It gives the name and
	 * password to AuthorSuccessCallBack so it can store them on success.
	 */
	public void requestLogin(String loginName, String password,
			String roleType) {
		AuthorSuccessCallBack callback = new AuthorSuccessCallBack(this, loginName,
				password);
		RequestDao dao = new RequestDao(this, callback);

		List<NameValuePair> list = RequestParams.buildLoginParams(loginName, password,
				1, 2, this, roleType);
		dao.requestUrlWithDefaultTimeout(Constants.server("http://203.0.113.10") + "/agent/1/authention/login.json", list, true, false,
				30000);
	}

	/**
	 * Each key gets index appended, so index 201 writes LoginName201, LoginPWD201 and so on, which
	 * MobileAccountCallback reads back. brandAccounts has no index and is overwritten by every
	 * call.
	 */
	public void saveLoginInfo(String loginName, String password,
			String cityCode, String cityName, int index,
			String roleType) {
		prefs.putString("LoginName" + index, loginName);
		prefs.putString("LoginPWD" + index, password);
		prefs.putString("LoginCityCode" + index, cityCode);
		prefs.putString("LoginCityName" + index, cityName);
		prefs.putString("brandAccounts", roleType);
	}

	private boolean backgroundLoaded = false;

	/**
	 * Positive dismisses the dialog and finishes the activity, while negative only dismisses it.
	 * onKeyDown sets no neutral button, so that case has nothing to do.
	 */
	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. Only that key opens the exit dialog, whose two buttons share
		// exitListener.
		if (keyCode == 4) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("系统提示");
			dialog.setMessage("您确定要退出吗？");
			dialog.setButton("确定", exitListener);
			dialog.setButton2("取消", exitListener);
			dialog.show();
		}
		return false;
	}

	/**
	 * With a splash bitmap from AppConfig, the background is set, backgroundLoaded becomes true
	 * and adjustLoginLayout runs. Without one, the panel margin uses the declared layout height
	 * instead of the measured one. startBackgroundUpdate runs either way.
	 */
	private void initBackground() {
		AppConfig.getInstance();
		AppConfig.init(getApplicationContext());
		Bitmap bitmap = AppConfig.getSplashBitmap();
		if (bitmap != null) {
			rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			backgroundLoaded = true;
			adjustLoginLayout();
		} else {
			RelativeLayout.LayoutParams specialLayoupParam = (RelativeLayout.LayoutParams) loginLayout
					.getLayoutParams();
			specialLayoupParam.topMargin = (screenHeight - specialLayoupParam.height) / 2;
		}
		AppConfig.startBackgroundUpdate(this);
	}

	/**
	 * finish() after startActivity removes the welcome screen, so going back from home does not
	 * return here.
	 */
	final void gotoHomeActivity() {
		ToastUtil.debug("gotoHomeActivity");
		Intent intent = new Intent(WelcomeActivity.this, V2_HomeActivity.class);
		startActivity(intent);
		finish();
	}

	static class WelcomeHandler extends Handler {
		WeakReference<WelcomeActivity> activityRef;

		WelcomeHandler(WelcomeActivity activity) {
			activityRef = new WeakReference<WelcomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A cleared reference or a finishing activity drops the message entirely.
			WelcomeActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				ToastUtil.debug("handleMessage what=" + msg.what);
				switch (msg.what) {
				// No break, so after logging, message 2 continues into case 1.
				case 2:
					//2 登录超时
					ToastUtil.info("Timeout handle");
				case 1:
					//1欢迎页
					// 无论如何,无论是哪个消息,都要进行3判断
					activity.showGuideOrHome();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * On first use, the splash images and launch image are hidden and the guide pager shows three
	 * pages; only a tap on the last one opens home. The flag is written before the guide appears,
	 * so leaving mid-guide still skips it on the next launch. Each call builds its own
	 * PreferenceStore rather than using prefs.
	 */
	private void showGuideOrHome() {
		PreferenceStore prefs = new PreferenceStore(this);// 判断是否第一次使用
		boolean isFirstUsed = prefs.getBoolean("isFirstUsed", new Boolean[]{true});
		ToastUtil.info("isFirstUsed " + isFirstUsed);
		if (isFirstUsed) {
			// 第一次使,需要进行引导页显示
			splashLogo.setVisibility(View.GONE);
			slideImage.setVisibility(View.GONE);
			pulseImage.setVisibility(View.GONE);

			prefs.putBoolean("isFirstUsed", false);// 置为false,下次再启动就不走引导页了

			// 引导页面ViewPager,有3个页面，前2个用于继续滑动，第3个页面用于点击立即体验
			LayoutInflater layoutInflater = LayoutInflater
					.from(WelcomeActivity.this);
			ArrayList<View> guideLayouts = new ArrayList<View>();
			int backgroundIds[] = new int[]{R.drawable.page01,
					R.drawable.page02, R.drawable.page03};

			for (int i = 0; i < backgroundIds.length; i++) {
				RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
						R.layout.v3_simple_layout, null);

				layout.setBackgroundResource(backgroundIds[i]);
				ToastUtil.info("layout pager " + i);
				if (i == backgroundIds.length - 1) {// 引导页的最后一页
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 前往首页
							gotoHomeActivity();
						}
					});
				}
				guideLayouts.add(layout);
			}
			HomePagerAdapter guideViewPagerAdapter = new HomePagerAdapter(
					guideLayouts);
			guidePager = (ViewPager) findViewById(R.id.guide_view_pager);
			guidePager.setVisibility(View.VISIBLE);
			guidePager.setAdapter(guideViewPagerAdapter);
			launchImage.setVisibility(View.GONE);
		} else {
			gotoHomeActivity();
		}
	}

	final String serializeToString(Object object) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		String result = null;
		try {
			ObjectOutputStream objectStream = new ObjectOutputStream(
					byteStream);
			objectStream.writeObject(object);
			result = URLEncoder.encode(byteStream
					.toString("ISO-8859-1"), "UTF-8");
			objectStream.close();
			byteStream.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stays 0 until the layout listener records the root layout's height, and adjustLoginLayout
	 * treats 0 as unknown.
	 */
	int screenHeight;

	/**
	 * Places the panel proportionally only when screenHeight is known and a splash bitmap loaded,
	 * also hiding splashLogo. Example: height 1920 and panel 400 give 1920*0.32 - 400*0.28 = 614.4
	 * - 112 = 502.4, cast to 502. Otherwise it centers the panel: (1920 - 400) / 2 = 760.
	 */
	final void adjustLoginLayout() {
		if (screenHeight != 0 && backgroundLoaded) {

			splashLogo.setVisibility(View.GONE);

			RelativeLayout.LayoutParams specialLayoupParam = (RelativeLayout.LayoutParams) loginLayout
					.getLayoutParams();

			specialLayoupParam.topMargin = (int) (screenHeight * 0.32d - loginLayout
					.getHeight() * 0.28f);

			ToastUtil.log("dsddd", "onGlobalLayout "
					+ screenHeight + "," + specialLayoupParam.topMargin + ","
					+ loginLayout.getHeight());
		} else {
			RelativeLayout.LayoutParams specialLayoupParam = (RelativeLayout.LayoutParams) loginLayout
					.getLayoutParams();
			specialLayoupParam.topMargin = (screenHeight - loginLayout
					.getHeight()) / 2;
			ToastUtil.log("dsddd", "onGlobalLayout "
					+ screenHeight + "," + specialLayoupParam.topMargin);
		}
	}

	/**
	 * 手机网络下查到的本机号码: 保存过该号码的密码时自动登录, 否则直接进入
	 */
	static class MobileAccountCallback implements UICallBackDao {
		final WelcomeActivity activity;

		MobileAccountCallback(WelcomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// Stops if the activity is already finishing, so nothing starts after exit.
			if (activity.isFinishing()) {
				return;
			}
			// Login needs a successful JSON reply, a non-empty account equal to the name saved at
			// index 201, and a non-empty saved password. Any other reply goes on to message 1.
			if (data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)) {
				JSONObject json = (JSONObject) data;
				String account = json.optString("account");
				String password = activity.prefs.getString("LoginPWD201", "");
				if (account.length() > 0 && account.equals(activity.prefs.getString("LoginName201", ""))
						&& password.length() > 0) {
					// Returns without posting, leaving navigation to AuthorSuccessCallBack.
					activity.requestLogin(account, password, json.optString("roleType"));
					return;
				}
			}
			activity.postHomeMessage();
		}
	}

	/** 自动登录的结果: 成功时保存登录信息; 无论结果都进入 */
	static class AuthorSuccessCallBack implements UICallBackDao {
		final WelcomeActivity activity;
		final String loginName;
		final String password;

		AuthorSuccessCallBack(WelcomeActivity activity, String loginName, String password) {
			this.activity = activity;
			this.loginName = loginName;
			this.password = password;
		}

		@Override
		public void callBack(Object data) {
			if (activity.isFinishing()) {
				return;
			}
			if (data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)) {
				JSONObject json = (JSONObject) data;
				// The brand list is kept as the JSON array's text, or "" when absent, and passed
				// to both save calls.
				JSONArray brands = json.optJSONArray("brandAccounts");
				String accounts = brands == null ? "" : brands.toString();
				UserInfo userInfo = new UserInfo(json);
				ResponseData.saveLoginInfo(userInfo, activity.prefs, loginName, password, accounts);
				// Uses index 201 with empty city code and name, the slot MobileAccountCallback
				// reads on the next launch.
				activity.saveLoginInfo(loginName, password, "", "", 201, accounts);
				((UIApplication) activity.getApplication()).setHasLogin(true);
			}
			activity.postHomeMessage();
		}
	}
}
