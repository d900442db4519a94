/*
 * Shows the user's QR code image with a recommend-by-phone form, and handles scanning another
 * code. onCreate binds the views and waits for layout so the image can be loaded at the image
 * view's real size. It also requests the recommend and maintenance counts that fill the subtitle.
 * The scan button shows a spinner and starts the capture activity. onActivityResult clears the
 * spinner and parses the scanned text, then either submits an auth request (by userType or by
 * passportCode), opens an http/https link through a chooser, or asks for a rescan.
 */
package com.v2.activity;

import android.app.ProgressDialog;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.Constants;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.v2.util.ImageLoader;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.v2.util.DeviceInfo;
import com.v2.util.NetworkUtil;
import com.v2.util.ToastUtil;
import com.v2.zxing.V2_ZXingCaptureActivity;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class V2_MyZing_ZW_Activity extends SuperActivity implements View.OnClickListener{
	
	
	/**
	 * Spinner covering the gap while the scanner starts; showProgressDialog replaces it and
	 * onActivityResult dismisses it.
	 */
	ProgressDialog progressDialog;
	
	TextView titleText;
	TextView subtitleText;
	ImageView logoView;
	RelativeLayout rootLayout;
	LinearLayout firstPanel; 
	LinearLayout inputPanel;
	EditText phoneEdit;
	View contentView;
	
	/**
	 * Tag for the scanner launch; onActivityResult's parameter shadows this field, hence the
	 * comparison with this.requestCode there.
	 */
	final int requestCode = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("我的二维码");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_zing_zw);
		
		// Kept only for the layout listener, which passes it to ImageLoader.display once the image
		// view has a size.
		String zing = getIntent().getStringExtra("zing");
		titleText = (TextView) findViewById(R.id.zw_title);
		subtitleText = (TextView) findViewById(R.id.zw_subtitle);
		logoView = (ImageView) findViewById(R.id.zw_qr_image);
		rootLayout = (RelativeLayout) findViewById(R.id.zw_root);
		firstPanel = (LinearLayout) findViewById(R.id.zw_first_panel);
		inputPanel = (LinearLayout) findViewById(R.id.zw_input_panel);
		phoneEdit = (EditText) findViewById(R.id.zw_phone);
		// Caps typing at 11 characters; the number's format is still checked on submit.
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		contentView = findViewById(R.id.zw_content);
		// Loading waits for a global layout pass because logoView's width and height are zero
		// before layout and are used as the target image size.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, zing));
		
		this.findViewById(R.id.zw_back).setOnClickListener(this);
		this.findViewById(R.id.zw_scan).setOnClickListener(this);
		this.findViewById(R.id.zw_submit).setOnClickListener(this);
		
		
		// Sent on every creation; only a successful reply changes the subtitle, so a failure
		// leaves the layout's text in place.
		loadMaintenanceCount();
		
		addMoni(16, 1606);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zw_back:
			this.finish();
			break;
			
		case R.id.zw_scan:// 点击摄像头按钮触发
			// The spinner is shown before the capture activity starts; onActivityResult dismisses
			// it whatever the result code, so backing out of the scanner also clears it.
			showProgressDialog();
			Intent intent = new Intent(this,V2_ZXingCaptureActivity.class);
			startActivityForResult(intent, requestCode);
			break;
			
		case R.id.zw_submit:
			String phone = phoneEdit.getText().toString();
			// Emptiness is tested before format so an empty field gets the "fill in" message
			// rather than the "wrong number" one.
			if(TextUtils.isEmpty(phone)){
				ToastUtil.show(this, "请先填写推荐人手机号！");
				return;
			}
			if(!DeviceInfo.isMobileNumber(phone)){
				ToastUtil.show(this, "请填写正确手机号！");
				return;
			}
			V2_MyZing.submitRecommend(this,inputPanel,phoneEdit,phone);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dismissed before the request and result codes are checked, so the spinner never outlives
		// a cancelled or unrelated result.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		if (requestCode == this.requestCode
				&& resultCode == RESULT_OK) {
			String urlString = data.getStringExtra("result");
			if (!TextUtils.isEmpty(urlString)) {
				
				String passportCode = "";
				String channel = "";
				String accountType = "";
				String userType = "";
				String[] parmars = urlString.split("&");
				//遍历参数，并取需要的
				Log.i("haha", "urlString : "+urlString);
				for (String str : parmars) {
					if(str.startsWith("passportCode")){
						passportCode = str.replace("passportCode=", "");
						ToastUtil.log("haha", "passportCode : " + passportCode);
					}
					if(str.startsWith("channel")){
						channel = str.replace("channel=", "");
						ToastUtil.log("haha", "channel : " + channel);
					}
					if(str.startsWith("accountType")){
						accountType = str.replace("accountType=", "");
						ToastUtil.log("haha", "accountType : " + accountType);
					}
					if(str.startsWith("userType")){
						userType = str.replace("userType=", "");
					}
				}
				//userType不为空且不为0时，只需要和channel一起提交
				if(!TextUtils.isEmpty(userType)&&!"0".equals(userType)){
					// Re-splits only the text after the first '?', so in the example above channel
					// becomes "7"; without '?' the whole string is used, and the first channel
					// entry wins.
					String[] urlParts = urlString.split("[?]");
					String temp = urlParts.length > 1 ? urlParts[1] : urlString;
					parmars = temp.split("&");
					for (int i = 0; i < parmars.length; i++) {
						if(parmars[i].startsWith("channel")){
							channel = parmars[i].replace("channel=", "");
							break;
						}
					}
					String deviceId = "";
					// The device id is sent only on a connected 4G network or in debug mode;
					// otherwise an empty string goes out.
					if(isOn4GWithNetwork()||ToastUtil.debugMode){
						deviceId = DeviceInfo.getDeviceId(this);
					}
					submitAuth("", channel, "", deviceId, userType);
					return;
				}
				//passportCode不为空时，进行提交
				if(!TextUtils.isEmpty(passportCode)){
					submitAuth(passportCode, channel, accountType, "",userType);
					return;
				}
				//否则若为网址类型的二维码，用手机上其它app打开
				try {
					// Last case: only http or https schemes open a link; other schemes, no scheme,
					// or unparsable text fall through to the rescan toast.
					URI source = new URI(urlString);
					String type = source.getScheme();
					boolean openURL = false;
					if ("http".equalsIgnoreCase(type)
							|| "https".equalsIgnoreCase(type)) {// 网址类型的二维码
						openURL =  true;
					}
					if(openURL){
						Uri uri = Uri.parse(urlString);
						Intent it = Intent.createChooser(new Intent(
								Intent.ACTION_VIEW, uri), "选择打开的方式");
						startActivity(it);
						return;
					}
				} catch (URISyntaxException e) {
					// 无法解析时提示重新扫描
				}
				ToastUtil.show(this, "无法识别，请重新扫描");
			} else {
				ToastUtil.show(this, "无法识别，请重新扫描");
			}
		}
	}
	
	/**
	 * True only when NetworkUtil reports the type "4G" and also reports a connection.
	 */
	private boolean isOn4GWithNetwork() {
		boolean isOn4G = false;
		String currentNetworkType = NetworkUtil.getNetworkType(this);
		boolean isConnected = NetworkUtil.isConnected(this);
		if (currentNetworkType.equals("4G") && isConnected) {
			isOn4G = true;
		}
		return isOn4G;
	}
	
	/**
	 * The reply goes to TjmResponseCallback along with userType, and the request times out after
	 * 30000 ms.
	 */
	private void submitAuth(String passportCode,String channel,String accountType,String deviceId,String userType){
		RequestDao requestDao = new RequestDao(this,new TjmResponseCallback(this,userType));
		requestDao.requestUrlWithTimeout(Constants.server("http://203.0.113.10") + "/agent/3/ucAuth/tjm.json?", RequestParams.buildAuthParams(this, getSPU(), passportCode,channel,accountType,deviceId,userType), true,false,30000);
	}
	
	private void loadMaintenanceCount(){
		RequestDao requestDao = new RequestDao(this,new MaintenanceCountCallback(this));
		requestDao.requestUrlWithTimeout(Constants.server("http://203.0.113.10") + "/agent/3/ucAuth/queryMaintenanceCount.json?", RequestParams.buildMaintenanceParams(this, getSPU()), true,false,30000);
	}
	
	private void showProgressDialog() {
		ToastUtil.log("showProgressDialog");
		// Any earlier dialog is dismissed before the reference is replaced, so a second tap does
		// not leave an unreachable dialog on screen.
		if(progressDialog != null ) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		// Cancelable, so the back key can close the spinner even if no result comes back.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/** 二维码图片有了大小后载入 */
	static class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
		final V2_MyZing_ZW_Activity activity;
		final String zing;

		LayoutReadyListener(V2_MyZing_ZW_Activity activity, String zing) {
			this.activity = activity;
			this.zing = zing;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Removes itself first, so later layout passes, such as the subtitle text changing, do
			// not load the image again.
			activity.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			ImageLoader.display(zing, activity.logoView, activity.logoView.getWidth(), activity.logoView.getHeight());
		}
	}

	/** 扫码认证的结果 */
	static class TjmResponseCallback extends V2_MyZing.ZingAuthCallback {
		/**
		 * All reply handling is inherited from V2_MyZing.ZingAuthCallback; this class only binds
		 * this activity and the scanned userType.
		 */
		TjmResponseCallback(V2_MyZing_ZW_Activity activity, String userType) {
			super(activity, userType);
		}
	}

	/** 推荐与维修次数 */
	static class MaintenanceCountCallback implements UICallBackDao {
		final V2_MyZing_ZW_Activity activity;

		MaintenanceCountCallback(V2_MyZing_ZW_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// Runs only for a JSONObject with success status; optInt gives 0 for a missing field,
			// e.g. "已推荐 0 人，维修 3 次".
			if (data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)) {
				JSONObject json = (JSONObject) data;
				activity.subtitleText.setText("已推荐 " + json.optInt("recommendCount") + " 人，维修 "
						+ json.optInt("maintenanceCount") + " 次");
			}
		}
	}
}
