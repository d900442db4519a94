/*
 * Login screen that keeps login state in public fields: login type, password mode, city and
 * request identifiers. onCreate reads the caller's extras, loads the city list, then builds
 * Login_Debug_Business_Ui and calls initView before initControl. onClick matches the clicked view
 * against that helper's view fields, so the helper must exist before any click. Each match updates
 * the state fields and the helper's widgets, or starts verification and login. onActivityResult
 * takes either a city picked in CityActivity or login details from the customer-service page, then
 * logs in.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.model.KeFuUserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.business.CityInfo;
import com.zalvilio.peace.mobilemanager.business.ui.Login_Debug_Business_Ui;

import java.util.ArrayList;
import java.util.List;

//登录页面
public class LoginDebugActivity extends SuperActivity implements View.OnClickListener {

	private String TAG = "LoginDebugActivity";

	public int REQUEST_LOGIN_KEFH = 3;

	private static String title = "登录";

	private int REQUESTCODE = 1000;

	private boolean isAutonLogin = true;
	public int typePwd = 1;  // 1服务密码，2动态密码
	public int loginType = 1;  // 1普通登录 2宽带登录 3固话登录
	public String cityName = "南京";
	public String cityCode = "025";
	public PreferenceStore mUtil = null;

	//用于记录发出请求的视图的标识，通用页面（如登录页面）被多个页面跳转过来时用此字段区分
	public int viewId = -1;

	//标题类型
	public int titleType = 0;

	//是从哪儿登录的
	public int loginSource = -1;

	public List<CityInfo.CityItem> listCity;

	Login_Debug_Business_Ui login_Debug_Business_Ui;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_debug_main);

		// Both checks are needed because getExtras may be null even when an intent exists; without
		// extras, viewId stays -1 and titleType stays 0.
		if (getIntent() != null && getIntent().getExtras() != null) {
			// 请求数据需要的，用于标识请求的视图（页面，fragment）
			viewId = getIntent().getExtras().getInt("moduleId", -1);
			titleType = getIntent().getExtras().getInt("LoginTitleType", 0);
		}

		listCity = new ArrayList<CityInfo.CityItem>();

		CityInfo cityInfo = new CityInfo(this);
		// listCity is filled before the helper is created, so the full list is already in place
		// when the helper receives this activity.
		listCity.addAll(cityInfo.getCityList());
		this.mUtil = new PreferenceStore(LoginDebugActivity.this);

		login_Debug_Business_Ui = new 	Login_Debug_Business_Ui(this);
		// initView comes before initControl, and both must finish before onClick can compare views
		// against the helper's fields.
		login_Debug_Business_Ui.initView();
		login_Debug_Business_Ui.initControl();
	}

	
	@Override
	public void onClick(View v) {
		// Comparison is by object identity, so only the exact view instances held by the helper
		// match.
		if (v == login_Debug_Business_Ui.top_back_text) {
			finish();
		} else if (v == login_Debug_Business_Ui.login_phone_text) {
			// The code 1, 2 or 3 stored here is passed unchanged to showLoginType, keeping the
			// field and the shown form in step.
			loginType = 1;
			login_Debug_Business_Ui.showLoginType(1);
		} else if (v == login_Debug_Business_Ui.login_band_text) {
			loginType = 2;
			login_Debug_Business_Ui.showLoginType(2);
		} else if (v == login_Debug_Business_Ui.login_fixPhone_text) {
			loginType = 3;
			login_Debug_Business_Ui.showLoginType(3);
		} else if (v == login_Debug_Business_Ui.login_login_text || v == login_Debug_Business_Ui.img_phone_verify) {
			// Both the login button and the phone-verify image lead here, and login runs only when
			// userVerify returns true.
			if (login_Debug_Business_Ui.userVerify()) {
				login_Debug_Business_Ui.login();
			}
		} else if (v == login_Debug_Business_Ui.login_queryDynWord_text) {
			login_Debug_Business_Ui.getRandomCode();
		} else if (v == login_Debug_Business_Ui.login_serverWord_img
				|| v == login_Debug_Business_Ui.login_serverWord_tv) {
			login_Debug_Business_Ui.login_passWord_edit.setHint(R.string.str_selfcheck_serv_pwd_hint);
			login_Debug_Business_Ui.login_serverWord_img
					.setBackgroundResource(R.drawable.radio_choose_yes);
			login_Debug_Business_Ui.login_dynWord_img
					.setBackgroundResource(R.drawable.radio_choose_no);
			typePwd = 1;
			// INVISIBLE hides the request-code control but keeps its layout space, so the row does
			// not shift when switching modes.
			login_Debug_Business_Ui.login_queryDynWord_text.setVisibility(View.INVISIBLE);
		} else if (v == login_Debug_Business_Ui.login_dynWord_img
				|| v == login_Debug_Business_Ui.login_dynword_tv) {
			login_Debug_Business_Ui.	login_passWord_edit
					.setHint(R.string.str_selfcheck_dyn_pwd_hint);
			login_Debug_Business_Ui.login_dynWord_img
					.setBackgroundResource(R.drawable.radio_choose_yes);
			login_Debug_Business_Ui.login_serverWord_img
					.setBackgroundResource(R.drawable.radio_choose_no);
			typePwd = 2;
			login_Debug_Business_Ui.login_queryDynWord_text.setVisibility(View.VISIBLE);
		} else if (v == login_Debug_Business_Ui.login_auto_img
				|| v == login_Debug_Business_Ui.login_auto_tv) {
			// The flag starts true, so the first tap turns auto-login off and shows the "no"
			// image.
			isAutonLogin = !isAutonLogin;
			if (isAutonLogin) {
				login_Debug_Business_Ui.login_auto_img
						.setBackgroundResource(R.drawable.login_auto_choose_yes);
			} else {
				login_Debug_Business_Ui.login_auto_img
						.setBackgroundResource(R.drawable.login_auto_choose_no);
			}
		} else if (v == login_Debug_Business_Ui.lay_city) {
			// REQUESTCODE (1000) lets onActivityResult recognise the city picker's reply.
			login_Debug_Business_Ui.jump2CityActivityForResult(this, CityActivity.class, REQUESTCODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If data or its extras are null, neither branch runs and super.onActivityResult is
		// skipped too.
		if (data != null && data.getExtras() != null) {
			if (requestCode == REQUESTCODE && RESULT_OK == resultCode) {
				cityName = data.getExtras().getString("CityName");
				cityCode = data.getExtras().getString("CityCode");
				login_Debug_Business_Ui.tv_city.setText(cityName);
			} else if (requestCode == REQUEST_LOGIN_KEFH && RESULT_OK == resultCode) {

				// 从客服菜单，页面跳过来过去登录信息，然后根据登录信息进行登录
				new PreferenceStore(LoginDebugActivity.this);
				KeFuUserInfo kefuUserInfo = new KeFuUserInfo();
				kefuUserInfo.asynLogin(data.getStringExtra("ReqParam"));
				// A value of 0 means no logged-in user came back, so only a prompt is shown.
				if (kefuUserInfo.getIsLogin() == 0) {
					myToastShort("请登录");

				} else {
					// loginSource 1 marks a login that came from the customer-service page. The
					// type is forced to phone login, and the password field is cleared before
					// login is called.
					loginSource = 1;
					loginType = 1;
					login_Debug_Business_Ui.login_phone_edit.setText(kefuUserInfo.getMobile());
					login_Debug_Business_Ui.login_passWord_edit.setText("");
					login_Debug_Business_Ui.login(); // 登录
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
