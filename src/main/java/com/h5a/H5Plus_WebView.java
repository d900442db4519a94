/*
 * Hosts a web app inside an Android activity. onCreate builds an EntryProxy with a
 * WebappModeListener that draws into a bare FrameLayout, and lifecycle, key, menu, configuration
 * and activity-result callbacks are forwarded to that proxy. Intent extras carry monitor tags that
 * are reported through MoniManager: one pair when an intent arrives and another pair whenever the
 * activity stops. On a new intent, setAllParams rewrites the user's login and product values into
 * the shared "h5a_storages" bundle before the second webview is asked to redraw through
 * drawInfo().
 */
package com.h5a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.FrameLayout;

import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.v2.moni.MoniManager;
import com.v2.util.DeviceInfo;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.UnsupportedEncodingException;
import java.util.List;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

public class H5Plus_WebView extends Activity {
	/**
	 * Intent extra holding the start URL that onCreate hands to WebappModeListener.
	 */
	public static final String DIRECT_PAGE_KEY = "DIRECT_PAGE_KEY";
	boolean doHardAcc = true;
	private EntryProxy mEntryProxy =null;
	private FrameLayout contentFrame=null;
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The proxy, frame and listener are built only once per activity instance.
	    if(mEntryProxy==null){
	    	contentFrame = new FrameLayout(this);
	    	// The listener gets the same frame that becomes the content view, so the web app's
	    	// main view ends up inside what the activity shows.
	    	mEntryProxy = EntryProxy.init(this, new WebappModeListener(this,contentFrame,getIntent().getStringExtra(DIRECT_PAGE_KEY)));
	    	mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP,null	);
	    	setContentView(contentFrame);
	    }
	    parseIntent(getIntent());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		mEntryProxy.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		mEntryProxy.onResume(this);
	}
	@Override
    public void onNewIntent(Intent intent) {
		// Stored values are refreshed before the proxy sees the intent, so the page redrawn below
		// reads current data.
		setAllParams();
		super.onNewIntent(intent);
		// The intent goes to the proxy unless its flags equal exactly NEW_TASK, BROUGHT_TO_FRONT
		// and RESET_TASK_IF_NEEDED combined; any extra or missing flag lets it through.
		if(intent.getFlags()!= (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)){
			mEntryProxy.onNewIntent(this,intent);
			// Webview index 1 is used only when at least two webviews exist, and its drawInfo()
			// script runs after the new extras are parsed.
			if(SDK.obtainAllIWebview().size()>=2){
				parseIntent(intent);
				((IWebview) SDK.obtainAllIWebview().get(1)).evalJS("drawInfo();");
			}
		}
	}

	/**
	 * Missing extras default to 0. A non-zero monitorTag is reported at once with functionTag,
	 * while the fwl pair is only stored for addFWL.
	 */
	private void parseIntent(Intent intent){
    	if(intent!=null){
	    	functionTag = intent.getIntExtra("functionTag", 0);
	    	monitorTag = intent.getIntExtra("monitorTag", 0);
	    	
	    	fwl_function = intent.getIntExtra("fwl_function", 0);
	    	fwl_monitor = intent.getIntExtra("fwl_monitor", 0);
	    	
	    	if(monitorTag!=0){
				MoniManager.addMoni(this, functionTag, monitorTag);
			}
    	}
    }
    
    private int functionTag;
	private int monitorTag;
	    
    private int fwl_function;
    private int fwl_monitor;
    
    /**
     * Reports the stored fwl pair only when both values are non-zero; onStop calls this on every
     * stop, so the same pair can be reported more than once.
     */
    private void addFWL(){
		if(fwl_function!=0 && fwl_monitor != 0){
			MoniManager.addMoni(this, fwl_function, fwl_monitor);
		}
	}
	@Override
		protected void onDestroy() {
		super.onDestroy();
		  // The proxy receives its onStop call here, at destroy time, not from the activity's
		  // onStop.
		  mEntryProxy.onStop(this);
		}
	@Override
		protected void onStop() {
			super.onStop();
			addFWL();
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The proxy sees the key first, and the default Activity handling runs only when it
		 // returns false; key up and long press follow the same rule.
		 boolean b=mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode,event});
		 if(!b){
			 return super.onKeyDown(keyCode, event);
		 }
		 return b;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b=mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode,event});
		 if(!b){
			 return super.onKeyUp(keyCode, event);
		 }
		 return b;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean b=mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode,event});
		if(!b){
			 return super.onKeyLongPress(keyCode, event);
		 }
		 return b;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			 // The orientation is read from the current resources rather than from newConfig, and
			 // any exception in this step is printed instead of thrown.
			 int orientation = getResources().getConfiguration().orientation;
             if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this,orientation);
             }
             super.onConfigurationChanged(newConfig);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	// The result goes only to the proxy; the base Activity method is not called.
	 	mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode,resultCode,data});
	};
	
	private void setAllParams(){
		SharedPreferences presp = PlatformUtil.getOrCreateBundle("h5a_storages");
		final PreferenceStore mStore =new PreferenceStore(H5Plus_WebView.this);
		UserInfo mUser = UserInfoLoader.load(mStore);
		String token = mUser.getToken();
		String passportCode = mUser.getPassportCode();
		String account = mUser.getAccount();
		if(TextUtils.isEmpty(account)){
			account = "";
		}
		// The login type is turned into text by concatenation.
		String accountType = mUser.getLoginTypeTel() + "";
		String areaCode = mUser.getAreaCode();
		String brandAccount = "";
		String accessNumber = "";
		String sign;
		String prodSpec = "";
		String itvAccessNumber = null;
		String itvAccNum = null;
		// The phone number comes from the stored "account" string, with "" as the default; it also
		// feeds the verify sign.
		String mobile = mStore.getString("account", new String[]{""});
		long timestamp = System.currentTimeMillis();
		
		List<BrandAccount> brandAccountList = mUser.getBrandList();
		if(brandAccountList!=null && brandAccountList.size() > 0){
			// If there is no current brand item, accessNumber, brandAccount and prodSpec stay
			// empty strings.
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
		try {
			// If encoding fails, the sign is empty but the verifySign pair is still written.
			sign = RequestData.getVerifySign(mobile, timestamp, "android");
		} catch (UnsupportedEncodingException e) {
			sign = "";
			e.printStackTrace();
		}
		
		if(TextUtils.isEmpty(brandAccount)){
			brandAccount = "";
		}
		
		// brandAccount is written under both brandAccount and netAccount, and the device id under
		// both uniqueCode and uuid. A null token, areaCode or passportCode becomes the text null
		// through concatenation.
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
				+ "&uniqueCode="+DeviceInfo.getDeviceId(H5Plus_WebView.this)
				+ "&prodSpec="+ prodSpec
				+ "&mobile="+ mobile
				+ "&uuid=" + DeviceInfo.getDeviceId(H5Plus_WebView.this)
				+ "&channel=" + Utils.getChannelValue(this)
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
		// The itv keys are cleared first, so a user without an 881 product does not keep values
		// from an earlier write.
		PlatformUtil.removeBundleData(presp, "itvAccNum");
		PlatformUtil.removeBundleData(presp, "itvAccessNumber");
		
		if(itvAccNum!=null){
			params.append("&itvAccNum="+itvAccNum+"&itvAccessNumber="+itvAccessNumber);
		}
		// The split happens only at an ampersand followed by a word and '=', so ampersands inside
		// values survive. For example, "a=1&b=&c=x&y" gives "a=1", "b=" and "c=x&y", and the limit
		// of 2 then stores b with the value "".
		for(String item : params.toString().split("&(?=\\w+=)")){
			// keep empty values so every pair has a value part
			String[] res = item.split("=", 2);
			PlatformUtil.setBundleData(presp, res[0], res[1]);
		}
	}
}
