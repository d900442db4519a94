package com.zalvilio.mobilemanager;

import android.app.Application;

import cn.albatross.anchovy.whale.Whale;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.prirarix.wifimohoosdk.WiFiMohooSDK;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.common.QueuedWork;

/**
 * Description: Application
 */
public class UIApplication extends Application {
	private static UIApplication mInstance = null;

	public static final String MOHE_WIFI_TOKEN = "YOUR_WIFI_MOHOO_TOKEN";

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		MobclickAgent.a(BuildConfig.DEBUG);
		JPushInterface.init(this);
		//统计模式设置
		MobclickAgent.a(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

		WiFiMohooSDK.init(this,MOHE_WIFI_TOKEN);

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

	public static UIApplication getInstance() {
		return mInstance;
	}

}
