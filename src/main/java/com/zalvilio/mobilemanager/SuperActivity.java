/*
 * Serves as the shared base for the app's screens: each screen is locked to portrait on resume and
 * reports page start, page end, resume and pause to MobclickAgent, while a background thread fills
 * mUtil with a PreferenceStore after onCreate. Subclasses call the navigation helpers to open
 * V2_LoginActivity for a result, or Schedule with type, title and tag extras. loadUrl maps a TYPE_
 * code to a page address and hands it to loadURL, which can append the stored user's account,
 * current brand item, token, a verify sign over phone and time, and device details as query
 * parameters. The reply helpers turn JSON into objects or lists and show a toast when a reply is
 * missing or reports failure.
 */
package com.zalvilio.mobilemanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.zalvilio.mobilemanager.activity.Schedule;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.RespMsg;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.v2.activity.V2_LoginActivity;
import com.v2.moni.MoniManager;
import com.v2.util.DeviceInfo;
import com.v2.util.ToastUtil;
import com.v2.views.MWebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SuperActivity extends BaseActivity implements
		com.v2.moni.MoniListener {

	/**
	 * Page type codes 100 to 125, sent as the "type" extra by towebActivity and switched on in
	 * loadUrl; they must stay distinct, since duplicate case labels do not compile.
	 */
	public static final int TYPE_JZKZ = 100;
	public static final int TYPE_WDZH = 101;
	public static final int TYPE_QDZLL = 102;
	public static final int TYPE_XXTS = 103;
	public static final int TYPE_SXTS = 104;
	public static final int TYPE_DGFWLB = 105;
	public static final int TYPE_LSDGJLCX = 106;
	public static final int TYPE_YZJJDCX = 107;
	public static final int TYPE_SBLW = 108;
	public static final int TYPE_LYSZZN = 109;
	public static final int TYPE_KDSWWT = 110;
	public static final int TYPE_XYHSYH = 111;
	public static final int TYPE_FWPJ = 112;
	public static final int TYPE_MMFW = 113;
	public static final int TYPE_XZJDCX = 114;
	public static final int TYPE_HQBZ = 115;
	public static final int TYPE_GZD = 116;
	public static final int TYPE_CSLS = 117;
	public static final int TYPE_QZTS = 118;
	public static final int TYPE_CSHB = 119;
	public static final int TYPE_SPBZ_KDWTZZPZ = 120;
	public static final int TYPE_SPBZ_KDLYSZZN = 121;
	public static final int TYPE_SPBZ_ITVCJWTZD = 122;
	public static final int TYPE_SPBZ_ITVCJWTQSGD = 123;
	public static final int TYPE_ITV = 124;
	public static final int TYPE_YJFK = 125;

	/**
	 * Request code passed to startActivityForResult in toLoginActivity, so a subclass can
	 * recognise the login result in onActivityResult.
	 */
	public static final int LOGIN_REQUEST=1000;

	/**
	 * Assigned only by InitTask on a separate thread, so it can still be null right after
	 * onCreate; the methods in this class build their own PreferenceStore or take one as a
	 * parameter instead of reading this field.
	 */
	PreferenceStore mUtil;

	// 调试模式: 打印回复内容
	protected boolean isDebugMode = BuildConfig.DEBUG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The PreferenceStore is created off the main thread so onCreate does not wait for it;
		// nothing waits for the thread to finish.
		new Thread(new InitTask(this)).start();
	}

	@Override
	protected void onResume() {
		
		// Every subclass is forced to portrait on resume; the check skips the request when the
		// orientation is already portrait.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// The title string names the page for both the start and end reports, so a subclass that
		// changes its title between resume and pause reports two different page names.
		Log.i("antyi title", this.getTitle().toString());
		MobclickAgent.onPageStart(this.getTitle().toString()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getTitle().toString());
		MobclickAgent.onPause(this);
	}

	public void myToastShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void myToastLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns a new PreferenceStore on every call rather than the mUtil field.
	 */
	public PreferenceStore getSPU() {
		return new PreferenceStore(this);
	}

	

	@Override
	public void startMoni(int moniId) {
		MoniManager.startMoni(moniId);
	
	}

	@Override
	public void addMoni(int moniId, int attachNetType) {
		// Skips adding the monitor once the activity is finishing, so a closing screen is not
		// registered with MoniManager.
		if (this != null && !this.isFinishing())
			MoniManager.addMoni(this, moniId, attachNetType);
	}
	
	@Override
	public void addMoni(int moniId, int attachNetType, int speed) {
		if (this != null && !this.isFinishing())
			MoniManager.addMoni(this, moniId, attachNetType, speed);
	}
	
	/**
	 * Shows a one-button notice: the title is fixed, the close icon and cancel button are hidden,
	 * and the confirm button's ConfirmClickListener dismisses the dialog and also finishes this
	 * activity when isFinish is true.
	 */
	public void sureToPips(String content, final boolean isFinish) {
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_for_xishi_alert, null);
		TextView confirm_no = (TextView) view.findViewById(R.id.tv_dialog_title);
		confirm_no.setText("提示");
		TextView confirm_info = (TextView) view.findViewById(R.id.tv_dialog_content);
		confirm_info.setText(content);
		TextView done = (TextView) view.findViewById(R.id.tv_dialog_ok);
		done.setText(R.string.sure_finish);
		TextView cancel = (TextView) view.findViewById(R.id.tv_dialog_no);
		// 消除关闭窗口按钮
		ImageView imageView = (ImageView) view
				.findViewById(R.id.close_windows);
		imageView.setVisibility(View.GONE);
		done.setOnClickListener(new ConfirmClickListener(SuperActivity.this, ad, isFinish));
		cancel.setVisibility(View.GONE);
		ad.show();
		// The view is set after show() because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		ad.getWindow().setContentView(view);
	}
	
	/**
	 * Returns true only when the user has a current brand account item whose band account is
	 * neither null nor empty; a null info or a null item gives false.
	 */
	public boolean isLogin(UserInfo info, PreferenceStore mUtil) {
		boolean result = false;
		if (info != null) {
			BrandAccountItem currBrandItem = info.getCurrentBrandAccountItem(mUtil, info);
			if (currBrandItem != null) {
				if (currBrandItem.getBandAccount()!=null&&!currBrandItem.getBandAccount().equals("")) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same test as the two-argument form, but it loads the user from a fresh PreferenceStore on
	 * each call.
	 */
	public boolean isLogin() {
		boolean result = false;
		PreferenceStore mUtil =getSPU();
		UserInfo info = UserInfoLoader.load(mUtil);
		if (info != null) {
			BrandAccountItem currBrandItem = info.getCurrentBrandAccountItem(mUtil, info);
			if (currBrandItem != null) {
				if (currBrandItem.getBandAccount()!=null&&!currBrandItem.getBandAccount().equals("")) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Opens the login screen for a result under LOGIN_REQUEST; the "from" extra carries this
	 * screen's class name prefixed with "src:".
	 */
	public void toLoginActivity(){
		Intent intent = new Intent(this,V2_LoginActivity.class);
		intent.putExtra("moduleId", -1);
		intent.putExtra("LoginTitleType", 0);
		intent.putExtra("from", "src:" + this.getClass().getName());
		startActivityForResult(intent, LOGIN_REQUEST);
	}
	
	/**
	 * The type extra is one of the TYPE_ codes that loadUrl maps to a page.
	 */
	public void towebActivity(int type, String title ,int functionTag,int monitorTag) {
		
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("TITLE", title);
		intent.putExtra("functionTag", functionTag);
		intent.putExtra("monitorTag", monitorTag);
		intent.setClass(this, com.zalvilio.mobilemanager.activity.Schedule.class);
		startActivity(intent);
	}
	
	public void towebActivity(int type, String title ,int functionTag,int monitorTag,int fwl_function,int fwl_moni) {
		
		// Starts the fwl_moni monitor before leaving, then passes both fwl values on; the monitor
		// value goes under the key "fwl_monitor", not the parameter name.
		this.startMoni(fwl_moni);
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("TITLE", title);
		intent.putExtra("functionTag", functionTag);
		intent.putExtra("monitorTag", monitorTag);
		intent.putExtra("fwl_function", fwl_function);
		intent.putExtra("fwl_monitor", fwl_moni);
		intent.setClass(this, Schedule.class);
		startActivity(intent);
	}
	
	/**
	 * Same as the four-argument form, plus the page address under the "url" extra.
	 */
	public void towebActivity(int type, String title ,int functionTag,int monitorTag,String URL) {
		
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("TITLE", title);
		intent.putExtra("functionTag", functionTag);
		intent.putExtra("monitorTag", monitorTag);
		intent.putExtra("url", URL);
		intent.setClass(this, Schedule.class);
		startActivity(intent);
	}
	
	/**
	 * Maps a type code to its page. Addresses that take login parameters mostly end in "?",
	 * because loadURL appends "account=" directly. The four TYPE_SPBZ_ pages load without login at
	 * 80 percent text zoom. TYPE_CSHB and any unknown code load nothing.
	 */
	public void loadUrl(MWebView webView, int type) {
		switch (type) {
		case TYPE_JZKZ:
			 loadURL(webView, Constants.URL_JZKZ3, true);

			break;
		case TYPE_WDZH:
			loadURL(webView, Constants.URL_USERACCOUNT, true);
			break;
		case TYPE_QDZLL:
			loadURL(webView, Constants.URL_QDZLL, true);
			break;
		case TYPE_XXTS:
			loadURL(webView, Constants.URL_XXTS, true);
			break;
		case TYPE_SXTS:
			loadURL(webView, Constants.URL_SXTS, true);
			break;
		case TYPE_DGFWLB:
			loadURL(webView, Constants.URL_DGLB, true);
			break;
		case TYPE_LSDGJLCX:
			loadURL(webView, Constants.URL_DGLS, true);
			break;

		case TYPE_YZJJDCX:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/3/zwgd/index.html?", true);
			break;
		case TYPE_SBLW:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/1/common/allcommon2.html?", true);
			break;
		case TYPE_LYSZZN:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/1/common/common_setup.html?", true);
			break;
		case TYPE_KDSWWT:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/srmc/common/menu.jsp?", true);
			break;
		case TYPE_XYHSYH:
			 loadURL(webView, "http://wap.portal.example/tysh/pages/broadbandSimpleVersion/index.html?ztInterSource=100003&platform=wap&cmpid=WAP-kdzs-BBSV", true);
			break;
		case TYPE_FWPJ:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/1/offerwarning/doingquerywarninglist.html?", true);
			break;
		case TYPE_MMFW:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/1/pwdtrouble/pwd_view.html?", true);
			
			break;
		case TYPE_XZJDCX:
			loadURL(webView, "http://wap.portal.example/ztws/pages/zhuangyixiu/xz_Schedule.html?", true);
			break;
		case TYPE_HQBZ:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/1/more/prevent_loiter_net.html?", true);
			break;
		case TYPE_GZD:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/1/offerwarning/doingquerywarninglist.html?", true);
			break;
		case TYPE_CSLS:
			 loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/3/velocity/list.html?",  true);
			break;
		case TYPE_QZTS:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/2/activity/qianzhaotisu.html?", true);
			break;
		case TYPE_CSHB:
			break;
		case TYPE_SPBZ_KDWTZZPZ:
			loadURL(webView, "http://e.eqxiu.com/s/KNUH0AFr", false , 80);
			break;
		case TYPE_SPBZ_KDLYSZZN:
			loadURL(webView, "http://e.eqxiu.com/s/xeOB3QZD", false ,80);
			break;
		case TYPE_SPBZ_ITVCJWTZD:
			loadURL(webView, "http://u.eqxiu.com/s/ClJMoSwZ", false , 80);
			break;
		case TYPE_SPBZ_ITVCJWTQSGD:
			loadURL(webView, "http://e.eqxiu.com/s/Yfh2V0RV", false, 80);
			break;
		case TYPE_ITV:
			loadURL(webView, Constants.server("http://203.0.113.54") + "/agent/3/itvfamilyctrl/itv_ctrl_show.html?", true);
			break;
		case TYPE_YJFK:
			loadURL(webView,Constants.server("http://203.0.113.54") + "/agent/3/question/hot.html?", true);
			break;
		}
	}

	/**
	 * Text zoom is a percentage, so 80 means 80 percent; setTextZoom exists only from API level
	 * 14, so older devices keep the default size before the same load.
	 */
	private void loadURL(WebView webview, String url, boolean needLogin,int speed) {
		if (Build.VERSION.SDK_INT >= 14) {
			webview.getSettings().setTextZoom(speed);
		}
		loadURL(webview, url, needLogin);
	}

	/**
	 * 加载H5页面
	 * 
	 * @param webView
	 * @param url_h5
	 * @param needLogin
	 *            是否附加登录参数
	 */
	public void loadURL(WebView webView, String url_h5, boolean needLogin) {
		// Without login the address is loaded unchanged.
		if (!needLogin) {
			webView.loadUrl(url_h5);
		} else {
			PreferenceStore mUtil= new PreferenceStore(this);
			UserInfo info = UserInfoLoader.load(mUtil);
			// This branch requires UserInfoLoader to return a user, since info is used without a
			// null check.
			String token = info.getToken();
			
			String passportCode = info.getPassportCode();
			String account = info.getAccount();
			// Turns a null account into an empty string; appending a null String would put the
			// text "null" into the query.
			if (TextUtils.isEmpty(account)) {
				account = "";
			}
			String accountType = info.getLoginTypeTel() + "";
			String areaCode = info.getAreaCode();
			String netAccount = "";
			String prodSpecId = "";
			// phone is read from the "account" preference, while account comes from UserInfo;
			// phone also feeds the verify sign and the mobile parameter.
			String phone = mUtil.getString("account", "");
			String password = "";

			// One timestamp is taken so that the sign and the timestamp parameter carry the same
			// value.
			long timeStamp = System.currentTimeMillis();
			String brand_account = "";
			String verifySign = "";

			// The brand fields stay empty unless the user has brands and a current item is found.
			if (info.getBrandList() != null && info.getBrandList().size() > 0) {
				BrandAccountItem item = info.getCurrentBrandAccountItem(mUtil, info);
				if (item != null) {
					netAccount = item.getAccessNumber();
					brand_account = item.getBandAccount();
					prodSpecId = item.getProdSpecId();
				}
			}

			// If signing throws UnsupportedEncodingException, verifySign stays empty and the page
			// still loads.
			try {
				verifySign = RequestData.getVerifySign(phone,
						timeStamp, "android");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Same null-to-empty step as for account, since getBandAccount can return null.
			if (TextUtils.isEmpty(brand_account)) {
				brand_account = "";
			}
			StringBuffer sb = new StringBuffer();
			// Values are appended without URL encoding. brand_account is sent as both brandAccount
			// and netAccount, while accessNumber carries the item's access number.
			sb.append(url_h5).append("account=").append(account)
					.append("&accountType=").append(accountType)
					.append("&areaCode=").append(areaCode).append("&timestamp=")
					.append(timeStamp).append("&phone=").append(phone)
					.append("&appId=").append("YOUR_APP_ID")
					.append("&clientType=android")
					.append("&passwordType=1")
					.append("&brandAccount=").append(brand_account)
					.append("&token=").append(token)
					.append("&accessNumber=").append(netAccount)
					.append("&netAccount=").append(brand_account)
					.append("&verifySign=").append(verifySign)
					.append("&passportCode=").append(passportCode)
					.append("&uniqueCode=")
					.append(DeviceInfo.getDeviceId(this))
					.append("&prodSpec=").append(prodSpecId)
					.append("&mobile=").append(phone).append("&uuid=")
					.append(DeviceInfo.getDeviceId(this))
					.append("&channel=")
					.append(Utils.getChannelValue(this)).append("&appid=")
					.append("YOUR_APP_ID").append("&mobileSystem=").append(getString(R.string.connectType))
					.append("&password=%27").append(password).append("%27")
					.append("&loginSource=-1&prodSpecAuth=9&keyProduct=YOUR_PRODUCT_KEY&relationProduct=1")
					.append("&hasSpeed=0&homepage=1000&isLogin=0&i=0.6662895823828876");

			// only the base address is logged, the query carries the token and signature
			ToastUtil.info(url_h5);
			webView.loadUrl(sb.toString());
		}
	}

	/**
	 * Loads the address as given, with no login parameters.
	 */
	public void loadUrl(WebView webView, String url_h5) {

		webView.loadUrl(url_h5);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		ToastUtil.info("finalize " + this.getClass().getName());
	}

	/**
	 * 回复(JSON)转为对象
	 */
	public Object parseObject(String json, Class<?> cls) {
		// Builds a new Gson on each call and maps JSON fields to cls by name.
		return new Gson().fromJson(json, cls);
	}

	/**
	 * 回复中的列表转为对象列表: 回复本身是数组, 或回复中第一个为数组的字段
	 */
	public <T> List<T> parseObjectMe(String json, Class<T> cls) {
		// For example, [{..},{..}] gives two items, and {"code":0,"list":[{..}]} gives the entries
		// of "list", the first array field in document order. An object with no array field, or a
		// primitive, gives null rather than an empty list.
		JsonElement element = new JsonParser().parse(json);
		JsonArray array = null;
		if (element.isJsonArray()) {
			array = element.getAsJsonArray();
		} else if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				if (entry.getValue().isJsonArray()) {
					array = entry.getValue().getAsJsonArray();
					break;
				}
			}
		}
		if (array == null) {
			return null;
		}
		Gson gson = new Gson();
		List<T> list = new ArrayList<T>();
		for (JsonElement item : array) {
			list.add(gson.fromJson(item, cls));
		}
		return list;
	}

	/** 请求失败(无回复)的提示 */
	public void defaultExceptionHandle() {
		myToastShort(getString(R.string.requesterror));
	}

	/** 回复为失败时显示回复的说明 */
	public void handleError(RespMsg respMsg) {
		// Falls back to the generic request error text when the reply has no description.
		String msg = respMsg.getDescription();
		myToastShort(TextUtils.isEmpty(msg) ? getString(R.string.requesterror) : msg);
	}

	/** 回复成功时为 true; 无回复时提示请求失败, 失败时显示回复的说明 */
	public boolean replySucceeded(Object result) {
		// Anything that is not a JSONObject, null included, counts as no reply; success or failure
		// is decided by ResponseData.responseStatus.
		if (!(result instanceof JSONObject)) {
			defaultExceptionHandle();
			return false;
		}
		if (!ResponseData.responseStatus((JSONObject) result)) {
			handleError(new RespMsg((JSONObject) result));
			return false;
		}
		return true;
	}

	/** 后台载入本地缓存 */
	static class InitTask implements Runnable {
		/**
		 * Keeps a strong reference to the activity until run returns.
		 */
		private final SuperActivity activity;

		InitTask(SuperActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.mUtil = new PreferenceStore(activity);
		}
	}

	/** 提示框的确定: 关闭提示框, isFinish 时关闭页面 */
	static class ConfirmClickListener implements View.OnClickListener {
		private final SuperActivity activity;
		private final AlertDialog dialog;
		private final boolean isFinish;

		ConfirmClickListener(SuperActivity activity, AlertDialog dialog, boolean isFinish) {
			this.activity = activity;
			this.dialog = dialog;
			this.isFinish = isFinish;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before finishing, so it is not left showing on a closing
			// activity.
			dialog.dismiss();
			if (isFinish) {
				activity.finish();
			}
		}
	}
}
