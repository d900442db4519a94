/*
 * Shows the home screen: a login or account summary, broadband details, current network and
 * signal, and a paged grid of menu buttons built from stored or default menu definitions. The
 * menus are built once in onCreateView and again in refreshPager. Each onResume repaints every
 * section from state held on the host V2_HomeActivity and starts phone signal updates, which
 * onPause stops. The share button sends a request whose reply comes back through ShareCallback to
 * StatusHandler, and only then can the button be used again. A WiFi refresh is blocked while the
 * signal needle animation runs.
 */
package com.v2.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.ChangeAccountActivity;
import com.zalvilio.mobilemanager.activity.HomeRouterActivity;
import com.zalvilio.mobilemanager.activity.WifiDetectorActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.BrandInfo;
import com.zalvilio.mobilemanager.model.OnlineStatus;
import com.zalvilio.mobilemanager.model.ShareResult;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.ActivityNavigator;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.DateUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.StringUtil;
import com.zalvilio.peace.mobilemanager.newpic.OneKeyPushMatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.h5a.H5Plus_WebView;
import com.umeng.analytics.MobclickAgent;
import com.v2.activity.V2_CommonProblemActivity;
import com.v2.activity.V2_HomeActivity;
import com.v2.activity.V2_SpeedActivity;
import com.v2.activity.V2_UpAndDownActivity;
import com.v2.config.AppConfig;
import com.v2.menu.DefaultMenus;
import com.v2.menu.MenuHelper;
import com.v2.util.DeviceInfo;
import com.v2.util.LoginHelper;
import com.v2.util.NetworkUtil;
import com.v2.util.ToastUtil;
import com.v2.fragment.help.HomeOnPageChangeListener;
import com.v2.fragment.help.HomePagerAdapter;
import com.v2.fragment.help.MenuViewFactory;
import com.v2.model.MenuModel;

import java.lang.reflect.Type;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.util.Utils;

/**
 * 主页面
 */
@SuppressLint("InflateParams")
public class HomeFragment extends Fragment implements View.OnClickListener {

	View rootView;
	final String TAG = HomeFragment.class.getName();

	/**
	 * Message codes for StatusHandler: POLL_SHARE carries a ShareResult or null, and POLL_ONLINE
	 * carries an OnlineStatus.
	 */
	private static final int POLL_ONLINE = 300;
	private static final int POLL_SHARE = 400;

	/**
	 * Cleared when the signal needle animation starts and set again when it ends, so the network
	 * button does nothing while the needle is moving.
	 */
	boolean wifiRefreshEnabled = true;

	TextView userNameText, accessTypeText, bandwidthText, networkStateText,
			accountStateText, lastOnlineText;

	View signalMeterView, loginPromptView, signInHintView, loginInfoView;
	TextView currentNetworkText, rssiText, networkTypeText, signalText, repairText;

	V2_HomeActivity activity;

	ArrayList<View> pageViews;
	ArrayList<View> menuItemViews;
	ArrayList<RadioButton> pageIndicators;

	ViewPager menuPager;

	HomePagerAdapter pagerAdapter;

	/**
	 * Created in the constructor. The no-argument Handler binds to the looper of the thread that
	 * builds the fragment, so ShareCallback replies are handled on that thread.
	 */
	StatusHandler statusHandler;

	/**
	 * The contracted bandwidth from the latest brand info, or empty when there is none. It is
	 * passed to the speed test screen as the "brand" extra.
	 */
	String brandName;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type. Every later method reads shared state, such as brandInfo, onlineStatus and login
        // flags, through this field.
        this.activity = (V2_HomeActivity) activity;
    }

	public static Fragment newInstance() {
		return new HomeFragment();
	}

	public HomeFragment() {
		super();
		statusHandler = new StatusHandler(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The refresh button is wired here to start a share request, and the menu button is
		// hidden.
		rootView = inflater.inflate(R.layout.fragment_home, container, false);

		rootView.findViewById(R.id.button_refresh).setOnClickListener(this);
		rootView.findViewById(R.id.button_menu).setVisibility(View.GONE);

		long startTime = System.currentTimeMillis();
		// bindViews must run before the update methods use the text fields. loadMenus must run
		// before setupPager, because the adapter and page listener take the lists it fills.
		bindViews();
		loadMenus();
		setupPager();
		// Selects the first page and its indicator by hand. pageIndicators.get(0) assumes
		// loadMenus built at least one page.
		menuPager.setCurrentItem(0);
		pageIndicators.get(0).setChecked(true);
		ToastUtil.log(TAG, "load dyn menu cost " + (System.currentTimeMillis() - startTime));
		return rootView;
	}

	/**
	 * 绑定各个组件
	 */
	private void bindViews() {
		rootView.findViewById(R.id.button_network).setOnClickListener(this);
		loginInfoView = rootView.findViewById(R.id.include_login_info);

		userNameText = (TextView) rootView.findViewById(R.id.account_name);
		accessTypeText = (TextView) rootView.findViewById(R.id.access_type);
		bandwidthText = (TextView) rootView.findViewById(R.id.bandwidth_info);
		networkStateText = (TextView) rootView.findViewById(R.id.network_state);
		accountStateText = (TextView) rootView.findViewById(R.id.account_state);
		lastOnlineText = (TextView) rootView.findViewById(R.id.last_line_time);
		userNameText.setOnClickListener(this);
		bandwidthText.setOnClickListener(this);

		loginPromptView = rootView.findViewById(R.id.view_login_prompt);
		rootView.findViewById(R.id.text_register).setOnClickListener(this);
		rootView.findViewById(R.id.btn_login).setOnClickListener(this);
		currentNetworkText = (TextView) rootView.findViewById(R.id.currentNetworkLabel);
		signalText = (TextView) rootView.findViewById(R.id.signalStrength);
		networkTypeText = (TextView) rootView.findViewById(R.id.networkType);
		rssiText = (TextView) rootView.findViewById(R.id.signalText);
		signalMeterView = rootView.findViewById(R.id.signalMeter);
	}

	/**
	 * 加载菜单
	 */
	private void loadMenus() {
		// On a reload the existing lists are cleared and reused. pagerAdapter exists here because
		// setupPager ran after the first load, and it is told about the now empty page list at
		// once.
		if (pageViews != null) {
			pageViews.clear();
			pagerAdapter.notifyDataSetChanged();

		} else {
			pageViews = new ArrayList<>();
		}
		
		if (menuItemViews != null) {
			menuItemViews.clear();
		} else {
			menuItemViews = new ArrayList<>();
		}

		// Menu definitions are stored as JSON per tab, under the key "dyn_menu_" plus the
		// activity's tab index.
		PreferenceStore store = activity.getPrefsHelper();
		String menuKey = "dyn_menu_" + activity.getTabIndex();
		String menuJson = store.getString(menuKey, "");
		Type type = new TypeToken<ArrayList<MenuModel>>() {
		}.getType();
		// Gson returns null for the empty default string, which sends an empty store to the
		// default menu set below.
		ArrayList<MenuModel> menuModels = new Gson().fromJson(menuJson, type);

		boolean isDefMenu = false;
		// isDefMenu tells MenuViewFactory that the views come from the built-in list and not from
		// stored definitions.
		if (menuModels == null || menuModels.size() == 0) {// 加载默认菜单
            menuModels = DefaultMenus.create();
            ToastUtil.log("加载默认列表  " + new Gson().toJson(menuModels));
            isDefMenu = true;
        }
		MenuHelper.prepareMenus(menuModels);

		// 菜单分页
		int pageNum = menuModels.size() / 8; // 每一页8个菜单
		// Each page holds eight menus, four per row, and integer division sets the page count. For
		// example, 16 menus give 2 pages.
		for (int i = 0; i < pageNum; ++i) {
			TableLayout tab = (TableLayout) activity.getLayoutInflater()
					.inflate(R.layout.v2_item_pager_home, null);
			pageViews.add(tab);
		}

		// One listener is shared by all menu views. It reads the MenuModel from each view's tag to
		// decide the action.
		MenuClickListener clickListener = new MenuClickListener();

		for (int i = 0; i < menuModels.size(); i++) {
			MenuModel menuModel = menuModels.get(i);
			View menuView = MenuViewFactory.createMenuView(activity, menuModel, isDefMenu);

			TableRow row = null;
			// Menu i goes to page i / 8. Its slot on the page, i % 8, picks the row: slots 0 to 3
			// go to the first row and 4 to 7 to the second. For example, i = 10 lands on page 1,
			// slot 2, first row.
			int mod = i % 8;
			row = (TableRow) pageViews.get(i / 8).findViewById(
					mod < 4 ? R.id.home_row0 : R.id.home_row1);

			TableRow.LayoutParams params = new TableRow.LayoutParams();
			params.width = 0;
			params.weight = 1;
			params.height = LayoutParams.MATCH_PARENT;

			// A menu code of -1 marks an entry that gets no click listener. refreshMenuState also
			// keeps it disabled.
			if (menuModel.getMenuCode() != -1) {
				menuView.setOnClickListener(clickListener);
			}
			menuView.setTag(menuModel);
			row.addView(menuView, params);
			menuItemViews.add(menuView);
			// A thin divider view follows every menu in its row and uses the login background
			// color.
			View view = new View(activity);
			view.setBackgroundColor(getResources().getColor(R.color.login_bg));
			TableRow.LayoutParams params1 = new TableRow.LayoutParams();
			params1.width = (int) getResources().getDimension(
					R.dimen.v2_fragment_home_item_divider_width);
			params1.height = LayoutParams.MATCH_PARENT;
			row.addView(view, params1);

			// Keeps the views for the sign-in badge (code 1007) and the repair-order text (code
			// 1004). updateSignInHint and updateRepairMenu update them later and do nothing when
			// that menu is absent.
			if (menuModel.getMenuCode() == 1007) {
				signInHintView = menuView.findViewById(R.id.signInHint);
			}

			if (menuModel.getMenuCode() == 1004) {// 故障单
				repairText = (TextView) menuView
						.findViewById(R.id.faultTextView);
				repairText.setText("");
				updateRepairMenu(activity.brandInfo);
			}
		}

		LinearLayout indicatorLayout = (LinearLayout) rootView.findViewById(R.id.pageIndicatorLayout);
		// Old indicators are removed from the layout before new ones are made, so a reload does
		// not stack a second set.
		if (pageIndicators != null && pageIndicators.size() > 0) {
			for (int i = 0; i < pageIndicators.size(); i++) {
				indicatorLayout.removeView(pageIndicators.get(i));
			}
			pageIndicators.clear();
		} else {
			pageIndicators = new ArrayList<>();
		}
		
		// One radio indicator per page. Every indicator after the first gets a left margin to
		// space them apart.
		for (int i = 0; i < pageNum; i++) {
			RadioButton indicator = MenuViewFactory.createIndicator(activity);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				params.leftMargin = (int) getResources().getDimension(
						R.dimen.v2_fragment_homgactivitye_indicator_margin_left);
			}
			indicatorLayout.addView(indicator, params);
			pageIndicators.add(indicator);
		}
	}

	/**
	 * 设置 Pager
	 */
	private void setupPager() {
		// The adapter and the page change listener share the lists filled by loadMenus. Later
		// reloads change those lists in place and do not replace them.
		pagerAdapter = new HomePagerAdapter(pageViews);
		menuPager = (ViewPager) rootView.findViewById(R.id.v2_homepager);
		menuPager.setAdapter(pagerAdapter);
		menuPager.addOnPageChangeListener(new HomeOnPageChangeListener(
				pageIndicators));
	}

	/**
	 * 根据登录状态更新各个Item的可用状态
	 */
	private void refreshMenuState() {
		// Menus that need login stay faded and unclickable until the user is logged in. All other
		// menus are fully enabled.
		boolean hasLogin = activity.isLoggedIn();
		for (View view : menuItemViews) {
			MenuModel model = (MenuModel) view.getTag();
			if (model.getNeedLogin() == 1) {
				setViewEnabled(view, hasLogin);
			} else {
				setViewEnabled(view, true);
			}
			// Entries with code -1 are always disabled, whatever the login state.
			if (model.getMenuCode() == -1) {
				view.setEnabled(false);
				view.setClickable(false);
			}
		}
		// The activity's loginPending flag is set after the first call, so the menu hint shows
		// only once per activity.
		if (! activity.loginPending) {
			LoginHelper.showMenuHint(activity);
			activity.loginPending = true;
		} 
	}
	
	
	/**
	 * A disabled menu is drawn with alpha 80 of 255, about 31% opacity, and also stops taking
	 * clicks.
	 */
	private void setViewEnabled(View view, boolean enabled) {
		if (enabled) {
			setViewAlpha(view, 255);
		} else {
			setViewAlpha(view, 80);
		}
		view.setEnabled(enabled);
		view.setClickable(enabled);
	}
	
	/**
	 * On API 11 and above the whole view fades through setAlpha, for example 80 / 255 ≈ 0.31.
	 * Below that, only the direct children are faded: text, hint and link colors of TextViews, and
	 * the drawables of ImageViews. Deeper children keep their look.
	 */
	@SuppressLint("NewApi")
	private void setViewAlpha(View view, int alpha) {
		if (Build.VERSION.SDK_INT < 11) {

			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View v = vg.getChildAt(i);

					if (v instanceof TextView) {
						TextView textView = (TextView) v;
						textView.setTextColor(textView.getTextColors()
								.withAlpha(alpha));
						textView.setHintTextColor(textView.getHintTextColors()
								.withAlpha(alpha));
						textView.setLinkTextColor(textView.getLinkTextColors()
								.withAlpha(alpha));

					} else if (v instanceof ImageView) {
						ImageView image = (ImageView) v;

						if (image.getDrawable() != null) {
							image.getDrawable().setAlpha(alpha);
						}
					}
				}
			}
		} else {
			// 3.0以上版本
			view.setAlpha(alpha / 255.0f);
		}

	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, before the first onResume, which registers it with TelephonyManager.
		signalListener = new SignalStrengthListener();
	}

	/**
	 * 更新上线信息
	 */
	public void updateOnlineStatus() {

		// The labels are reset to "no login time" and the offline icon first, so stale values
		// never remain when the status is null or has no time.
		OnlineStatus onlineStatus = activity.onlineStatus;
		lastOnlineText.setText("最近上线时间：无");
		userNameText.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.home_nologin_icon, 0,
				R.drawable.setting_info_icon, 0);
		if (onlineStatus != null) {
			if (!Utils.isEmpty(onlineStatus.getLoginTime())) {
				String loginTimeStr = DateUtil
						.formatTime(onlineStatus.getLoginTime());
				if (!Utils.isEmpty(loginTimeStr)) {
					lastOnlineText.setText("最近上线时间：" + loginTimeStr);
				}
			}

			// An online status of 1 switches the leading icon to the green one.
			if (onlineStatus.getOnlineStatus() == 1) {// 已上线
				userNameText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.setting_info_green_icon, 0,
						R.drawable.setting_info_icon, 0);
			}

		}

	}

	/**
	 * 更新宽带
	 */
	public void updateBrandInfo() {
			// Fills the four broadband labels from the activity's brand info, or shows "none" in
			// each when it is absent. The repair menu text is then brought into line with the same
			// brand info.
			BrandInfo brandInfo = activity.brandInfo;
			if (brandInfo != null) {
				this.brandName = brandInfo.getDownloadBrand();
				accessTypeText.setText("接入方式："
						+ brandInfo.getAccessTypeString());
				bandwidthText.setText("签约宽带：" + brandInfo.getDownloadBrand());
				networkStateText.setText("网络情况："
						+ brandInfo.getFunctionState());
				accountStateText.setText("账户状态："
						+ brandInfo.getPayStateString());
			} else {
				this.brandName = "";
				accessTypeText.setText("接入方式："+ "无");
				bandwidthText.setText("签约宽带：" + "无");
				networkStateText.setText("网络情况：" + "无");
				accountStateText.setText("账户状态：" + "无");

			}
			// Runs in both branches, so a null brand info also clears the repair-order text.
			updateRepairMenu(brandInfo);
	}

	/**
	 * With brand info, shows whether a repair order exists, using a different color for each case.
	 * Without it, the text is blank. Nothing happens if no 1004 menu was built.
	 */
	private void updateRepairMenu(BrandInfo brandInfo) {
		if (repairText != null) {
			if (brandInfo != null) {
				if (brandInfo.isHasRepairedMenu()) {
					repairText.setText("有故障单");
					repairText.setTextColor(getResources().getColor(
							R.color.z3_hint_color_0));
				} else {
					repairText.setText("无故障单");
					repairText.setTextColor(getResources().getColor(
							R.color.hint_color_2));
				}
			} else {
				repairText.setText("");
			}
		}

	}

	/**
	 * 更新签到信息
	 */
	public void updateSignInHint() {
		// The sign-in badge depends on the current broadband account. Nothing changes when there
		// is no current account or it has no account number.
		PreferenceStore store = activity.getPrefsHelper();

		UserInfo userInfo = UserInfoLoader.load(store);
		BrandAccountItem brand = userInfo.getCurrentBrandAccountItem(store,
				userInfo);
		if (brand != null) {
			String band = brand.getBandAccount();
			if(band==null)
				return;
			// The last sign time is stored per broadband account, so switching accounts gives a
			// separate badge state.
			String lastSignKey = "v2_lastSign_" + band;
			long lastSign = store.getLong(lastSignKey, 0L);
			long servertime = AppConfig.serverTime;
			// A server time of zero means no server time is known yet, so the badge is hidden.
			if (servertime == 0) {
				if (signInHintView != null) {
					signInHintView.setVisibility(View.GONE);
				}
			} else {
				// With no recorded sign-in for this account, the badge is shown.
				if (lastSign == 0) {
					if (signInHintView != null) {
						signInHintView.setVisibility(View.VISIBLE);
					}
				} else {
					// The server time is turned into sign time through DeviceInfo. The badge shows
					// when that value is more than 1000 ms past the stored sign time, and is
					// hidden otherwise.
					long localTimeMillis = DeviceInfo.toSignTime(servertime);
					if (localTimeMillis - lastSign > 1000l) {
						if (signInHintView != null) {
							signInHintView.setVisibility(View.VISIBLE);
						}
					} else {
						if (signInHintView != null) {
							signInHintView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * 更新用户信息
	 */
	private void updateUserInfo() {
		// Login state comes from the application object. It switches between the account info
		// panel and the login prompt.
		boolean hasLogin = ((UIApplication) activity.getApplication())
				.isHasLogin();
		if (hasLogin) {
			loginInfoView.setVisibility(View.VISIBLE);
			loginPromptView.setVisibility(View.GONE);
			PreferenceStore store = activity.getPrefsHelper();
			UserInfo userInfo = UserInfoLoader.load(store);
			BrandAccountItem brand = userInfo.getCurrentBrandAccountItem(store,
					userInfo);
			if (brand != null) {
				// The account number is masked before display, with a placeholder when it is
				// empty. The area code falls back from the broadband account to the user's.
				String bandAccount = StringUtil.hiddenNumber(brand
						.getBandAccount());
				if (Utils.isEmpty(bandAccount))
					bandAccount = "无宽带账号";

				String areaCode = brand.getAreaCode();

				if (TextUtils.isEmpty(areaCode))
					areaCode = userInfo.getAreaCode();
				String loginText = String.format("您好，%s用户："
						+ bandAccount, MenuViewFactory.getAreaName(activity, areaCode));
				userNameText.setText(loginText);
			} else {
				String loginText = String.format("您好，%s用户",
						MenuViewFactory.getAreaName(activity, userInfo.getAreaCode()));
				userNameText.setText(loginText);
			}
			// hasJustLoggedIn limits the login hint to the first logged-in refresh.
			if (!activity.hasJustLoggedIn) {
				activity.hasJustLoggedIn = true;
				LoginHelper.showLoginHint(activity);
			}
		} else {
			loginInfoView.setVisibility(View.GONE);
			loginPromptView.setVisibility(View.VISIBLE);

			((UIApplication) activity.getApplication()).setHasLogin(false);
		}
		activity.hasJustLoggedIn = true;
	}

	/**
	 * The last detected network type. SignalStrengthListener also reads it, so cellular signal
	 * updates label the right network.
	 */
	String networkType;

	/**
	 * 更新网络信息
	 */
	public void updateNetworkInfo(boolean updateSignal) {
		// For WiFi, the signal and SSID come from WifiManager. For any other type, the label shows
		// no signal and the SSID text is cleared.
		networkType = NetworkUtil.getNetworkType(activity);
		if ("WiFi".equals(networkType)) {
			networkTypeText.setText(getString(R.string.network_status_wifi));
			updateWifiInfo(updateSignal);
		} else {
			if ("4G".equals(networkType)) {
				updateNetworkLabel(networkType, "无信号");
			} else {
				updateNetworkLabel(networkType, "无信号");
			}
			signalText.setText("");
			networkTypeText.setText(getString(R.string.network_status_other));
		}
	}

	/**
	 * Stops repeated share requests. It is cleared when a request starts and set again when the
	 * reply is handled, on every onResume, and on an activity result with request code 1234.
	 */
	boolean clickEnabled = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_refresh: // 分享
			// Only the first tap sends a request until clickEnabled is restored.
			if (clickEnabled) {
				requestShare();
				clickEnabled = false;
			}
			break;
		case R.id.button_network: // 刷新网络
			if (wifiRefreshEnabled) {
				updateNetworkInfo(true);
			}

			break;
		case R.id.account_name:
			startActivity(new Intent(activity, ChangeAccountActivity.class));
			break;
		case R.id.bandwidth_info: // 宽带切换
			LoginHelper.showBrandSwitch(activity);

			break;

		// Register falls through to login, so both start the login flow and pass their own view
		// id.
		case R.id.text_register:

		case R.id.btn_login: // 登录
			activity.startLoginForResult(v.getId());
			break;

		}

	}

	/**
	 * 代理主页菜单 的点击事件
	 */
	private class MenuClickListener implements
			android.view.View.OnClickListener {
		/**
		 * Menu codes 1001, 1004, 1005, 1006 and 1009 open their screens without a login check.
		 * Code 1002 needs both login and a bound broadband account. Every other code follows the
		 * model's own needLogin and needBrandAccount flags.
		 */
		@Override
		public void onClick(View v) {
			boolean hasLogin = activity.isLoggedIn();
			MenuModel model = (MenuModel) v.getTag();

			switch (model.getMenuCode()) { // 根据菜单Code
			case 1001: // 宽带信号侦测
				activity.startMoni(201);
				ActivityNavigator.startActivity(activity, WifiDetectorActivity.class);
				break;
			case 1002: // 智能路由器
				if (!hasLogin) {// 未登录转向登录页面
					activity.startLoginForResult(v.getId());
					return;
				}
				if (!activity.hasBoundAccount()) {
					LoginHelper.showBindAccountHint(activity);
					return;
				}
				activity.startMoni(202);
				activity.startMoni(401);
				activity.startMoni(411);
				ActivityNavigator.startActivity(activity, HomeRouterActivity.class);

				break;
			case 1004: // 故障单
				// The repair screen is told whether a repair order already exists, read from the
				// activity's brand info.
				BrandInfo brandInfo = activity.brandInfo;
				boolean hasRepairedMenu = false;
				if (brandInfo != null) {
					if (brandInfo.isHasRepairedMenu()) {
						hasRepairedMenu = true;
					}
				}
				activity.startMoni(204);
				activity.startMoni(605);
				Intent in = new Intent();
				in.setClass(activity,
						OneKeyPushMatter.class);
				in.putExtra("hasRepairedMenu", hasRepairedMenu);
				startActivity(in);
				activity.overridePendingTransition(R.anim.v2_slide_in_from_right, R.anim.v2_slide_out_to_left);
				break;
			case 1005: // 测试上下行
				activity.startMoni(205);
				Intent upAndDownIntent = new Intent(activity, V2_UpAndDownActivity.class);
				activity.startActivity(upAndDownIntent);
				break;

			case 1006: // 宽带测速
				activity.startMoni(206);
				activity.startMoni(1302);
				Intent intent = new Intent(activity,
						(V2_SpeedActivity.class));
				// Uses brandName as last set by updateBrandInfo. It is empty when there is no
				// brand info.
				intent.putExtra("brand", brandName);
				activity.startActivity(intent);
				break;

			case 1009: // 常见问题
				activity.startMoni(209);
				activity.startMoni(2205);
				activity.startActivity(new Intent(activity,
						V2_CommonProblemActivity.class));
				break;
			default:
				// The login check comes before the account check, so a logged-out user is sent to
				// login even when an account would also be needed.
				if (model.getNeedLogin() == 1) {
					if (!hasLogin) {
						activity.startLoginForResult(v.getId());
						return;
					}
				}

				if (model.getNeedBrandAccount() == 1) {
					if (!activity.hasBoundAccount()) {
						LoginHelper.showBindAccountHint(activity);
						return;
					}
				}

				// The address prefix picks the action. "mt:native:" does nothing here.
				// "mt:inside:" and "mt:third:" strip the prefix and open the rest in the monitor
				// page, with the last flag true for inside links and false for third-party ones.
				if (model.getAddress().startsWith("mt:native:")) {// 本地
				} else if (model.getAddress().startsWith(
						"mt:inside:")) {// 内链
					final String loadUrl = model.getAddress().replace(
							"mt:inside:", "");
					// This entry is matched by menu name, not by code, and opens the H5 web view
					// with fixed function and monitor tags instead of the loaded address.
					if(model.getMenuName().equals("家长控制"))
					{
						activity.startMoni(203);
						activity.startMoni(507);
						Intent inte = new Intent();
						inte.putExtra("functionTag", 2);
						inte.putExtra("monitorTag", 203);
						inte.putExtra("fwl_function", 5);
						inte.putExtra("fwl_monitor", 507);
						inte.setClass(activity,
								H5Plus_WebView.class);
						startActivity(inte);
					}
					else{
						activity.openMonitorPage(model.getMenuName(),
								model.getcPoint(), model.getpPoint(),
								model.getcPoint(), model.getpPoint(), loadUrl,
								true);	
						// Code 1007 also records the sign-in after its page opens.
						if(model.getMenuCode()==1007){
							activity.recordSignIn();
						}
					}

				} else if (model.getAddress().startsWith(
						"mt:third:")) {// 三方链
					final String loadUrl = model.getAddress().replace(
							"mt:third:", "");
					activity.openMonitorPage(model.getMenuName(),
							model.getcPoint(), model.getpPoint(),
							model.getcPoint(), model.getpPoint(), loadUrl,
							false);
				}
				break;
			}
		}
	}

	/**
	 * 请求分享内容
	 */
	private void requestShare() {
		activity.startMoni(213);
		// The reply reaches ShareCallback, which hands it to statusHandler for display.
		RequestDao dao = new RequestDao(activity, new ShareCallback(this));

		PreferenceStore preferenceStore = new PreferenceStore(activity);
		UserInfo userInfo = UserInfoLoader.load(preferenceStore);
		List<NameValuePair> params = null;
		BrandAccountItem brand = userInfo.getCurrentBrandAccountItem(
				preferenceStore, userInfo);
		// A user who has broadband accounts but no current one gets a toast, and the host activity
		// is closed without sending the request.
		if (brand == null) {
			if (userInfo != null && userInfo.getBrandList() != null
					&& userInfo.getBrandList().size() > 0) {
				ToastUtil.show(activity, getString(R.string.no_bound_band_account));
				activity.finish();
				return;
			}
		}

		params = RequestParams.buildShareParams(userInfo);
		// Sends the share request with a 30000 ms timeout.
		dao.requestUrlWithDefaultTimeout(Constants.URL_SHARE, params, true, false, 30000);
	}

    /**
     * Listens for phone signal changes between onResume and onPause.
     */
    private SignalStrengthListener signalListener;

    //信号强度监听
    private class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // dbm = -113 + 2*asu
            int asu = signalStrength.getGsmSignalStrength();
            // Converts the GSM ASU value to dBm. For example, asu 20 gives -113 + 40 = -73 dBm.
            int dbm = -113 + 2 * asu;
            // No label update while the network type is the unknown string.
            if (!"未知".equals(networkType)) {
                updateNetworkLabel(networkType, NetworkUtil.getSignalDescription(dbm));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Passing LISTEN_NONE stops the signal updates registered in onResume.
        tm.listen(signalListener, SignalStrengthListener.LISTEN_NONE);
    }

	@Override
	public void onResume() {
		super.onResume();

		long startTime = System.currentTimeMillis();

        //TM listener
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Must be paired with the LISTEN_NONE call in onPause.
        tm.listen(signalListener, SignalStrengthListener.LISTEN_SIGNAL_STRENGTHS);

		// The static sActive flag requests a one-time reset. Brand info is dropped, menus are
		// reset and tab bindings refreshed, then the flag is cleared so the next resume skips this
		// step.
		if (V2_HomeActivity.sActive) {
			activity.brandInfo = null;

			V2_HomeActivity.sActive = false;
			MenuHelper.resetMenus();
            activity.refreshTabBindings();
		}

		MobclickAgent.onPageStart("首页");
		// The views are repainted from current state first. Brand info is fetched only when none
		// is held or the business manager has not loaded yet.
		updateUserInfo();
		updateNetworkInfo(true);
		refreshMenuState();
		updateBrandInfo();
		updateOnlineStatus();
		activity.businessManager.start();
		if (activity.brandInfo == null || ! activity.businessManager.hasLoaded) {
			activity.businessManager.requestBrandInfo();
		}
		updateSignInHint();
		
		// Resuming always re-enables the share button, even if an earlier request never answered.
		clickEnabled = true;
		Log.e(TAG, "onResume cost " + (System.currentTimeMillis() - startTime));

	}

	/**
	 * Wifi 信号处理
	 */
	public void updateWifiInfo(boolean updateSignalMeter) {
		// Maps RSSI to a strength label. For example, -45 is very strong, -60 strong, -80 fair,
		// -100 weak, and -110 or lower is no signal, which drops the dBm figure.
		WifiManager wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String signalStrength = String.valueOf(wifiInfo.getRssi());
		int rssi = wifiInfo.getRssi();
		String currentNetwork;
		String networkSignal;
		if (rssi > -50) {
			networkSignal = "信号很强";
			currentNetwork = String.format("信号%s %s dBm ", networkSignal,signalStrength);
		} else if (rssi > -70) {
			networkSignal = "信号强";
			currentNetwork = String.format("信号%s %s dBm ", networkSignal,signalStrength);
		} else if (rssi > -90) {
			networkSignal = "信号一般";
			currentNetwork = String.format("信号%s %s dBm ", networkSignal,signalStrength);
		} else if (rssi > -110) {
			networkSignal = "信号弱";
			currentNetwork = String.format("信号%s %s dBm ", networkSignal,signalStrength);
		} else {
			networkSignal = "无信号";
			currentNetwork = "无信号";
		}
		rssiText.setText(currentNetwork);
		String ssid = MenuViewFactory.formatSsid(wifiInfo.getSSID());
		// The SSID shows "no connection" when it is null, the platform's unknown marker, or the
		// RSSI is -110 or lower.
		ssid = (ssid == null || ssid.equals("<unknown ssid>") || wifiInfo.getRssi() <= -110) ? "无连接"
				: ssid;
		signalText.setText(ssid);
		updateNetworkLabel("WiFi", networkSignal);
		signalMeterView.setVisibility(View.GONE);
		// The meter is hidden first and shown again only if animated. The level is scaled to 100
		// and divided by 100, so a level of 75 gives 0.75.
		if (updateSignalMeter) {
			animateSignal(MenuViewFactory.calculateSignalLevel(rssi, 100) / 100.0f);
		}
		ToastUtil.debug("rssi " + rssi + ",     xh " + networkSignal);
		// A weak-signal reading also pops a hint for the user.
		if ("信号弱".equals(networkSignal)) {
			LoginHelper.showWeakSignalHint(activity);
		}
	}

    private void updateNetworkLabel(String network, String signal) {
        // The activity's pollLevel sets the Internet part of the label: zero reads as not
        // connected, any other value as connected. An unknown network type always reads as not
        // connected.
        if (activity.pollLevel == 0) {
            String currentNetwork = "当前网络：" + network + ",未连接Internet";
            if ("未知".equals(network)) {
                currentNetwork = "当前网络：" + network + ",未连接Internet";
                currentNetworkText.setText(currentNetwork);
            } else {
                currentNetworkText.setText(currentNetwork);
            }
        } else {
            String currentNetwork = "当前网络：" + network + ",已连接Internet";
            if ("未知".equals(network)) {
                currentNetwork = "当前网络：" + network + ",未连接Internet";
            }
            currentNetworkText.setText(currentNetwork);
        }
    }

	/**
	 * 信号动画
	 */
	public void animateSignal(float signal) {
		// The needle turns from -120 degrees to (signal - 0.5) * 240 degrees. For example, 0 gives
		// -120, 0.5 gives 0, and 1 gives 120. It pivots at the view's horizontal center, two
		// thirds of the way down.
		RotateAnimation animation = new RotateAnimation(-120, (signal - 0.5f)
				* 240, RotateAnimation.RELATIVE_TO_SELF, .5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.66f);
		animation.setDuration(2000);
		animation.setFillAfter(true);
		signalMeterView.setVisibility(View.VISIBLE);
		signalMeterView.setAnimation(animation);
		// The listener blocks WiFi refresh for the 2000 ms run. fillAfter keeps the needle at its
		// end angle.
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				wifiRefreshEnabled = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				wifiRefreshEnabled = true;
			}
		});
		animation.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ToastUtil.debug("requestCode " + requestCode + ",resultCode " + resultCode);
		// Request code 1234 re-enables the share button after returning from that screen.
		if (requestCode == 1234) {
			clickEnabled = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理Http请求
	 */
	static class StatusHandler extends Handler {
		/**
		 * A weak reference, so a queued message does not keep the fragment reachable. Messages
		 * that arrive after it is collected are dropped.
		 */
		WeakReference<HomeFragment> fragmentRef;

		public StatusHandler(HomeFragment fragment) {
			super();
			this.fragmentRef = new WeakReference<HomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
			// A non-null result opens the share dialog through the activity's event manager. In
			// either case, the share button is enabled again.
			case POLL_SHARE:
				if (msg.obj != null) {
					ShareResult result = (ShareResult) msg.obj;
					fragment.activity.eventManager.showShareDialog(
							result.getTips(),
							
							result.getDescription());
					fragment.clickEnabled = true;
				} else {

					fragment.clickEnabled = true;
				}
				break;
			// Only the last online time label is updated, and only when the status has a login
			// time. A time that formats to empty leaves just the label prefix.
			case POLL_ONLINE:
				OnlineStatus onlineStatus = (OnlineStatus) msg.obj;
				if (onlineStatus != null) {
					if (!Utils.isEmpty(onlineStatus
							.getLoginTime())) {
						String loginTimeStr = DateUtil
								.formatTime(onlineStatus.getLoginTime());
						loginTimeStr = Utils.isEmpty(loginTimeStr) ? ""
								: loginTimeStr;
						fragment.lastOnlineText.setText("最近上线时间："
								+ loginTimeStr);
					}

				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Rebuilds the menu pages and indicators, returns to the first page, and applies login-based
	 * enabling again.
	 */
	public void refreshPager() {
		ToastUtil.log(TAG, "updateDynPager");
		loadMenus();
		pagerAdapter.notifyDataSetChanged();
		menuPager.setCurrentItem(0);
		pageIndicators.get(0).setChecked(true);
		refreshMenuState();
	}



	/** 分享内容的回复: 交给 StatusHandler 显示, 无回复或失败时为 null */
	static class ShareCallback implements UICallBackDao {
		/**
		 * Holds the fragment strongly, unlike StatusHandler, so the fragment stays reachable until
		 * the request's callback is released.
		 */
		final HomeFragment fragment;

		ShareCallback(HomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void callBack(Object data) {
			ShareResult result = null;
			// Only a JSONObject whose "result" is 0 is parsed. Any other reply, or a missing
			// "result" that reads as -1, becomes null.
			if (data instanceof org.json.JSONObject && ((org.json.JSONObject) data).optInt("result", -1) == 0) {
				result = new Gson().fromJson(data.toString(), ShareResult.class);
			}
			// Sent through the handler so the UI changes run on the handler's thread, whatever
			// thread the callback comes on.
			fragment.statusHandler.obtainMessage(POLL_SHARE, result).sendToTarget();
		}
	}
}
