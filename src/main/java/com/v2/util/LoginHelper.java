package com.v2.util;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.v2.activity.V2_LoginActivity;
import com.zalvilio.mobilemanager.SuperActivity;

/**
 * 登录: 打开登录页; 登录页上第三方账号授权的结果交给分享 SDK
 */
public class LoginHelper {
	private Activity activity;

	/**
	 * 打开登录页, 登录结果以 SuperActivity.LOGIN_REQUEST 交回
	 */
	public static void startLogin(Activity activity) {
		Intent intent = new Intent(activity, V2_LoginActivity.class);
		intent.putExtra("moduleId", -1);
		intent.putExtra("LoginTitleType", 0);
		intent.putExtra("from", "src:" + activity.getClass().getName());
		activity.startActivityForResult(intent, SuperActivity.LOGIN_REQUEST);
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
	}
}
