/*
 * Main tabbed screen. A bottom RadioGroup picks one of four fragments shown in a single container,
 * and currentTab, saved across recreation, tracks which one is shown. The screen owns services its
 * fragments reach through it: a thread pool, UserManager, BusinessManager and EventManager. It
 * caches online status, brand info and the new-version flag, and pushes updates into the visible
 * fragment. A connectivity receiver and MainHandler run a network polling loop whose delay depends
 * on pollLevel. Login results from startLoginForResult come back through onActivityResult and
 * return the screen to the home tab.
 */
package com.v2.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.BrandInfo;
import com.zalvilio.mobilemanager.model.OnlineStatus;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.business.BusinessManager;
import com.zalvilio.peace.mobilemanager.business.UserManager;
import com.v2.config.AppConfig;
import com.v2.config.SessionState;
import com.v2.event.EventManager;
import com.v2.fragment.HomeFragment;
import com.v2.fragment.MoreFragment;
import com.v2.fragment.ServerShopFragment;
import com.v2.fragment.UserInfoFragment;
import com.v2.menu.MenuCallback;
import com.v2.menu.MenuHelper;
import com.v2.moni.MoniManager;
import com.v2.moni.MoniSession;
import com.v2.util.DeviceInfo;
import com.v2.util.LoginHelper;
import com.v2.util.NetworkUtil;
import com.v2.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 首页
 * */
@SuppressLint("InflateParams")
public class V2_HomeActivity extends BaseFragmentActivity implements
		MenuCallback {

	public static boolean sActive = false;

	final String TAG = V2_HomeActivity.class.getName();
	// UI
	int currentTab;
	// BACK_PRESS
	long backPressInterval = 2000;
	/**
	 * A second back press within backPressInterval (2000 ms) of the time stored here exits.
	 * Otherwise a toast shows and this time is replaced.
	 */
	long lastBackPressTime = 0;
	public boolean loginPending = false;

	// 用户是否重新登录的标识
	public boolean hasJustLoggedIn = false;

	// 在线状态
	public OnlineStatus onlineStatus;

	// 品牌信息
	public BrandInfo brandInfo;

	// business
	public BusinessManager businessManager;

	public UserManager userManager;

	public ExecutorService executor;

	public EventManager eventManager;
	//轮询相关
	public int pollLevel = -1;
	/**
	 * Written by NetworkReceiver on each connectivity broadcast; false until the first one
	 * arrives.
	 */
	public boolean networkConnected = false;
	NetworkReceiver networkReceiver;
	/**
	 * Holds the activity only through a WeakReference, so a queued delayed poll does not keep a
	 * finished activity reachable. onDestroy also empties its queue.
	 */
	MainHandler handler = new MainHandler(this);

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MoniSession.getInstance().attach(this);
		setContentView(R.layout.v2_home_activity);
		// Ten threads shared by whatever submits work to executor. onDestroy shuts it down, so
		// nothing can be submitted after that.
		executor = Executors.newFixedThreadPool(10); // 固定n个的线程

		// The tab listener is installed before initFragment checks a button, so that check already
		// passes through switchTab.
		initTabListener();
		initFragment(savedInstanceState);
		// createFragment reads userManager.hasNewVersion when building the More tab, so
		// userManager must exist before that tab is shown.
		userManager = new UserManager(this);
		userManager.start();
		//广播监听
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// This string is the value of ConnectivityManager.CONNECTIVITY_ACTION that onReceive
		// tests. It is paired with unregisterReceiver in onDestroy.
		registerReceiver(networkReceiver, filter);
		
		businessManager = new BusinessManager(this);

		// When the application reports no login, LoginHelper.onLoggedOut runs before the event
		// manager and session state are set up.
		if (!isLoggedIn()) {
			LoginHelper.onLoggedOut(this);
		}

		eventManager = new EventManager();
		eventManager.attach(this);

		SessionState.init(this);
		MoniManager.init(this);
		// The menus are built last, from the binding-dependent tab index.
		refreshTabBindings();
	}

	/**
	 * Both menus receive getTabIndex(): 3 with a bound broadband account, otherwise 1.
	 */
	public void refreshTabBindings() {
		MenuHelper.setupPrimary(this, getTabIndex(), this);
		MenuHelper.setupSecondary(this, getTabIndex(), this);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in initFragment under the same key, with 0 as the default.
		savedInstanceState.putInt("fragmentTag", currentTab);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		executor.shutdown();
		// 取消事件监听
		MoniSession.getInstance().release();
		SessionState.active = false;
		// Dropping queued messages removes any pending poll, so the polling loop ends with the
		// activity.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(networkReceiver);
	}

	// 初始化底部监听
	private void initTabListener() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.id_tab_menu_group);
		radioGroup.setOnCheckedChangeListener(new HomeTabCheckedListener(this));
	}

	// 根据 tabIndex 选中具体的 Tab
	private void checkTab(int tabIndex) {
		// Indexes outside 0 to 3 check nothing.
		if (tabIndex == 3) {
			((RadioButton) findViewById(R.id.rb_more)).setChecked(true);
		} else if (tabIndex == 2) {
			((RadioButton) findViewById(R.id.frg_tab2)).setChecked(true);
		} else if (tabIndex == 1) {
			((RadioButton) findViewById(R.id.frg_tab1)).setChecked(true);
		} else if (tabIndex == 0) {
			((RadioButton) findViewById(R.id.frg_tab0)).setChecked(true);
		}
	}

	// 初始化Fragment
	private void initFragment(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// 首次进入，设置首页为默认tab
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.id_container_fragment, HomeFragment.newInstance())
					.commit();
			// currentTab is set before checkTab, so the listener's switchTab(0) sees no change and
			// leaves the HomeFragment just added in place.
			currentTab = 0;
			checkTab(currentTab);
		} else {
			int fragmentTag = savedInstanceState.getInt("fragmentTag", 0);
			currentTab = fragmentTag;
			checkTab(currentTab);
			// currentTab already equals the saved index, so neither the listener nor this call
			// replaces anything. The fragment shown is the one the fragment manager restores from
			// its own saved state.
			switchTab(currentTab);
		}
	}

	// 切换Tab
	final void switchTab(int position) {
		// Choosing the tab already shown does nothing. Tabs 1, 2 and 3 start monitoring tags 210,
		// 211 and 212 before the fragment is replaced; tab 0 starts none.
		if (currentTab != position) {
			currentTab = position;
			switch (currentTab) {
			case 1:
				startMoni(210);
				break;
			case 2:
				startMoni(211);
				break;
			case 3:
				startMoni(212);
				break;
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.id_container_fragment, createFragment(currentTab));
			// commitAllowingStateLoss lets the switch go through even after state has been saved,
			// at the cost that such a change can be lost if the activity is recreated.
			ft.commitAllowingStateLoss();
		}
	}

	// 直接显示指定的 Tab，不做统计
	private void showTab(int id, boolean initCurrentTab) {
		// Unlike switchTab, this replaces the fragment even when id equals currentTab, and it
		// starts no monitoring tag.
		currentTab = id;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.id_container_fragment, createFragment(currentTab));
		ft.commitAllowingStateLoss();
	}

	private Fragment createFragment(int tabIndex) {
		currentTab = tabIndex;
		Fragment fragment = null;
		if (tabIndex == 3) {
			fragment = MoreFragment.newInstance();
			Bundle bundle = new Bundle();
			// The More tab gets the new-version flag only at creation; later changes reach it
			// through setHasNewVersion.
			bundle.putBoolean("hasNewVersion", userManager.hasNewVersion);
			fragment.setArguments(bundle);
		} else if (tabIndex == 2) {// 服务商城
			fragment = ServerShopFragment.newInstance();
		} else if (tabIndex == 1) {// 用户信息
			fragment = UserInfoFragment.newInstance();
		} else {
			fragment = HomeFragment.newInstance();
		}
		return fragment;
	}

	// 启动登录界面
	public void startLoginForResult(int moduleId) {
		Intent intent = new Intent(this, V2_LoginActivity.class);
		// 设置跳转完的标记
		intent.putExtra("moduleId", moduleId);
		intent.putExtra("LoginTitleType", 0);
		intent.putExtra("from", "src:" + this.getClass().getName());
		startActivityForResult(intent, defaultRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.eventManager.onActivityResult(requestCode, resultCode, data);
		// eventManager sees every result first. Only the login request code changes tabs: success
		// goes through the steps below, and cancel just checks tab 0, which through the listener
		// replaces the fragment unless home is already shown.
		if (requestCode == defaultRequestCode) {

			// 当授权成功的时候，跳转回 默认tab
			if (resultCode == RESULT_OK) {
				Log.i("haha", "这里555");
				// Cached online status and brand info are cleared before a fresh HomeFragment is
				// shown. The following checkTab(0) then reaches switchTab(0), which finds
				// currentTab already 0 and does nothing.
				hasJustLoggedIn = true;
				brandInfo = null;
				onlineStatus = null;
				showTab(0, true);// 先设置成首页
				checkTab(0);
				LoginHelper.onLoggedIn(this);
			} else if (resultCode == RESULT_CANCELED) {
				// 登录取消，回到首页tab
				checkTab(0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// The first press always toasts, because lastBackPressTime starts at 0. Presses at 10,000
		// and 11,500 ms exit; presses at 10,000 and 12,500 ms only toast twice.
		if (currentTime - lastBackPressTime < backPressInterval) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, getString(R.string.exitSystem),
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = currentTime;
		}
	}

	//在线状态更新回调
	public void updateOnlineStatus(OnlineStatus onlineStatus){
		// The status is stored even when home is not the visible tab, so it stays on the activity
		// for later.
		this.onlineStatus = onlineStatus;

		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.id_container_fragment);
		if (fragment != null && fragment instanceof HomeFragment) {
			ToastUtil.log("updateOnlineStatus");
			((HomeFragment)fragment).updateOnlineStatus();
		}
	}
	//品牌信息刷新回调
	public void updateBrandInfo(BrandInfo brandInfo){
		this.brandInfo = brandInfo;

		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.id_container_fragment);
		if (fragment != null && fragment instanceof HomeFragment) {
			ToastUtil.log("updateBrandInfo");
			((HomeFragment)fragment).updateBrandInfo();
		}
	}

	//版本更新回调
	public void setHasNewVersion(boolean hasNewVersion) {
		// Keeping the flag on userManager means a More tab built later by createFragment gets it
		// in its arguments.
		userManager.hasNewVersion = hasNewVersion;
		
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_container_fragment);
		ToastUtil.log("MoreFragment " + (fragment==null));
		if(fragment !=null && fragment instanceof MoreFragment)
		{
			((MoreFragment)fragment).updateVersionStatus(userManager.hasNewVersion);
		}
	}
	
	/**
	 * 当网络连接情况发生变化时，更新首页界面
	 */
	private void refreshHomeFragment(boolean changed) {
		// changed is true when called from the connectivity receiver and false when called from
		// poll messages.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.id_container_fragment);
		if (fragment != null && fragment instanceof HomeFragment) {
			((HomeFragment)fragment).updateNetworkInfo(changed);
		}
	}
	
	/**
	 * 调度下一次网络轮询，根据 pollLevel 延迟 5000、30000 或 60000 毫秒
	 */
	private void schedulePoll() {
		// pollLevel -1 waits 5 s, 0 waits 30 s, any other value waits 60 s. NETWORK_POLL_IMMEDIATE
		// raises pollLevel to at least 1 before calling here, so it always gets 60 s, while
		// NETWORK_POLL_DELAY resets to 0 and gets 30 s.
		if (pollLevel == -1) {
			handler.sendEmptyMessageDelayed(MainHandler.NETWORK_POLL_INIT,5000);
		} else if (pollLevel == 0) {
			handler.sendEmptyMessageDelayed(MainHandler.NETWORK_POLL_INIT,30000);
		} else {
			handler.sendEmptyMessageDelayed(MainHandler.NETWORK_POLL_INIT,60000);
		}
	}

	/**
	 * NETWORK_POLL_INIT calls NetworkUtil.pollNetwork with this handler. IMMEDIATE and DELAY each
	 * adjust pollLevel, schedule the next INIT and refresh the home fragment, so the loop
	 * continues only while one of those two messages keeps arriving.
	 */
	static class MainHandler extends Handler {
		WeakReference<V2_HomeActivity> activityRef;

		public static final int NETWORK_POLL_INIT = 0x2710;
		public static final int NETWORK_POLL_IMMEDIATE = 0x2711;
		public static final int NETWORK_POLL_DELAY = 0x2712;

		public MainHandler(V2_HomeActivity activity) {
			activityRef = new WeakReference<V2_HomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			V2_HomeActivity activity = activityRef.get();

			// Messages that arrive after the activity is collected or finishing are dropped, which
			// also stops the loop.
			if (activity == null || activity.isFinishing())
				return;

			switch (msg.what) {
			case NETWORK_POLL_INIT:// 下一次网络轮询
				NetworkUtil.pollNetwork(activity.handler);
				ToastUtil.log("what=10000  "+activity.pollLevel);
				break;
			case NETWORK_POLL_IMMEDIATE:// 计数增加1，并调度下一次轮询
				// Trace: -1 becomes 0 and then 1; 1 becomes 2; every value from 1 up gives a 60 s
				// wait.
				if (activity.pollLevel == -1) {
					activity.pollLevel = 0;
				}
				activity.pollLevel = activity.pollLevel + 1;
				activity.schedulePoll();
				ToastUtil.log("what=10001  "+activity.pollLevel);
				activity.refreshHomeFragment(false);
				break;
			case NETWORK_POLL_DELAY:// 计数重置，并调度下一次轮询
				activity.pollLevel = 0;
				activity.schedulePoll();
				ToastUtil.log("what=10002  "+activity.pollLevel);
				activity.refreshHomeFragment(false);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

	private class NetworkReceiver extends BroadcastReceiver {

		/**
		 * 网络变化时：如果网络可用，pollLevel 设置成 -1 并重新调度轮询
		 * */
		@Override
		public void onReceive(Context context, Intent intent) {
			// With a network, pending INIT messages are removed and one is scheduled 5 s out, so
			// repeated broadcasts leave a single pending poll. Without one, pending polls are
			// removed and none is scheduled until the next broadcast.
			if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(intent.getAction())) {
				boolean available = NetworkUtil.isNetworkAvailable(context);
				if (available) {
					pollLevel = -1;// 设置成等待五秒后 执行
					networkConnected = true;
					handler.removeMessages(MainHandler.NETWORK_POLL_INIT, null);
					schedulePoll();
				} else {
					networkConnected = false;
					handler.removeMessages(MainHandler.NETWORK_POLL_INIT, null);
				}
				refreshHomeFragment(true);
			}
		}

	}//netReceiver

	/**
	 * Stores the value DeviceInfo.toSignTime gives for AppConfig.signTime under "v2_lastSign_"
	 * plus the account. A zero signTime, no current account item, or a null account skips the
	 * write.
	 */
	public void recordSignIn() {
		long timeSign = AppConfig.signTime;
		if (timeSign == 0)
			return;
		PreferenceStore prefsHelper = getPrefsHelper();
		UserInfo userInfo = UserInfoLoader.load(prefsHelper);
		BrandAccountItem bmAccountItem = userInfo.getCurrentBrandAccountItem(
				prefsHelper, userInfo);
		if (bmAccountItem == null) {
			return;
		}
		String account = bmAccountItem.getBandAccount();
		if (account == null) {
			return;
		}
		long key = DeviceInfo.toSignTime(timeSign);
		prefsHelper.putLong("v2_lastSign_" + account,
				key);
	}

	@Override
	public void onMenuRefresh() {
		refreshContent();

	}

	@Override
	public void refreshContent() {
		// 更新当前页面
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.id_container_fragment);
		// instanceof is false for null, so an empty container does nothing. The user-info and More
		// tabs have no refresh here.
		if (fragment instanceof HomeFragment) {
			((HomeFragment) fragment).refreshPager();
		} else if (fragment instanceof ServerShopFragment) {
			((ServerShopFragment) fragment).refreshList();
		}

	}

	/** 底部页签: 首页、我的宽带、服务商城、更多 */
	static class HomeTabCheckedListener implements RadioGroup.OnCheckedChangeListener {
		/**
		 * Maps each radio button id to its tab index for switchTab and ignores other ids. It also
		 * fires when checkTab checks a button from code.
		 */
		final V2_HomeActivity activity;

		HomeTabCheckedListener(V2_HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.frg_tab0) {
				activity.switchTab(0);
			} else if (checkedId == R.id.frg_tab1) {
				activity.switchTab(1);
			} else if (checkedId == R.id.frg_tab2) {
				activity.switchTab(2);
			} else if (checkedId == R.id.rb_more) {
				activity.switchTab(3);
			}
		}
	}
}
