/*
 * Reacts to the status of the web app core. When the core is ready, it initialises the SDK and
 * requests all features. When initialisation ends, it writes the user's login and product values
 * into the "h5a_storages" bundle, then starts the web app at /apps/h5a with the URL the activity
 * passed in. The started app's main view is inserted into the activity's root view, made visible
 * on callback state 1 or when the splash closes, and removed when the app stops. Those steps read
 * the app field assigned from startWebApp's return value.
 */
package com.h5a;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.v2.util.DeviceInfo;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.UnsupportedEncodingException;
import java.util.List;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView{
	Activity activity;
	View splashView = null;
	ViewGroup rootView;
	IApp app = null;
	ProgressDialog pd = null;
	/**
	 * Start URL, inserted as-is into the JSON parameter of startWebApp.
	 */
	String curUrl = null;
	public WebappModeListener(Activity activity,ViewGroup rootView,String curUrl){
		this.activity = activity;
		this.rootView = rootView;
		this.curUrl = curUrl;
	}
	/**
	 * Builds the same key-value pairs as the activity's setAllParams, using the activity's
	 * preferences, and runs once before the web app starts.
	 */
	private void setAllParams(){
		SharedPreferences presp = PlatformUtil.getOrCreateBundle("h5a_storages");
		final PreferenceStore mStore =new PreferenceStore(activity);
		UserInfo mUser = UserInfoLoader.load(mStore);
		String token = mUser.getToken();
		String passportCode = mUser.getPassportCode();
		String account = mUser.getAccount();
		if(TextUtils.isEmpty(account)){
			account = "";
		}
		String accountType = mUser.getLoginTypeTel() + "";
		String areaCode = mUser.getAreaCode();
		String brandAccount = "";
		String accessNumber = "";
		String prodSpec = "";
		String itvAccessNumber = null;
		String itvAccNum = null;
		// Read from the stored "account" entry with "" as the default; both the verify sign and
		// the phone and mobile pairs use it.
		String mobile = mStore.getString("account", new String[]{""});
		long timestamp = System.currentTimeMillis();
		
		List<BrandAccount> brandAccountList = mUser.getBrandList();
		if(brandAccountList!=null && brandAccountList.size() > 0){
			// A null current item leaves accessNumber, brandAccount and prodSpec as empty strings.
			BrandAccountItem items = mUser.getCurrentBrandAccountItem(mStore, mUser);
			if(items != null){
				accessNumber =items.getAccessNumber();
				brandAccount = items.getBandAccount();
				prodSpec = items.getProdSpecId();
			}
			// the first product with spec id 881 supplies the itv values
			for(BrandAccount brand:brandAccountList){
				if("881".equals(brand.getProdSpecId())){
					itvAccNum = brand.getNetAccount();
					itvAccessNumber = brand.getAccessNumber();
					break;
				}
			}
		}
		
		StringBuilder params = new StringBuilder("");
		String sign;
		try {
			// An encoding failure leaves the sign empty rather than stopping the write.
			sign = RequestData.getVerifySign(mobile, timestamp, "android");
		} catch (UnsupportedEncodingException e) {
			sign = "";
			e.printStackTrace();
		}
		
		if(TextUtils.isEmpty(brandAccount)){
			brandAccount = "";
		}
		
		params.append("account=" + account 
				+ "&accountType=" + accountType
				+ "&areaCode=" + areaCode 
				+ "&timestamp=" + timestamp 
				+ "&phone" + "=" + mobile 
				+ "&appId=" + "YOUR_APP_ID"
				+ "&clientType=" + "android"
				+ "&passwordType=1"
				+ "&brandAccount=" + brandAccount
				+ "&token="+ token 
				+ "&accessNumber=" + accessNumber
				+ "&netAccount="+ brandAccount
				+ "&verifySign=" + sign
				+ "&passportCode="+passportCode
				+ "&uniqueCode="+DeviceInfo.getDeviceId(activity)
				+ "&prodSpec="+ prodSpec
				+ "&mobile="+ mobile
				+ "&uuid=" + DeviceInfo.getDeviceId(activity)
				+ "&channel=" + Utils.getChannelValue(activity) 
				+ "&password=%27%27"
				+ "&loginSource=-1"
				+ "&prodSpecAuth=9"
				+ "&keyProduct=e10000.product.tykf05FD8222"
				+ "&relationProduct=1"
				+ "&hasSpeed=0"
				+ "&homepage=1000"
				+ "&isLogin=0"
				+ "&i=0.6662895823828876"
				);
		// The itv keys are removed before writing, so they exist afterwards only when an 881
		// product was found below.
		PlatformUtil.removeBundleData(presp, "itvAccNum");
		PlatformUtil.removeBundleData(presp, "itvAccessNumber");
		
		if(itvAccNum!=null){
			params.append("&itvAccNum="+itvAccNum+"&itvAccessNumber="+itvAccessNumber);
		}
		// Splits only before "&key=", keeping ampersands inside values; split with limit 2 keeps
		// an empty value, so "b=" becomes key b with value "".
		for(String item : params.toString().split("&(?=\\w+=)")){
			// keep empty values so every pair has a value part
			String[] res = item.split("=", 2);
			PlatformUtil.setBundleData(presp, res[0], res[1]);
		}
	}
	@Override
	public void onCoreInitEnd(final ICore core) {
		setAllParams();
		// A null curUrl becomes the text null inside the JSON.
		String	params="{\"url\":\""+curUrl+"\"}";
		app =SDK.startWebApp(activity, "/apps/h5a",params,new IWebviewStateListener(){				
				@Override
				public Object onCallBack(int p, Object aid) {
					// State -1 hands over a webview whose app's main view is inserted at index 0
					// of rootView. State 1 shows the app's main view. Other states are ignored,
					// and null is always returned.
					switch(p){
					case -1:
					{IWebview webview = (IWebview) aid;
					// attach the app's main view below everything else
					View   view = webview.obtainApp().obtainWebAppRootView().obtainMainView();
					rootView.addView(view,0);
					}
						break;
					case 1:
						app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
						break;
					}
					
					return null;
				}
			},this);
			app.setIAppStatusListener(new IApp.IAppStatusListener(){

				@Override
				public void onStart() {
				}

				@Override
				public void onPause(IApp old,IApp news) {
				}

				@Override
				public boolean onStop() {
					// When the app stops, its main view is taken back out of the activity's root
					// view.
					rootView.removeView(app.obtainWebAppRootView().obtainMainView());
					return false;
				}
	        	
	        });
	}
	@Override
	public void onCoreReady(ICore core) {
		// The SDK is initialised with the core before all features are requested.
		SDK.initSDK(core);
		SDK.requestAllFeature();
	}
	
	@Override
	public boolean onCoreStop() {
		return false;
	}
	@Override
	public Object onCreateSplash(Context context) {
		
		// No splash view is created here.
		return null;
	}
	@Override
	public void onCloseSplash() {
		// Closing the splash makes the main view visible, reading the app field set in
		// onCoreInitEnd.
		app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
	}
}
