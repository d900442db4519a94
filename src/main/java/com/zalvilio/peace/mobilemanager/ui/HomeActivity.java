/*
 * A home screen with a four-tab bar over a ViewFlipper, an account header, a Wi-Fi name and signal
 * needle, and feature panels that open other screens. onCreate binds views in initViews and
 * creates the update helper. It then starts a Timer that reads the Wi-Fi connection every 30
 * seconds and posts codes 100 and 200 to WifiHandler, which draws the name and needle on the main
 * thread. onResume refreshes the account header first, because that step can clear the application
 * login flag, then sets the phone label and login button from that flag and requests the online
 * status. Clicks go through small static listener classes that call back into the activity, and
 * server replies come back through UICallBackDao callbacks that update the same views.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import base.UILinearLayout;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.Schedule;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;
import com.zalvilio.mobilemanager.business.LocationStatusManager;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.UpdateBusiness;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.HandlerUtils;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.StringUtil;
import com.zalvilio.peace.mobilemanager.newpic.FamilyContorl;
import com.zalvilio.peace.mobilemanager.newpic.OneKeyPushMatter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;
import com.v2.moni.MoniManager;

@Deprecated
public class HomeActivity extends SuperActivity {

	/**
	 * Static, so every instance shares the title that onCreate passes to setTitle.
	 */
	static String pageTitle = "首页";

	/**
	 * Text color for the selected tab's label in refreshTabs; the other labels get a fixed gray
	 * value.
	 */
	private final int activeColor = -11098145;

	private RelativeLayout panel4;
	private TextView tabTitleText;
	private ViewFlipper contentFlipper;
	private TextView tvTabOne;
	private TextView accountText;
	private LinearLayout lay1;
	private ImageView ivTabWire;
	private TextView tvTabWire;
	private ImageView ivTabWifi;
	private TextView tvTabWifi;
	private LinearLayout lay3;
	private ImageView ivTabLocation;
	private TextView tvTabLocation;
	private LinearLayout lay4;
	private ImageView ivTabSettings;
	private TextView tvTabSettings;
	private LinearLayout lay2;
	private ImageView ivTabMe;
	private TextView tvTabMe;

	UserInfo userInfo;
	public ImageView signalIconA, signalIconB, signalIconC, signalIconD,
			arrowIcon;
	/**
	 * Selected tab, 0 to 3. refreshTabs styles the bar from it, and showCurrentTab uses it
	 * directly as the ViewFlipper child index, so the two must stay in step. Index 2 is set only
	 * through onLocationClick.
	 */
	int tabIndex;
	/**
	 * Created in onCreate after initViews; onStop and UpdateClickListener call into it, so it must
	 * exist before either runs.
	 */
	protected UpdateBusiness homeViewHelper;
	TextView wifiNameText;
	View wifiSignalView;
	TextView statusText;
	private UILinearLayout bottomPanel;
	private TextView versionText;
	private LinearLayout updateLayout;
	private UILinearLayout feedbackLayout;
	private View panel0;
	private RelativeLayout panel1;
	private RelativeLayout panel2;
	private RelativeLayout panel3;
	private TextView hiddenText = null;
	AlertDialog logoutDialog = null;
	AlertDialog messageDialog = null;
	private String pendingMessage;

	TextView balanceText = null;

	TextView phoneText = null;

	private RelativeLayout menuItemOne = null;

	private RelativeLayout menuItemTwo = null;

	private RelativeLayout menuItemThree = null;

	private RelativeLayout menuItemFour = null;

	private RelativeLayout menuItemFive;

	private Button loginButton = null;

	private TextView headerText = null;

	private RelativeLayout panelLeft = null;

	private RelativeLayout panelRight = null;

	/**
	 * Created in initViews when null. checkBrandAccount replaces it with a new store, and
	 * LogoutCallback writes the cleared token through it.
	 */
	PreferenceStore preferences = null;

	/**
	 * When true on a resume while logged in, onResume jumps to tab 3; it is reset to false at the
	 * end of every onResume.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Its getStatus decides whether the hotspot tab opens or the location settings dialog appears.
	 */
	LocationStatusManager locationManager = null;

	/**
	 * Set in onCreate when the lower-cased device model contains htc.
	 */
	boolean isHtcDevice = false;

	private final View.OnClickListener homeClickListener = new HomeClickListener(this);

	private final View.OnClickListener tabClickListener = new TabClickListener(this);

	private final View.OnClickListener loginClickListener = new LoginClickListener(this);

	/**
	 * Attached to the account text when no account is shown, so a tap opens the login screen.
	 */
	View.OnClickListener wifiClickListener = new AccountTextClickListener(this);

	boolean enabled = false;

	/**
	 * Checked by RefreshTimerTask on every tick; while false, the timer keeps running but skips
	 * the signal read.
	 */
	boolean autoRefresh = true;

	WifiInfo currentWifiInfo = null;

	/**
	 * Created as a field, so the no-argument Handler binds to the looper of the thread that
	 * constructs the activity, which is the main thread. The timer and worker threads reach the
	 * views only by posting to it.
	 */
	Handler wifiHandler = new WifiHandler(this);

	BrandAccountAdapter brandAccountAdapter = new BrandAccountAdapter();

	/**
	 * Dismissed by AccountItemClickListener after an account is picked, when not null.
	 */
	AlertDialog dialog = null;

	/**
	 * Two Back presses within this many milliseconds close the screen.
	 */
	private long backPressInterval = 2 * 1000;
	private long lastBackPressTime = 0;

	/**
	 * Period of the signal refresh in milliseconds; onCreate delays the first run by 1 000 ms.
	 */
	private int refreshInterval = 30 * 1000;
	/**
	 * One timer thread for the whole activity. onDestroy cancels it; a cancelled Timer cannot be
	 * scheduled again, so each new instance relies on this initializer for a fresh one.
	 */
	Timer refreshTimer = new Timer();
	TimerTask refreshTask = new RefreshTimerTask(this);

	/**
	 * Restyles the tab bar for tabIndex: title text, the tvTabOne refresh label, and the icon and
	 * label color of each tab.
	 */
	@SuppressLint("ResourceAsColor")
	final void refreshTabs() {
		int color = activeColor;
		int grayColor = -9079435;
		// Each case sets one icon to its focus drawable and its label to activeColor, and grays
		// the rest; ivTabWifi gets the same background in every case. A value outside 0 to 3
		// matches no case and changes nothing.
		switch (tabIndex) {
		// Tab 0 is the only state in which tvTabOne is visible.
		case 0:
			tabTitleText.setText(R.string.tabname_me);
			tvTabOne.setVisibility(View.VISIBLE);
			ivTabWire.setBackgroundResource(R.drawable.home_btn_nav_me_focus);
			tvTabWire.setTextColor(color);
			ivTabWifi.setBackgroundResource(R.drawable.top_background_bac);
			tvTabWifi.setTextColor(grayColor);
			ivTabLocation.setBackgroundResource(R.drawable.home_btn_nav_wifi);
			tvTabLocation.setTextColor(grayColor);
			ivTabMe.setBackgroundResource(R.drawable.home_btn_nav_me);
			tvTabMe.setTextColor(grayColor);
			ivTabSettings.setBackgroundResource(R.drawable.home_btn_nav_more);
			tvTabSettings.setTextColor(grayColor);
			break;
		case 1:
			tabTitleText.setText(R.string.tab_me);
			tvTabOne.setVisibility(View.GONE);
			ivTabWire.setBackgroundResource(R.drawable.home_btn_nav_me_normal);
			tvTabWire.setTextColor(grayColor);
			ivTabWifi.setBackgroundResource(R.drawable.top_background_bac);
			tvTabWifi.setTextColor(grayColor);
			ivTabLocation
					.setBackgroundResource(R.drawable.home_btn_nav_wifi_focus);
			tvTabLocation.setTextColor(color);
			ivTabMe.setBackgroundResource(R.drawable.home_btn_nav_me);
			tvTabMe.setTextColor(grayColor);
			ivTabSettings.setBackgroundResource(R.drawable.home_btn_nav_more);
			tvTabSettings.setTextColor(grayColor);

			break;
		case 2:
			tabTitleText.setText(R.string.tab_wifi);
			tvTabOne.setVisibility(View.GONE);
			ivTabWire.setBackgroundResource(R.drawable.home_btn_nav_me_normal);
			tvTabWire.setTextColor(grayColor);
			ivTabWifi.setBackgroundResource(R.drawable.top_background_bac);
			tvTabWifi.setTextColor(grayColor);
			ivTabLocation.setBackgroundResource(R.drawable.home_btn_nav_wifi);
			tvTabLocation.setTextColor(grayColor);
			ivTabMe.setBackgroundResource(R.drawable.home_btn_nav_me_normal_2);
			tvTabMe.setTextColor(color);
			ivTabSettings.setBackgroundResource(R.drawable.home_btn_nav_more);
			tvTabSettings.setTextColor(grayColor);
			break;
		case 3:
			tabTitleText.setText(R.string.tab_settings);
			tvTabOne.setVisibility(View.GONE);
			ivTabWire.setBackgroundResource(R.drawable.home_btn_nav_me_normal);
			tvTabWire.setTextColor(grayColor);
			ivTabWifi.setBackgroundResource(R.drawable.top_background_bac);
			tvTabWifi.setTextColor(grayColor);
			ivTabLocation.setBackgroundResource(R.drawable.home_btn_nav_wifi);
			tvTabLocation.setTextColor(grayColor);
			ivTabMe.setBackgroundResource(R.drawable.home_btn_nav_me);
			tvTabMe.setTextColor(grayColor);
			ivTabSettings.setBackgroundResource(R.drawable.home_btn_nav_more_focus);
			tvTabSettings.setTextColor(color);
			break;
		}
	}

	public void onTabChanged(int index) {
	}

	/**
	 * initViews must run before UpdateBusiness.setMain, which receives headerText and bottomPanel,
	 * and before the isFirstUsed read, because initViews is where preferences is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(pageTitle);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_new);
		initViews();
		locationManager = new LocationStatusManager(this);
		homeViewHelper = new UpdateBusiness(this);
		MoniManager.init(this);
		homeViewHelper.setMain(true, headerText, bottomPanel);
		homeViewHelper.updateVersion();

		if (Build.MODEL.toLowerCase().indexOf("htc") > -1) {
			isHtcDevice = true;
		}

		// The first signal read comes after 1 s, then one every refreshInterval ms on the timer
		// thread. Only autoRefresh and isFinishing gate it, not whether the activity is in the
		// foreground.
		refreshTimer.schedule(refreshTask, 1000, refreshInterval);

		setupTimer();

		// 判断是否为第一次登陆
		if (!preferences.getBoolean("isFirstUsed", new Boolean[] { true })) {
			// Shown only when the stored flag is false; a missing key defaults to true, so first
			// use shows nothing.
			Toast.makeText(this, "这是免登录的界面", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		homeViewHelper.setUpdateDialog();
	}

	@Override
	protected void onDestroy() {
		// Cancelled before the base onDestroy so the task stops posting readings for a destroyed
		// activity.
		refreshTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart() {

		super.onStart();
		Log.i("MainActivity", "onStart.");
	}

	/**
	 * Re-reads login state and account data on every return to the screen, then starts a signal
	 * read and an online-status request.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		UIApplication app = (UIApplication) getApplication();

		// 刷下账户信息
		refreshAccountInfo();

		// Read after refreshAccountInfo, which clears the flag when no current account item
		// exists, so this value already reflects that correction.
		final boolean canFlow = app.isHasLogin();
		Log.i("HomeTrace", "hasLogin" + canFlow);
		userInfo = UserInfoLoader.load(preferences);
		// 获取登录类型
		int loginType = userInfo.getLoginTypeTel();
		String successMeged = null;
		// Each known login type picks a label prefix for the masked stored account. Any other
		// value leaves successMeged null, so a logged-in user with an unmatched type gets an empty
		// phone label.
		switch (loginType) {
		case 2000001:
			// 显示固定号码
			successMeged = "固话号码:"
					+ StringUtil.hiddenNumber(preferences.getString("account",
							new String[] { "" }));
			break;
		case 2000002:
			// 显示宽带账号
			successMeged = "宽带账号:"
					+ StringUtil.hiddenNumber(preferences.getString("account",
							new String[] { "" }));
			break;
		case 2000004:
			// 显示手机号码
			successMeged = "手机号码:"
					+ StringUtil.hiddenNumber(preferences.getString("account",
							new String[] { "" }));
			break;

		default:
			break;
		}

		// The login button is configured here only on tab 2; on other tabs it keeps its earlier
		// state.
		if (canFlow) {
			if (2 == tabIndex) {
				loginButton.setVisibility(View.VISIBLE);
				loginButton.setOnClickListener(loginClickListener);
				loginButton.setBackgroundResource(R.drawable.vi_leave_ascension_rightbtn_selector);
				loginButton.setText(R.string.logout);
			}
			// Forces the settings tab, redrawing both the bar and the flipper.
			if (pendingRefresh) {
				tabIndex = 3;
				refreshTabs();
				showCurrentTab();
			}
			phoneText.setText(successMeged);
		} else {
			if (2 == tabIndex) {
				loginButton.setVisibility(View.VISIBLE);
				loginButton.setOnClickListener(loginClickListener);
				loginButton.setBackgroundResource(R.drawable.vi_leave_ascension_rightbtn_selector);
				loginButton.setText(R.string.login);
			}
			phoneText.setText("号码:");
		}
		// Cleared unconditionally so a later resume does not repeat the jump.
		pendingRefresh = false;
		if (pendingMessage != null && !pendingMessage.equals("")) {
		}
		// Both calls start asynchronous work: a thread that reads Wi-Fi and posts to wifiHandler,
		// and a request whose reply shows or hides the signal icons.
		startBackgroundTask();
		checkOnlineStatus();
	}

	/**
	 * Runs one signal read off the main thread; the views change only when wifiHandler handles the
	 * posted messages.
	 */
	final void startBackgroundTask() {
		new Thread(new BackgroundTaskRunnable(this)).start();
	}

	/**
	 * Checks that the stored current broadband account still exists and, if the user passes the
	 * login check, requests share content.
	 */
	final void checkBrandAccount() {
		RequestDao requestDao = new RequestDao(this,
				new BrandAccountCallback(this));

		// Replaces the shared preferences field with a new store; the userInfo below is local and
		// shadows the field.
		preferences = new PreferenceStore(HomeActivity.this);
		UserInfo userInfo = UserInfoLoader.load(preferences);
		BrandAccountItem accountItem = userInfo.getCurrentBrandAccountItem(
				preferences, userInfo);

		// A user who has broadband accounts but none matching the stored current one is told the
		// account was removed, and the screen closes. A null item with an empty or null list falls
		// through to the login check.
		if (accountItem == null && userInfo != null
				&& userInfo.getBrandList() != null
				&& userInfo.getBrandList().size() > 0) {
			myToastShort(getString(R.string.accountremoved));
			finish();

			return;
		}
		// Returns silently when the inherited two-argument isLogin check fails.
		if (isLogin(userInfo, preferences) == false)
			return;

		List<NameValuePair> params = RequestParams
				.buildShareParams(userInfo);
		// Requests share content with a 30 000 ms timeout; BrandAccountCallback shows the reply's
		// description in a message dialog.
		requestDao.requestUrlWithDefaultTimeout(
				Constants.URL_SHARE, params, true, false,
				30000);
	}

	private void setupTimer() {
	}

	/**
	 * Rebuilds the account header from the application login flag and the stored current broadband
	 * account. It looks up accountText and arrowIcon on each call and can clear the login flag,
	 * which is why onResume calls it before reading that flag.
	 */
	final void refreshAccountInfo() {
		accountText = (TextView) findViewById(R.id.accountText);
		arrowIcon = (ImageView) findViewById(R.id.arrowIcon);
		String title = null;

		final UIApplication app = (UIApplication) getApplication();
		final boolean canFlow = app.isHasLogin();
		if (canFlow) {

			userInfo = UserInfoLoader.load(preferences);

			Log.i("HomeTrace", "hasLogin:" + canFlow);

			String areaName = userInfo.getAreaName();
			// A real null, the literal text null and an empty string all count as no area name.
			if (areaName == null || areaName.equals("null")
					|| areaName.equals("")) {

				areaName = "";
			}
			if (!Utils.isEmpty(areaName)) {
				title = "欢迎您，" + areaName + "用户";
			}
			BrandAccountItem accountItem = userInfo
					.getCurrentBrandAccountItem(preferences, userInfo);

			// The header shows the masked account. If the masked text is empty, it says 无宽带账号 and
			// hides the arrow instead.
			if (accountItem != null) {
				Log.i("HomeTrace", "accountItem!=null");
				String accountText = StringUtil.hiddenNumber(
						accountItem.getBandAccount());
				if (Utils.isEmpty(accountText)) {
					arrowIcon.setVisibility(View.GONE);
					accountText = "无宽带账号";
				} else {
					arrowIcon.setVisibility(View.VISIBLE);
				}
				this.accountText.setText(accountText);
			} else {
				// A logged-in flag without a current account item is corrected to logged out, and
				// the header becomes a link to the login screen.
				app.setHasLogin(false);
				Log.i("HomeTrace", "accountItem:null");
				arrowIcon.setVisibility(View.GONE);
				this.accountText.setText("未登录");
				this.accountText.setOnClickListener(wifiClickListener);
			}
		} else {
			app.setHasLogin(false);
			Log.i("HomeTrace", "accountItem!=未登录");
			arrowIcon.setVisibility(View.GONE);
			accountText.setText("未登录");
			accountText.setOnClickListener(wifiClickListener);
		}

	}

	/**
	 * Returns the current connection from the system WifiManager. updateWifiName treats an unknown
	 * SSID, or an RSSI at or below -110, as no connection.
	 */
	final WifiInfo getWifiInfo() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
		WifiInfo wi = wm.getConnectionInfo();
		return wi;
	}

	/**
	 * Called from the timer thread, the worker thread and the main thread, so it only reads the
	 * connection and posts it. The codes 100 and 200 match the cases WifiHandler handles: the name
	 * first, then the needle.
	 */
	final void refreshSignal() {

		// Keeps the latest reading in a field; each call overwrites it.
		currentWifiInfo = getWifiInfo();
		HandlerUtils.sendMessage(wifiHandler, 100, currentWifiInfo);
		HandlerUtils.sendMessage(wifiHandler, 200, currentWifiInfo);

	}

	/**
	 * Binds every view and listener, so it must run after setContentView. It also creates
	 * preferences and loads userInfo when they are still null, so the rest of onCreate can rely on
	 * both.
	 */
	private void initViews() {

		if (preferences == null) {
			preferences = new PreferenceStore(this);
		}

		tabTitleText = (TextView) findViewById(R.id.tvTabTitle);
		tvTabOne = (TextView) findViewById(R.id.tvTabOne);
		contentFlipper = (ViewFlipper) findViewById(R.id.contentFlipper);
		lay1 = (LinearLayout) findViewById(R.id.tabLayout320);
		ivTabWire = (ImageView) findViewById(R.id.ivTabWire);
		tvTabWire = (TextView) findViewById(R.id.tvTabWire);
		ivTabWifi = (ImageView) findViewById(R.id.ivTabWifi);
		tvTabWifi = (TextView) findViewById(R.id.tvTabWifi);
		lay3 = (LinearLayout) findViewById(R.id.tabLayout322);
		ivTabLocation = (ImageView) findViewById(R.id.ivTabLocation);
		tvTabLocation = (TextView) findViewById(R.id.tvTabLocation);
		lay4 = (LinearLayout) findViewById(R.id.tabLayout323);
		ivTabSettings = (ImageView) findViewById(R.id.ivTabSettings);
		tvTabSettings = (TextView) findViewById(R.id.tvTabSettings);
		lay2 = (LinearLayout) findViewById(R.id.tabLayout321);
		ivTabMe = (ImageView) findViewById(R.id.ivTabMe);
		tvTabMe = (TextView) findViewById(R.id.tvTabMe);

		// One HomeClickListener and one TabClickListener serve several views and tell them apart
		// by view id.
		tvTabOne.setOnClickListener(homeClickListener);
		lay1.setOnClickListener(tabClickListener);
		lay3.setOnClickListener(tabClickListener);
		lay4.setOnClickListener(tabClickListener);
		lay2.setOnClickListener(tabClickListener);

		if (userInfo == null) {
			userInfo = UserInfoLoader.load(preferences);
		}

		bottomPanel = (UILinearLayout) findViewById(R.id.bottomPanel);
		headerText = (TextView) findViewById(R.id.headerText);
		versionText = (TextView) findViewById(R.id.versionText);
		updateLayout = (LinearLayout) findViewById(R.id.checkupdateLayout);
		feedbackLayout = (UILinearLayout) findViewById(R.id.sendSuggestionButton);
		balanceText = (TextView) findViewById(R.id.balanceText);
		phoneText = (TextView) findViewById(R.id.phoneText);
		menuItemOne = (RelativeLayout) findViewById(R.id.menuItemOne);
		menuItemTwo = (RelativeLayout) findViewById(R.id.menuItemTwo);
		menuItemThree = (RelativeLayout) findViewById(R.id.menuItemThree);
		menuItemFour = (RelativeLayout) findViewById(R.id.menuItemFour);
		menuItemFive = (RelativeLayout) findViewById(R.id.menuItemFive);
		menuItemOne.setOnClickListener(homeClickListener);
		menuItemTwo.setOnClickListener(homeClickListener);
		menuItemThree.setOnClickListener(homeClickListener);
		menuItemFour.setOnClickListener(homeClickListener);
		menuItemFive.setOnClickListener(homeClickListener);
		bottomPanel.setOnClickListener(homeClickListener);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(loginClickListener);

		// Draws the bar for the initial tabIndex of 0 before any tab is chosen.
		refreshTabs();

		signalIconA = (ImageView) findViewById(R.id.signaleIconA);

		signalIconB = (ImageView) findViewById(R.id.signaleIconB);

		signalIconC = (ImageView) findViewById(R.id.signaleIconC);

		signalIconD = (ImageView) findViewById(R.id.signaleIconD);

		// 根据所传入的屏幕宽度按比例设置图片大小
		ivTabSettings.setLayoutParams(MethodUtil.getLinearLay_1(
				78 * defineApp.getScreen_display().getScreenWidth(this) / 480, 78
						* defineApp.getScreen_display().getScreenWidth(this) / 480, this,
				R.drawable.home_btn_nav_more));
		// Each tab icon is scaled from a 78-pixel size on a 480-pixel-wide screen. Multiplying
		// before dividing keeps integer precision. For example, width 720 gives 78 * 720 / 480 =
		// 117, and width 1080 gives 84240 / 480 = 175 after truncation.
		ivTabMe.setLayoutParams(MethodUtil.getLinearLay_1(
				78 * defineApp.getScreen_display().getScreenWidth(this) / 480, 78
						* defineApp.getScreen_display().getScreenWidth(this) / 480, this,
				R.drawable.home_btn_nav_me));
		ivTabLocation.setLayoutParams(MethodUtil.getLinearLay_1(
				78 * defineApp.getScreen_display().getScreenWidth(this) / 480, 78
						* defineApp.getScreen_display().getScreenWidth(this) / 480, this,
				R.drawable.home_btn_nav_wifi));
		ivTabWire.setLayoutParams(MethodUtil.getLinearLay_1(
				78 * defineApp.getScreen_display().getScreenWidth(this) / 480, 78
						* defineApp.getScreen_display().getScreenWidth(this) / 480, this,
				R.drawable.home_btn_nav_me_normal));
		// Needs versionText, updateLayout and feedbackLayout, which are bound above.
		this.initVersion();
		panelLeft = (RelativeLayout) this.findViewById(R.id.container);
		panelLeft.setOnClickListener(tabClickListener);
		panelRight = (RelativeLayout) this.findViewById(R.id.rightPanel);
		panelRight.setOnClickListener(tabClickListener);

		// Hidden right after its listener is set; a GONE view receives no taps.
		menuItemOne.setVisibility(View.GONE);

		hiddenText = (TextView) findViewById(R.id.tvNotLoginHint);
		hiddenText.setOnClickListener(homeClickListener);
		hiddenText.setVisibility(View.GONE);
		panel0 = findViewById(R.id.panel0);
		panel1 = (RelativeLayout) findViewById(R.id.panel1);
		panel2 = (RelativeLayout) findViewById(R.id.panel2);
		panel3 = (RelativeLayout) findViewById(R.id.panel3);
		panel4 = (RelativeLayout) findViewById(R.id.panel4);

		// Each feature panel gets its own listener. Panel1 checks the account first, and panel4
		// shares the location gate with the hotspot tab.
		panel0.setOnClickListener(new Panel0ClickListener(this));

		panel1.setOnClickListener(new Panel1ClickListener(this));

		panel2.setOnClickListener(new Panel2ClickListener(this));

		panel3.setOnClickListener(new Panel3ClickListener(this));

		panel4.setOnClickListener(new Panel4ClickListener(this));

	}

	/**
	 * Reads only the application-wide login flag, unlike isLogin, which checks the stored current
	 * broadband account.
	 */
	final boolean isUserLoggedIn() {
		final UIApplication app = (UIApplication) getApplicationContext();

		return app.isHasLogin();
	}

	/**
	 * True only when the stored user has a current broadband account with non-empty text. A
	 * missing or empty account shows the account-removed toast; a null user returns false without
	 * one. It also replaces the userInfo field.
	 */
	@Override
	public boolean isLogin() {
		boolean result = false;
		userInfo = UserInfoLoader.load(preferences);
		if (userInfo != null) {
			BrandAccountItem accountItem = userInfo
					.getCurrentBrandAccountItem(preferences, userInfo);
			if (accountItem == null
					|| accountItem.getBandAccount() == null
					|| accountItem.getBandAccount().equals("")) {
				Toast.makeText(this, R.string.accountremoved, Toast.LENGTH_SHORT)
						.show();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * If any step throws, the exception is printed and the listener wiring after that step is
	 * skipped.
	 */
	private void initVersion() {
		try {
			String version = getString(R.string.version_name);
			versionText.setText("当前版本：V" + version);
			feedbackLayout.setOnClickListener(new FeedbackClickListener(this));

			updateLayout.setOnClickListener(new UpdateClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a logout request built from the stored account. Local state is cleared only in
	 * LogoutCallback after a successful reply, so a failed request leaves the user logged in.
	 */
	final void logout() {
		RequestDao requestDao = new RequestDao(HomeActivity.this,
				new LogoutCallback(this));

		// A local store that shadows the field, used only to build the request.
		PreferenceStore preferences = new PreferenceStore(this);
		List<NameValuePair> credentials = RequestData.logout(
				preferences.getString("account", new String[] { "" }),
				preferences);
		String url = Constants.server("http://203.0.113.10") + "/agent/1/authention/logout.json";
		requestDao.requestUrl(url, credentials, false, false);
	}

	/**
	 * Reached from the confirm button of the location dialog.
	 */
	final void openLocationSettings() {
		startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));

	}

	/**
	 * Gate for the hotspot tab. A location status other than 1 opens the settings dialog and
	 * leaves tabIndex unchanged. Status 1 switches to tab 2 even without a known location, after a
	 * toast saying so.
	 */
	final void onLocationClick() {

		if (locationManager.getStatus() != 1) {
			showLocationDialog();
		} else {
			if (UIApplication.getInstance().getLocation() == null) {
				Toast.makeText(this, getString(R.string.hotspot_nogps),
						Toast.LENGTH_LONG).show();
			}
			tabIndex = 2;
			refreshTabs();
			showCurrentTab();
		}
	}

	/**
	 * Confirm opens the location settings; cancel only dismisses.
	 */
	private void showLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.trustreal_icon);
		builder.setTitle("打开定位服务设置...");
		builder.setMessage("确认打开定位服务设置,请确认现在去定位服务设置以获得您的位置信息?");
		builder.setPositiveButton("确认", new LocationSettingsClickListener(this));
		builder.setNegativeButton("取消", new LocationCancelClickListener(this));
		builder.create().show();

	}

	/**
	 * tabIndex is used as the flipper child index, so the child order in the layout must match the
	 * cases in refreshTabs.
	 */
	final void showCurrentTab() {
		contentFlipper.setDisplayedChild(tabIndex);
	}

	/**
	 * Uses the shared alert_dialog layout with only the right button visible. The dialog is kept
	 * in logoutDialog so LogoutConfirmClickListener can dismiss it before calling logout. Touching
	 * outside does not close it.
	 */
	final void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layout = LayoutInflater.from(this);
		View view = layout.inflate(R.layout.alert_dialog, null);

		TextView btnLogout = (TextView) view
				.findViewById(R.id.RightButton);
		TextView btnCancel = (TextView) view
				.findViewById(R.id.bottonText);
		TextView message = (TextView) view
				.findViewById(R.id.contentText);

		message.setText(R.string.logoutdialogmessage);
		btnLogout.setOnClickListener(new LogoutConfirmClickListener(this));
		btnCancel.setVisibility(View.GONE);
		btnLogout.setText(R.string.ok);

		logoutDialog = builder.setView(view).show();
		logoutDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * @param message
	 *            要显示的消息
	 */
	public void showMessageDialog(String message) {
		// A local dialog that shadows the messageDialog field; both button listeners receive it
		// directly.
		final AlertDialog messageDialog = new AlertDialog.Builder(this).create();
		final LayoutInflater layout = LayoutInflater.from(this);
		View view = layout.inflate(R.layout.alert_dialog, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.titleText);
		TextView tvMessage = (TextView) view
				.findViewById(R.id.contentText);

		tvTitle.setText(this.getString(R.string.title_hint));
		tvMessage.setText(message);

		TextView btnRight = (TextView) view
				.findViewById(R.id.RightButton);
		btnRight.setText(R.string.ok);

		TextView btnLeft = (TextView) view
				.findViewById(R.id.bottonText);

		btnRight.setOnClickListener(new MessageConfirmClickListener(this, messageDialog));
		btnLeft.setText(R.string.cancel);
		btnLeft.setOnClickListener(new MessageCancelClickListener(this, messageDialog));

		messageDialog.show();
		// The custom view is set on the window after show, because AlertDialog installs its own
		// layout on first show and would replace content set earlier.
		messageDialog.getWindow().setContentView(view);

	}

	/**
	 * 将信号强度(-100 ~ -55)换算为0~100的等级
	 */
	public static int calcSignalLevel(int rssi, int numLevels) {
		// Maps RSSI linearly from -100 to -55 dBm onto 0 to 100, clamping outside that range. For
		// example, -77 gives 23 * 100 / 45 = 51.1, truncated to 51. Values of -100 or lower give
		// 0, and -55 or higher give 100.
		if (rssi <= -100) {
			return 0;
		} else if (rssi < -55) {
			int inputRange = -55 - (-100);
			int outputRange = (100 - 0);
			// Float math keeps the fraction until the final cast truncates it.
			return ((int) ((float) (rssi - (-100)) * outputRange / inputRange));
		} else {
			return 100;
		}
	}

	/**
	 * Shows the SSID, or 无连接 when the SSID is null or reported unknown, or the RSSI is at or below
	 * -110. It hides the needle view; message 200, posted right after 100, makes it visible again
	 * in startRotateAnimation. Any exception is swallowed and the views stay as they were.
	 */
	public void updateWifiName(WifiInfo wifiInfo) {
		try {
			wifiNameText = (TextView) findViewById(R.id.tvWifiState);
			wifiSignalView = findViewById(R.id.ivWifiState);
			String name = wifiInfo.getSSID();

			if (name == null || name.equals("<unknown ssid>")) {
				name = "无连接";
			}
			if (wifiInfo.getRssi() <= -110) {
				name = "无连接";
			}

			wifiSignalView.setVisibility(View.GONE);
			wifiNameText.setText(name);

		} catch (Exception e) {

		}
	}

	/**
	 * Rotates the needle from -120 degrees to (level - 0.5) * 240, so level 0 ends at -120, 0.5 at
	 * 0 and 1 at 120. A level of 0.51 ends at about 2.4 degrees. The pivot is the horizontal
	 * center at two thirds of the height, and fillAfter holds the final angle after the 2-second
	 * run.
	 */
	@SuppressLint("NewApi")
	public void startRotateAnimation(float level) {
		RotateAnimation an = new RotateAnimation(-120, (level - 0.5F) * 240,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.66f);
		an.setDuration(2000);
		an.setFillAfter(true);
		wifiSignalView = findViewById(R.id.ivWifiState);
		wifiSignalView.setVisibility(View.VISIBLE);
		wifiSignalView.setAnimation(an);
		an.start();
	}

	/**
	 * Does nothing for a null or empty URL; otherwise passes the URL and TITLE extras to the
	 * Schedule screen.
	 */
	public void openSchedule(String surl, String title) {
		if (surl != null && !surl.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("URL", surl);
			intent.putExtra("TITLE", title);
			intent.setClass(this, Schedule.class);
			startActivity(intent);
		}
	}

	/**
	 * Requests the gateway online status for the stored user. It creates preferences when null
	 * because it can be reached before initViews has set it up elsewhere.
	 */
	final void checkOnlineStatus() {
		RequestDao dao = new RequestDao(
				HomeActivity.this, new OnlineStatusCallback(this));

		if (preferences == null) {
			preferences = new PreferenceStore(this);
		}
		userInfo = UserInfoLoader.load(preferences);
		dao.requestUrlWithDefaultTimeout(
				Constants.URL_ONLINESTATUS,
				RequestData.getGateWayParam(userInfo,
						preferences), false, false, 0);

	}

	/**
	 * First Back shows a toast and records the time; a second within backPressInterval finishes.
	 * For example, presses at 10 000 and 11 500 ms close the screen (1 500 < 2 000), while a press
	 * at 13 000 after one at 10 000 only shows the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastBackPressTime >= backPressInterval) {
				Toast.makeText(this, getString(R.string.back_again),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentTime;
			} else {
				finish();
			}

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * The worker thread only posts checkBrandAccount back to the main thread, which that method
	 * needs because it shows toasts, may finish the activity and starts a request.
	 */
	final void loadData() {
		new Thread(new LoadDataRunnable(this)).start();
	}

	/**
	 * Lists the user's broadband accounts from the userInfo field; items and ids are positions.
	 * getCount reads the brand list, so it needs a userInfo with a non-null list.
	 */
	public class BrandAccountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userInfo.getBrandList().size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
			// Inflates a row only when no recycled view is supplied.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.brand_account_list_item, parent, false);
			}

			BrandAccount item = (BrandAccount) userInfo.getBrandList().get(position);
			TextView textName = (TextView) convertView
					.findViewById(R.id.textName);
			ImageView selectView = (ImageView) convertView
					.findViewById(R.id.imageSelect);
			View panel = convertView.findViewById(R.id.panelAccount);

			if (preferences == null) {
				preferences = new PreferenceStore(HomeActivity.this);
			}
			BrandAccount current = BandAccountBussiness
					.getCurrentBandAccount(preferences);

			// The tick appears on the row whose net account equals the stored current one; a null
			// current account marks no row.
			if (current != null
					&& current.getNetAccount().equals(item.getNetAccount())) {
				selectView.setVisibility(View.VISIBLE);
			}
			textName.setText(item.getNetAccount());
			// The listener is an inner class of the activity, so it writes through the activity's
			// preferences and refreshes its header.
			panel.setOnClickListener(new AccountItemClickListener(this, selectView, item));

			return convertView;
		}

	}

	/** 首页的点击: 刷新、设置菜单、未登录提示 */
	static class HomeClickListener implements View.OnClickListener {
		final HomeActivity activity;

		HomeClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The refresh text re-reads the account header and posts a fresh signal reading.
			if (id == R.id.tvTabOne) {
				activity.refreshAccountInfo();
				activity.refreshSignal();
			} else if (id == R.id.menuItemOne || id == R.id.menuItemTwo || id == R.id.tvNotLoginHint) {
				// 切换账号 / 登录
				Intent intent = new Intent(activity, LoginDebugActivity.class);
				// LoginTitleType is 0 from the not-logged-in hint and 1 from the first two menu
				// items.
				intent.putExtra("LoginTitleType", id == R.id.tvNotLoginHint ? 0 : 1);
				activity.startActivity(intent);
			} else if (id == R.id.menuItemThree) {
				activity.startActivity(new Intent(activity, CommonproblemActivity.class));
			} else if (id == R.id.menuItemFour) {
				// Menu item four and the bottom panel reuse the feedback and update listeners
				// directly.
				new FeedbackClickListener(activity).onClick(v);
			} else if (id == R.id.menuItemFive) {
				activity.showLogoutDialog();
			} else if (id == R.id.bottomPanel) {
				new UpdateClickListener(activity).onClick(v);
			}
		}
	}

	/** 底部标签: 切换显示的页 */
	static class TabClickListener implements View.OnClickListener {
		final HomeActivity activity;

		TabClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The hotspot tab and right panel go through onLocationClick, which sets tabIndex 2
			// itself only when location is available, so this returns before the shared redraw.
			if (id == R.id.tabLayout321 || id == R.id.rightPanel) {
				// 附近的热点需要定位
				activity.onLocationClick();
				return;
			}
			if (id == R.id.tabLayout320 || id == R.id.container) {
				activity.tabIndex = 0;
			} else if (id == R.id.tabLayout322) {
				activity.tabIndex = 1;
			} else if (id == R.id.tabLayout323) {
				activity.tabIndex = 3;
			}
			// Ids not matched above keep the current tabIndex, and the bar and flipper are redrawn
			// anyway.
			activity.refreshTabs();
			activity.showCurrentTab();
			activity.onTabChanged(activity.tabIndex);
		}
	}

	/** 100: 显示 Wi-Fi 名称; 200: 按信号强度转动信号图标 */
	static class WifiHandler extends Handler {
		final HomeActivity activity;

		WifiHandler(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			WifiInfo info = (WifiInfo) msg.obj;
			// Runs on the main thread. A null reading or a finishing activity drops the message,
			// so the views of a closing screen are not touched.
			if (info == null || activity.isFinishing()) {
				return;
			}
			if (msg.what == 100) {
				activity.updateWifiName(info);
			} else if (msg.what == 200) {
				// calcSignalLevel returns 0 to 100; dividing by 100f gives the 0 to 1 level. For
				// example, RSSI -77 gives 0.51.
				activity.startRotateAnimation(calcSignalLevel(info.getRssi(), 100) / 100f);
			}
		}
	}

	/** 定时刷新信号 */
	static class RefreshTimerTask extends TimerTask {
		final HomeActivity activity;

		RefreshTimerTask(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on the Timer thread; the isFinishing check stops readings from being posted
			// once the activity is closing.
			if (activity.autoRefresh && !activity.isFinishing()) {
				activity.refreshSignal();
			}
		}
	}

	/** 页面恢复时在后台读取信号 */
	static class BackgroundTaskRunnable implements Runnable {
		final HomeActivity activity;

		BackgroundTaskRunnable(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Each onResume starts a new thread for one reading.
			activity.refreshSignal();
		}
	}

	/** 载入数据: 在界面线程检查宽带账号并请求分享内容 */
	static class LoadDataRunnable implements Runnable {
		final HomeActivity activity;

		LoadDataRunnable(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Hands the work to the main thread, since checkBrandAccount touches the UI.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.checkBrandAccount();
				}
			});
		}
	}

	/** 分享内容的回复: 显示分享说明 */
	static class BrandAccountCallback implements UICallBackDao {
		final HomeActivity activity;

		BrandAccountCallback(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// A non-JSON reply shows a generic error, and a JSON reply with a failing status shows
			// the server's error. Otherwise the description appears in a message dialog.
			if (!(data instanceof JSONObject)) {
				ResponseData.showError(activity);
			} else if (!ResponseData.responseStatus((JSONObject) data)) {
				ResponseData.showResponseError((JSONObject) data, activity);
			} else {
				activity.showMessageDialog(((JSONObject) data).optString("description"));
			}
		}
	}

	/** 退出的回复: 成功后本机也退出登录 */
	static class LogoutCallback implements UICallBackDao {
		final HomeActivity activity;

		LogoutCallback(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			if (!(data instanceof JSONObject)) {
				ResponseData.showError(activity);
				return;
			}
			if (!ResponseData.responseStatus((JSONObject) data)) {
				ResponseData.showResponseError((JSONObject) data, activity);
				return;
			}
			((UIApplication) activity.getApplication()).setHasLogin(false);
			// The login flag is cleared on the line above and the token here, both before
			// refreshAccountInfo, so the header redraws as not logged in.
			activity.preferences.putString("token", "");
			activity.refreshAccountInfo();
			activity.phoneText.setText("号码:");
			activity.loginButton.setText(R.string.login);
			activity.myToastShort(((JSONObject) data).optString("description"));
		}
	}

	/** 宽带在线状态: 在线时显示信号图标 */
	static class OnlineStatusCallback implements UICallBackDao {
		final HomeActivity activity;

		OnlineStatusCallback(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// Non-JSON or failed replies leave the icons as they were.
			if (data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)) {
				// optInt returns 0 for a missing key, which hides the icons.
				int visibility = ((JSONObject) data).optInt("onlineStatus") == 1 ? View.VISIBLE : View.GONE;
				activity.signalIconA.setVisibility(visibility);
				activity.signalIconB.setVisibility(visibility);
				activity.signalIconC.setVisibility(visibility);
				activity.signalIconD.setVisibility(visibility);
			}
		}
	}

	/** 打开一个页面 */
	static class OpenScreenListener implements View.OnClickListener {
		final HomeActivity activity;
		final Class<?> screen;

		OpenScreenListener(HomeActivity activity, Class<?> screen) {
			this.activity = activity;
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// Subclasses only choose the target screen; some override onClick to run a check
			// first.
			activity.startActivity(new Intent(activity, screen));
		}
	}

	/** 未登录时点击账号: 去登录 */
	static class AccountTextClickListener extends OpenScreenListener {
		AccountTextClickListener(HomeActivity activity) {
			// Same target as LoginClickListener, without its logged-in check.
			super(activity, LoginDebugActivity.class);
		}
	}

	/** 登录/退出按钮 */
	static class LoginClickListener extends OpenScreenListener {
		LoginClickListener(HomeActivity activity) {
			super(activity, LoginDebugActivity.class);
		}

		@Override
		public void onClick(View v) {
			// Uses the application login flag: when logged in it shows the logout confirmation,
			// otherwise it opens the login screen.
			if (activity.isUserLoggedIn()) {
				activity.showLogoutDialog();
			} else {
				super.onClick(v);
			}
		}
	}

	/** 首页功能: 一键排障 */
	static class Panel0ClickListener extends OpenScreenListener {
		Panel0ClickListener(HomeActivity activity) {
			super(activity, OneKeyPushMatter.class);
		}
	}

	/** 首页功能: 自助排障(需有宽带账号, 否则先登录) */
	static class Panel1ClickListener extends OpenScreenListener {
		Panel1ClickListener(HomeActivity activity) {
			super(activity, AutoDebugActivity.class);
		}

		@Override
		public void onClick(View v) {
			// Uses the account-based isLogin, which also shows a toast when the account is
			// missing, before falling back to the login screen.
			if (activity.isLogin()) {
				super.onClick(v);
			} else {
				activity.startActivity(new Intent(activity, LoginDebugActivity.class));
			}
		}
	}

	/** 首页功能: 家庭控制 */
	static class Panel3ClickListener extends OpenScreenListener {
		Panel3ClickListener(HomeActivity activity) {
			super(activity, FamilyContorl.class);
		}
	}

	/** 首页功能: 故障自检 */
	static class Panel2ClickListener implements View.OnClickListener {
		final HomeActivity activity;

		Panel2ClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, SelfCheckGuideActivity.class);
			// Passes the userInfo field as last loaded by onResume or another refresh.
			intent.putExtra("UserInfo", activity.userInfo);
			activity.startActivity(intent);
		}
	}

	/** 首页功能: 附近热点 */
	static class Panel4ClickListener implements View.OnClickListener {
		final HomeActivity activity;

		Panel4ClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same location gate as the hotspot tab.
			activity.onLocationClick();
		}
	}

	/** 意见反馈 */
	static class FeedbackClickListener implements View.OnClickListener {
		final HomeActivity activity;

		FeedbackClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// TYPE_YJFK and towebActivity come from the base activity.
			activity.towebActivity(TYPE_YJFK, "意见反馈", 0, 0);
		}
	}

	/** 检查更新 */
	static class UpdateClickListener implements View.OnClickListener {
		final HomeActivity activity;

		UpdateClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The helper's hand flag is set to true on this path only; onCreate calls
			// updateVersion without it.
			activity.homeViewHelper.setHand(true);
			activity.homeViewHelper.updateVersion();
		}
	}

	/** 去打开定位服务 */
	static class LocationSettingsClickListener implements DialogInterface.OnClickListener {
		final HomeActivity activity;

		LocationSettingsClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The AlertDialog button closes the dialog itself; this only opens the location
			// settings screen.
			activity.openLocationSettings();
		}
	}

	/** 不打开定位服务 */
	static class LocationCancelClickListener implements DialogInterface.OnClickListener {
		final HomeActivity activity;

		LocationCancelClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 确认退出登录 */
	static class LogoutConfirmClickListener implements View.OnClickListener {
		final HomeActivity activity;

		LogoutConfirmClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the request starts; the reply comes later in
			// LogoutCallback.
			activity.logoutDialog.dismiss();
			activity.logout();
		}
	}

	/** 消息框的确定 */
	static class MessageConfirmClickListener implements View.OnClickListener {
		final HomeActivity activity;
		final AlertDialog dialog;

		MessageConfirmClickListener(HomeActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Closes only the dialog it was built with.
			dialog.dismiss();
		}
	}

	/** 消息框的取消 */
	static class MessageCancelClickListener extends MessageConfirmClickListener {
		/**
		 * Cancel behaves like confirm and closes the dialog.
		 */
		MessageCancelClickListener(HomeActivity activity, AlertDialog dialog) {
			super(activity, dialog);
		}
	}

	/** 选中一个宽带账号: 设为当前账号 */
	class AccountItemClickListener implements View.OnClickListener {
		/**
		 * Kept so the list can be redrawn after a selection.
		 */
		final BrandAccountAdapter adapter;
		final ImageView selectView;
		final BrandAccount item;

		AccountItemClickListener(BrandAccountAdapter adapter, ImageView selectView, BrandAccount item) {
			this.adapter = adapter;
			this.selectView = selectView;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Saves the choice first, so notifyDataSetChanged and refreshAccountInfo both read the
			// new current account.
			BandAccountBussiness.SaveCurrentBandAccount(item, preferences);
			selectView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// The dialog field may be null when no list dialog has been assigned.
			if (dialog != null) {
				dialog.dismiss();
			}
			refreshAccountInfo();
		}
	}

}
