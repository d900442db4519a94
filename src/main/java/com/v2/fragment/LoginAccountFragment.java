/*
 * Drives an account login screen. When the view is built, it fills the phone and password fields
 * from values stored by the hosting login activity. A radio group switches between password login
 * and code login. login() packs the field values into an AuthModel and sends them through
 * RequestDao. LoginCallback then stores the session and finishes the activity with RESULT_OK.
 * Everything reaches the host through the activity field, so onAttach must run before any view,
 * click or callback code. loginType is the shared mode flag, read by both login() and the
 * LoginCallback constructor.
 */
package com.v2.fragment;

import android.app.Activity;
import com.zalvilio.mobilemanager.util.Constants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.model.AuthModel;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.v2.activity.V2_ForgetCodeActivity;
import com.google.gson.Gson;
import com.v2.activity.V2_LoginActivity;
import com.v2.model.BindAccountUser;
import com.v2.util.DeviceInfo;
import com.v2.util.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

public class LoginAccountFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set only in onAttach; it stays null until then, so getPrefs() and every click handler depend
	 * on the fragment being attached.
	 */
	V2_LoginActivity activity;
	public EditText phoneInput;
	public EditText passwordInput;
	public TextView randomCodeButton;
	CheckBox savePasswordBox;
	private RadioGroup loginTypeGroup;
	/**
	 * The LoginCallback constructor reads this flag when the request is sent. Switching mode while
	 * a request is pending does not change which value gets saved.
	 */
	public int loginType = 1; // 1：密码 2：验证码

	public static Fragment newInstance() {
		LoginAccountFragment fragment = new LoginAccountFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a V2_LoginActivity.
		this.activity = (V2_LoginActivity) activity;
	}

	final PreferenceStore getPrefs() {
		return activity.getPrefsHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.v2_fragment_login_account,
				container, false);
		view.findViewById(R.id.textview_weblogin).setOnClickListener(this);

		view.findViewById(R.id.btn_regeist).setOnClickListener(this);
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		randomCodeButton = (TextView) view.findViewById(R.id.btn_randomcode);
		randomCodeButton.setOnClickListener(this);
		// Hidden at first because loginType starts at 1, which is password mode; only
		// switchToCodeLogin shows it again.
		randomCodeButton.setVisibility(View.INVISIBLE);

		savePasswordBox = (CheckBox) view.findViewById(R.id.checkbox_save);
		savePasswordBox.setOnCheckedChangeListener(new SavePasswordCheckedListener(this));

		phoneInput = (EditText) view.findViewById(R.id.edittext_phone);
		passwordInput = (EditText) view.findViewById(R.id.edittext_pwd);
		// 从本地取出账号密码
		phoneInput.setText(activity.loadLoginName(Integer
				.parseInt("201")));

		// Name and password are loaded with the same "201" key. The login request and
		// setLoginTypeTel use the same value, so keep all of them in step.
		passwordInput.setText(activity.loadLoginPwd(Integer
				.parseInt("201")));

		// Caps typed input at 11 characters to match the 11-character check in the forget-password
		// branch. Neither login() nor requestRandomCode() checks length themselves.
		phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		loginTypeGroup = (RadioGroup) view
				.findViewById(R.id.radiogroup_logintype);
		loginTypeGroup
				.setOnCheckedChangeListener(new LoginTypeCheckedListener(this));

		view.findViewById(R.id.btn_forgetPassword).setOnClickListener(this);
		// curFragmentTab is 0 while this screen is showing; the close button sets it back to -1.
		activity.curFragmentTab = 0;
		return view;
	}

	/**
	 * The same password EditText holds either the password or the one-time code; only its hint and
	 * loginType tell them apart.
	 */
	public void switchToPasswordLogin() {
		randomCodeButton.setVisibility(View.INVISIBLE);
		passwordInput.setHint(R.string.hintinput_pwd);
		loginType = 1;
	}

	public void switchToCodeLogin() {
		randomCodeButton.setVisibility(View.VISIBLE);
		passwordInput.setHint(R.string.hintinput_seccode);
		loginType = 2;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forgetPassword:
			// Empty input is checked before length. For example, "1380013" is 7 characters, passes
			// the empty check and gets the 11-digit toast.
			String phone = phoneInput.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(activity, "请输入手机号码！");
				return;
			}
			if (phone.length() != 11) {
				ToastUtil.show(activity, "请输入11位手机号码！");
				return;
			}
			activity.startMoni(25);
			Intent intent = new Intent(activity, V2_ForgetCodeActivity.class);
			intent.putExtra("account", phoneInput.getText().toString());
			activity.startActivity(intent);
			break;

		case R.id.btn_randomcode:
			requestRandomCode();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.textview_weblogin:
			activity.startMoni(104);
			activity.navigator.openWebLogin();
			break;
		case R.id.btn_regeist:
			activity.startMoni(105);
			activity.navigator.openRegister();
			break;
		case R.id.btn_close:
			// Close does not finish the activity here; it sets exitMode and the tab index, then
			// hands control back to the activity through onPrepare.
			activity.exitMode = 1;
			activity.curFragmentTab = -1;
			activity.onPrepare((Bundle) null);
			break;
		default:
			break;
		}

	}

	/**
	 * Rejects empty account or value through MethodUtil. loginType decides whether the field text
	 * is sent as password or as random code.
	 */
	public void login() {
		String loginCode = phoneInput.getText().toString();// 账号
		String loginValue = passwordInput.getText().toString();// 密码
		if (!MethodUtil.judgeStringIsNotNull(loginCode)) {
			ToastUtil.show(activity, "请输入账号");
			return;
		}
		if (!MethodUtil.judgeStringIsNotNull(loginValue)) {
			ToastUtil.show(activity, "请输入密码");
			return;
		}
		AuthModel am = new AuthModel();
		am.setUuid(DeviceInfo.getDeviceId((Context) activity));
		am.setLoginType("201");
		am.setOldNeed(1);
		am.setAccount(loginCode);
		if(loginType == 1)
			am.setPassword(loginValue);
		else
			am.setRandCode(loginValue);
		am.setChannel(Utils.getChannelValue(activity));

		// startMoni is called before the request is built, so it runs even if the request later
		// fails.
		activity.startMoni(103);
		RequestDao mRequestDao = new RequestDao(activity,
				new LoginCallback(this, loginCode, loginValue));
		List header = RequestParams.buildDefaultHeaders();

		// The login parameters travel in the query string, with a 30000 ms timeout.
		mRequestDao.requestUrlWithDefaultTimeout(Constants.server("http://203.0.113.54") + "/agent/3/uc/login.json"
				+ "?req_param=" + RequestParams.buildLoginParams(am) + "&oldNeed=1", header,
				true, false, 30000);

	}

	/**
	 * 请求随机码
	 */
	private void requestRandomCode() {
		// Only emptiness is checked here, so a short number is still sent to the server.
		String account = phoneInput.getText().toString();
		if (!MethodUtil.judgeStringIsNotNull(account)) {
			ToastUtil.show(activity, "请输入手机号码");
			return;
		}
		RequestDao mRequestDao = new RequestDao(activity,
				new LoginRandomCodeCallback(this));

		mRequestDao.requestUrl(Constants.server("http://203.0.113.54") + "/agent/1/authention/get_random.json",
				RequestData.getRandom(account), true, false);
	}

	/** 记住密码: 取消时忘掉保存的密码 */
	static class SavePasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {
		final LoginAccountFragment fragment;

		SavePasswordCheckedListener(LoginAccountFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking clears the stored password at once. Checking writes nothing; a password
			// is stored again only by a later successful password login.
			if (!isChecked) {
				fragment.getPrefs().putString("LoginPWD201", "");
			}
		}
	}

	/** 登录方式: 第一项为密码登录, 其余为验证码登录 */
	static class LoginTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
		final LoginAccountFragment fragment;

		LoginTypeCheckedListener(LoginAccountFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Index 0 selects password login. Any other index, including one for a checkedId not
			// found in the group, falls to code login.
			if (group.indexOfChild(group.findViewById(checkedId)) == 0) {
				fragment.switchToPasswordLogin();
			} else {
				fragment.switchToCodeLogin();
			}
		}
	}

	/** 登录回复: 成功时保存登录信息并关闭登录页 (密码只在密码登录后保存) */
	static class LoginCallback implements UICallBackDao {
		final LoginAccountFragment fragment;
		final String account;
		final String password;

		LoginCallback(LoginAccountFragment fragment, String account, String password) {
			this.fragment = fragment;
			this.account = account;
			// In code mode the value is blanked, so a one-time code is never passed to either save
			// call.
			this.password = fragment.loginType == 1 ? password : "";
		}

		@Override
		public void callBack(Object data) {
			V2_LoginActivity activity = fragment.activity;
			// A reply that is not a JSONObject gets the generic error and nothing is saved.
			if (!(data instanceof JSONObject)) {
				ResponseData.showError(activity);
				return;
			}
			JSONObject json = (JSONObject) data;
			if (!ResponseData.responseStatus(json)) {
				ResponseData.showResponseError(json, activity);
				return;
			}
			// A missing brandAccounts array becomes an empty string rather than null.
			JSONArray brandAccounts = json.optJSONArray("brandAccounts");
			String accounts = brandAccounts == null ? "" : brandAccounts.toString();
			UserInfo userInfo = new UserInfo(json);
			userInfo.setLoginTypeTel(201);
			// This save receives the password whatever the checkbox state; only the activity-level
			// save below depends on the checkbox.
			ResponseData.saveLoginInfo(userInfo, fragment.getPrefs(), account, password, accounts);
			fragment.getPrefs().putString("bindAccountUser", new Gson().toJson(new BindAccountUser(userInfo.getPassportCode(), userInfo.getToken())));
			// The checkbox is read when the reply arrives, not when login was tapped.
			activity.saveLoginInfo(account, fragment.savePasswordBox.isChecked() ? password : "", "", "", 201,
					accounts);
			((UIApplication) activity.getApplication()).setHasLogin(true);
			// The result is set before finish() so the caller receives RESULT_OK.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	/** 验证码回复 */
	static class LoginRandomCodeCallback implements UICallBackDao {
		final LoginAccountFragment fragment;

		LoginRandomCodeCallback(LoginAccountFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void callBack(Object data) {
			// The success toast and any error display are handled inside ResponseData.showResult;
			// no state is changed here.
			ResponseData.showResult(data, fragment.activity, "验证码已发送");
		}
	}
}
