/*
 * Hosts the embedded web app and drives it through EntryProxy, forwarding lifecycle, key, menu and
 * result events to the proxy first. At startup it reads push extras, prepares the launch ad for
 * the web side, and records client info once per version. A push may carry a script under
 * KEY_ZKSH_EXEJS; it is kept in the static toHandleExeJS and run in the index webview when a later
 * intent arrives. showSplash also records the hot-update path that WebappModeListener checks
 * before starting the app.
 */
package com.zalvilio.mobilemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvilio.mobilemanager.model.AdInfo;
import com.zalvilio.mobilemanager.model.DbModel;
import com.zalvilio.mobilemanager.util.Utils;
import com.meltara.measuresdk.SpeedTestManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends Activity {

    EntryProxy mEntryProxy = null;

    public static final String APPBASEPATH = "/apps/IntelligentBroadband";
    public static final String HOT_VERSION_PREKEY = "HOT_VERSION_";
	//代理的key
	public static final String KEY_ZKSH_EXEJS="ZKSH_EXEJS";
	public final static String CLIENT_TYPE = "android";
	//启动广告
	public static final String KEY_AD_STORAGE = "ZKSH_AD_INFO";
	public static final String INTELLIGENTBD_SK = "IntelligentBroadband_storages";
	/**
	 * Pending push script shared between handleJpush, handAd and handleEXEJS; null or empty means
	 * nothing is pending.
	 */
	public static String toHandleExeJS =null;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before handAd, because handAd skips the launch ad whenever this call has stored
		// a script.
		handleJpush(getIntent());
		if(mEntryProxy==null){
			FrameLayout mFrameLayout = new FrameLayout(this);
			webappModeListener = new WebappModeListener(this, mFrameLayout);
			mEntryProxy = EntryProxy.init(this, webappModeListener);
			mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
			setContentView(mFrameLayout);
			handAd(this);
			initAllParams();
		}
		//绑定安装
		handleBindInstall();
    }
	public void handleBindInstall(){
	}
	private void handAd(Context context) {

		// The saved ad is removed on every launch, so a stale ad never survives when no current
		// one qualifies.
		SharedPreferences bundle = PlatformUtil.getOrCreateBundle(INTELLIGENTBD_SK);
		//先移除已保存的启动广告
		PlatformUtil.removeBundleData(bundle, KEY_AD_STORAGE);
		if(!Utils.isEmpty(toHandleExeJS)){
			//js有代理的话,就不显示广告了
			return;
		}
		DbModel.initDB(context);
		String areaCode=null;
		// areaCode comes from the stored account JSON, preferring curBroadband:
		// {"curBroadband":{"areaCode":"12"}} gives "12", {"areaCode":"12"} gives "12", and a parse
		// failure leaves it null.
		String acc= bundle.getString("ZKSH_ACCOUNT","");
		if(acc!=null&&acc.trim().length()>0){
			try{
				JSONObject ac= JSON.parseObject(acc);
				JSONObject cur=ac.getJSONObject("curBroadband");
				if(cur!=null){
					areaCode=cur.getString("areaCode");
				}else{
					areaCode=ac.getString("areaCode");

				}
			}catch (Exception e){}

		}
		AdInfo currentInfo = AdInfo.queryCurAd(areaCode,BuildConfig.VERSION_NAME);
		// The ad is stored as JSON only if its image file already exists locally, so the web side
		// is never sent an ad without its picture.
		if (currentInfo != null && currentInfo.getImgPath() != null && new File(currentInfo.getImgPath()).exists()) {
			SharedPreferences.Editor editor  =bundle.edit();
			editor.putString(KEY_AD_STORAGE, JSON.toJSONString(currentInfo));
			editor.apply();
		}

	}
	private void handleJpush(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Only the JPush extra JSON is read; a missing key gives an empty string through
				// optString, which counts as nothing pending.
				String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (!Utils.isEmpty(message)) {
					try {
						org.json.JSONObject messageJson = new org.json.JSONObject(message);
						String jsStr=messageJson.optString(KEY_ZKSH_EXEJS);
						toHandleExeJS = jsStr;
					} catch (Exception e) {

					}
				}

			}
		}
	}
	/**
	 * With a null argument the script runs in the webview whose frame id is h5aIndexContent; if
	 * none is found, or a webview is passed in, it is dropped without running.
	 */
	private void handleEXEJS(IWebview inputWebView) {
		if(!Utils.isEmpty(toHandleExeJS)){
			IWebview introductionWebView=null;
			if(inputWebView==null) {
				Iterator<IWebview> webViewIt = SDK.obtainAllIWebview().iterator();
				while (webViewIt.hasNext()) {
					IWebview obj = webViewIt.next();
					if ("h5aIndexContent".equals(obj.obtainFrameId())) {
						introductionWebView = obj;
						break;
					}
				}
				if (introductionWebView != null)
					introductionWebView.evalJS(toHandleExeJS);
			}
			// Cleared in every branch, so each pushed script is handled at most once.
			toHandleExeJS=null;
		}
	}


	private WebappModeListener webappModeListener;



	/**
	 * 闪屏Splash
	 */
	public void showSplash(final Context context) {
		try {
			SharedPreferences bundle = PlatformUtil.getOrCreateBundle(INTELLIGENTBD_SK);
			// The hot-update directory sits under the external storage app folder, e.g.
			// <storage>/android/data/com.zalvilio.mobilemanager/apps/IntelligentBroadband.
			String memoryDir = Environment.getExternalStorageDirectory().toString() + "/android/data/" + BuildConfig.APPLICATION_ID;
			String appPathFile = memoryDir + APPBASEPATH;
			if (new File(appPathFile).exists()) {
				SharedPreferences.Editor editor  =bundle.edit();
				// Stored under a key such as HOT_VERSION_4.5.1, so the path only applies to this
				// version name; WebappModeListener.handleHotVersion reads it.
				editor.putString(HOT_VERSION_PREKEY + BuildConfig.VERSION_NAME, appPathFile);
				editor.apply();
			}
		} catch (Exception e) {
		}
		//可以在onCoreReady(webappModeListener 内)之前，进行一些特殊需求操作
		webappModeListener.onCreateSplash(context);
	}


	public void hideSplash() {
		webappModeListener.onCloseSplash();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		mEntryProxy.onPause(this);
		JPushInterface.onPause(this);
		MobclickAgent.a(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		mEntryProxy.onResume(this);
		JPushInterface.onResume(this);
		MobclickAgent.b(this);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents whose flags equal exactly this value are ignored completely, including by the
		// proxy.
		if (intent.getFlags() != 274726912) {
			handleJpush(intent);
			mEntryProxy.onNewIntent(this, intent);
			handleEXEJS(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SpeedTestManager.getInstance(this).cancelMeasure();
		// The web runtime is stopped before the ad database closes.
		mEntryProxy.onStop(this);
		DbModel.closeDB();
		UMShareAPI.get(this).release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The proxy gets the key first; the default Activity handling runs only when the proxy
		// returns false.
		boolean _ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode, event});
		return !_ret ? super.onKeyDown(keyCode, event) : _ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean _ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
		return !_ret ? super.onKeyUp(keyCode, event) : _ret;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean _ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
		return !_ret ? super.onKeyLongPress(keyCode, event) : _ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			// The orientation is taken from the current resources, not from newConfig, and any
			// exception is only printed.
			int orientation = getResources().getConfiguration().orientation;
			if(mEntryProxy!=null){
				mEntryProxy.onConfigurationChanged(this, orientation);
			}
			super.onConfigurationChanged(newConfig);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the web runtime and then to the share SDK, so both can complete their
		// pending requests.
		mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}

	/**
	 * 初始化客户端参数
	 */
	private void initAllParams() {
		UIApplication uiApplication = UIApplication.getInstance();
		//判断APP是否已经更新了
		String applicationName = BuildConfig.VERSION_NAME;
		String baseInfoVersion = PlatformUtil.getBundleData(INTELLIGENTBD_SK, "appVersion");
		// Client info is rewritten whenever the stored appVersion differs from VERSION_NAME,
		// including when none is stored.
		if (!applicationName.equals(baseInfoVersion)) {
			SharedPreferences sharedPreferences = PlatformUtil.getOrCreateBundle(INTELLIGENTBD_SK);
			Map<String, String> baseInfos = new HashMap<String, String>(30);
			baseInfos.put("clientType", CLIENT_TYPE);
			baseInfos.put("channel", Utils.getChannelValue(uiApplication));
			baseInfos.put("mobileType", android.os.Build.MODEL);
			baseInfos.put("mobileSystem", android.os.Build.VERSION.SDK_INT + "");
			for (Map.Entry<String, String> entry : baseInfos.entrySet()) {
				PlatformUtil.setBundleData(sharedPreferences, entry.getKey(), entry.getValue());
			}
		}
	}
}
