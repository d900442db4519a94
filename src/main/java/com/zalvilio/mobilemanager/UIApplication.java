/*
 * Application entry point that sets up push, analytics, a WiFi SDK, social share keys and a
 * carrier auth SDK before any activity runs. It keeps a static reference to itself so other code
 * can reach per-run state: login flag, screen parameters, cached country list and the map engine.
 * getLocation returns the newest last-known fix among enabled providers.
 */
package com.zalvilio.mobilemanager;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.albatross.anchovy.whale.Whale;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.prirarix.wifimohoosdk.WiFiMohooSDK;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.common.QueuedWork;
import com.zalvilio.mobilemanager.model.Country;
import com.zalvilio.mobilemanager.util.ScreenDisplay;

import java.util.ArrayList;

/**
 * Description: Application
 */
public class UIApplication extends Application {
	private static UIApplication mInstance = null;

	public static final String MOHE_WIFI_TOKEN = "YOUR_WIFI_MOHOO_TOKEN";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance returns this object for everything that follows; before
		// onCreate it returns null.
		mInstance = this;
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		MobclickAgent.a(BuildConfig.DEBUG);
		JPushInterface.init(this);
		//统计模式设置
		MobclickAgent.a(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

		WiFiMohooSDK.init(this,MOHE_WIFI_TOKEN);

		// Any exception from Whale.start is swallowed so startup continues without it.
		try{
			Whale.start(this);
		} catch (Exception e){
		}


		Config.DEBUG = BuildConfig.DEBUG; // 友盟分享调试模式
		//不使用线程池
		QueuedWork.isUseThreadPool = false;

		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		//新浪微博(第三个参数为回调地址)
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
				"https://api.weibo.com/oauth2/default.html");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

		CtAuth.getInstance().init(this, "YOUR_CTAUTH_APP_KEY");
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static UIApplication getInstance() {
		return mInstance;
	}

	// 是否已登录(本次运行)
	private boolean hasLogin = false;
	// 屏幕显示参数
	private final ScreenDisplay screen_display = new ScreenDisplay();
	// 漫游国家列表缓存
	private ArrayList<Country> countrys;
	// 地图引擎(附近营业厅检索用)
	public BMapManager mBMapManager = new BMapManager(this);

	public boolean isHasLogin() {
		return hasLogin;
	}

	/**
	 * This flag lives only in memory and starts as false on each process start.
	 */
	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}

	public ScreenDisplay getScreen_display() {
		return screen_display;
	}

	public ArrayList<Country> getCountrys() {
		return countrys;
	}

	public void setCountrys(ArrayList<Country> countrys) {
		this.countrys = countrys;
	}

	/**
	 * 最近一次定位结果, 无定位权限或无结果时为 null
	 */
	public Location getLocation() {
		// Checks only enabled providers and keeps the fix with the largest time: a network fix at
		// t=200 beats a GPS fix at t=100.
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// Missing location permission gives null, the same result as having no fix.
			return null;
		}
		return best;
	}

}
