/*
 * Exposes native Android operations to JavaScript running in a DCloud webview. Each public method
 * receives the calling IWebview and a JSONArray of arguments, where index 0 is usually the JS
 * callback id, and answers through JSUtil.execCallback with OK or ERROR. One lazily built
 * OkHttpClient is shared by actionRecord and getShortUrl. tagSet and _pWebview are written by
 * setJPushTags and later read by the JPush callback's delayed retry.
 */
package com.zalvilio.mobilemanager.plugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import cn.com.prirarix.wifimohoosdk.WiFiMohooSDK;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalvilio.mobilemanager.MainActivity;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.NetWorkUtil;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.util.ZingUtil;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeHelper extends StandardFeature {

	/**
	 * getShortUrl appends the URL-encoded long URL to this base to form the full request URL.
	 */
	final String SHORTENURL = Constants.server("https://api.weibo.com") + "/2/short_url/shorten.json?source=YOUR_WEIBO_APP_KEY&url_long=";
	@Override
	public void onStart(Context context, Bundle bundle, String[] args) {

	}

	/**
	 * 打开私有的action activity
	 */
	public void openPrivateActionByAction(IWebview pWebview, JSONArray args)
			throws JSONException {
		// args[0] is an intent action string. FLAG_ACTIVITY_NEW_TASK is required because the
		// activity is started from the application context rather than from an Activity.
		final Intent intent = new Intent(args.getString(0));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.getDPluginContext().getApplicationContext()
				.startActivity(intent);

	}

	public void getSimType(IWebview pWebview, JSONArray args)
			throws JSONException {
		String simType = NetWorkUtil.getSimType(pWebview.getActivity());
		JSUtil.execCallback(pWebview, args.getString(0), simType, JSUtil.OK,
				false);
	}

	public void getDevInfo(IWebview pWebview, JSONArray args) {
		TelephonyManager telephonyManager = (TelephonyManager) pWebview
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The empty default means a thrown exception still yields a reply. If getLine1Number
		// returns null, org.json's put removes the key, so the reply is {} rather than {"mdn":
		// ...}.
		String mdn = "";
		try {
			mdn = telephonyManager.getLine1Number();
		} catch (Exception e) {
		}
		JSONObject result = new JSONObject();
		try {
			result.put("mdn", mdn);
		} catch (JSONException e) {
		}
		// optString is used so a missing callback id becomes "" instead of throwing.
		JSUtil.execCallback(pWebview, args.optString(0), result, JSUtil.OK,
				false);
	}

	public void cancelSpeed(IWebview pWebview, JSONArray args) {
		MeasureSpeedHelper.cancelSpeed();
	}

	/**
	 * Args are: 0 callback id, 1 text to encode, 2 account number, 3 type. The cached image is
	 * named accountNum+type inside filesDir/ZKSH_Zing, so "123" and "_a" give the file
	 * ZKSH_Zing/123_a.
	 */
	public void getZingLocalUrl(IWebview pWebview, JSONArray args)
			throws JSONException {
		String text = args.optString(1);

		File dir = new File(pWebview.getActivity().getApplicationContext()
				.getFilesDir().getAbsolutePath(), "ZKSH_Zing");
		if (!dir.exists()) {
			dir.mkdir();
		}

		String accountNum = args.optString(2);
		String type = args.optString(3);

		String path = null;
		File zingFile = new File(dir.getPath(), accountNum.toString()+type);
		// A name such as "../x" resolves outside dir, so the caller gets ERROR with "" and nothing
		// is written.
		if (!isInsideDir(dir, zingFile)) {
			JSUtil.execCallback(pWebview, args.getString(0), "", JSUtil.ERROR, false);
			return;
		}
		// On a cache hit the existing file is returned and args[1] is ignored, so changed text for
		// the same account and type is not re-rendered.
		if (zingFile.exists()) {
			path = zingFile.getPath();
		} else {
			// The QR side is half the screen width, e.g. 1080 px wide gives a 540x540 image
			// written to zingFile's path.
			int actualWidth = pWebview.getActivity().getResources()
					.getDisplayMetrics().widthPixels;
			path = ZingUtil.getQRImage(text, actualWidth / 2, actualWidth / 2,
					0x00ffffff, 0xff000000, zingFile.getPath());
		}
		JSUtil.execCallback(pWebview, args.getString(0), path, JSUtil.OK, false);
	}

	/**
	 * The trailing separator stops a sibling such as ".../ZKSH_Zing2/f" from matching the prefix
	 * ".../ZKSH_Zing". An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressLint("NewApi")
	public void openDebugMode(IWebview pWebview, JSONArray args) {
		// setWebContentsDebuggingEnabled exists only from API 19 and applies to every WebView in
		// the process.
		if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	/**
	 * Returns the pending script held in MainActivity.toHandleExeJS once. The field is cleared
	 * before replying, so a second call gets ERROR with "" until it is set again.
	 */
	public void hasToHandleExeJS(IWebview pWebview, JSONArray args) {
		try {
			String exeJS = MainActivity.toHandleExeJS;
			String cbId = args.getString(0);
			if (Utils.isEmpty(exeJS)) {
				JSUtil.execCallback(pWebview, cbId, "", JSUtil.ERROR, false);
			} else {// 已设置
				// 只进行调用一次
				MainActivity.toHandleExeJS = null;
				JSONObject result = new JSONObject();
				try {
					result.put("exeJS", exeJS);
				} catch (JSONException e) {
				}
				JSUtil.execCallback(pWebview, cbId, result, JSUtil.OK, false);
			}
		} catch (JSONException e) {
		}

	}
	private OkHttpClient client;
	/**
	 * args[0] is a complete URL. The request is fire-and-forget: failures are ignored, no JS
	 * callback is sent, and a missing argument ends the call silently.
	 */
	public void actionRecord(IWebview pWebview, JSONArray args) {
		try {
			if(client==null){
				client = new OkHttpClient();
			}
			Request request = new Request.Builder().url(
					args.getString(0)).build();
				client.newCall(request).enqueue(
						new Callback() {
							@Override
							public void onFailure(Call call, IOException exception) {
							}

							@Override
							public void onResponse(Call call, Response response)
									throws IOException {
								// The body must be closed so OkHttp can release or reuse the
								// connection.
								response.body().close();
							}
						});
		} catch (JSONException e) {
		}
	}
	
	/**
	 * args[1] is a comma-separated tag list. For "account_1,city_x,accountType_vip", all three go
	 * into tagSet, and "account_1|||accountType_vip" is passed to MobclickAgent.a. The exact value
	 * "accountType_nologin" is handled alone.
	 */
	public void setJPushTags(IWebview pWebview, JSONArray args) {
		try {
			String tags = args.getString(1);
			if (!Utils.isEmpty(tags)) {
				// A fresh set per call means a retry already scheduled will send the newest tags.
				tagSet = new HashSet<String>(12);
				if("accountType_nologin".equals(tags)){
					tagSet.add("accountType_nologin");
					MobclickAgent.a();
				}else{
					String[] tagStrs = tags.split(",");
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < tagStrs.length; i++) {
						String curTag = tagStrs[i];
						if(curTag.startsWith("account_")||curTag.startsWith("accountType_")){
							if(sb.length()>0){
								sb.append("|||");
							}
							sb.append(curTag);
						}
						tagSet.add(tagStrs[i]);
					}
					MobclickAgent.a(sb.toString());
				}
			}
		} catch (JSONException e) {
		}
		// These lines run even when args[1] is missing or empty; tagSet then keeps its earlier
		// value, which may be null. The reply is always the JPush registration ID.
		this._pWebview =pWebview;
		JPushInterface.setTags(pWebview.getContext(),tagSet, mAliasCallback);
		JSUtil.execCallback(pWebview, args.optString(0), JPushInterface.getRegistrationID(pWebview.getContext()), JSUtil.OK, false);
	}
	private Set<String> tagSet = null;
	private IWebview _pWebview ;
	/**
	 * Code 0 clears tagSet, which turns any scheduled retry into a no-op. Code 6002 re-sends
	 * tagSet after 60000 ms through the stored _pWebview with this same callback, so it can keep
	 * rescheduling. Other codes only build a log string.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				tagSet = null;
				break;
			case 6002:
				// retry setting the tags after 60 seconds
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (tagSet!= null) {
								JPushInterface.setTags(_pWebview.getContext(), tagSet, mAliasCallback);
							}
						}
					}, 1000 * 60);
				break;
			default:
				String logs = "Failed with errorCode = " + code;
			}
		}
	};
	public void openWifiMohe(IWebview pWebview, JSONArray args) {
		WiFiMohooSDK.mohooCheckFront();

	}
	
	/**
	 * The hosting activity must be MainActivity; otherwise the cast throws ClassCastException.
	 */
	public void showSplash(IWebview pWebview, JSONArray args){
		((MainActivity)pWebview.getActivity()).showSplash(pWebview.getContext());
	}
	
	public void hideSplash(IWebview pWebview, JSONArray args){
		((MainActivity)pWebview.getActivity()).hideSplash();
	}
	
	
	/**
	 * Args are: 0 callback id, 1 long URL. The blocking execute runs on a new thread. Any failure,
	 * including a body that is not a JSON object, sends ERROR with "", and finally closes the
	 * body.
	 */
	public void getShortUrl(final IWebview pWebview, JSONArray args){
		if(client==null){
			client = new OkHttpClient.Builder().build();
		}
		final String url = args.optString(1);
		final String cid = args.optString(0);
		new Thread(new Runnable(){

			@Override
			public void run() {
				Request request = new Request.Builder().url(SHORTENURL+Uri.encode(url)).build();
				ResponseBody response = null;
				try {
					response = client.newCall(request).execute().body();
					JSUtil.execCallback(pWebview, cid, new JSONObject(response.string()), JSUtil.OK, false);
				} catch (Exception e) {
					JSUtil.execCallback(pWebview, cid, "", JSUtil.ERROR, false);
				}finally{
					if(response!=null){
						response.close();
					}
				}
			}
		}).start();
		
	}
}
