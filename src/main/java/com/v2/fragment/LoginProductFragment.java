/*
 * Runs the login form hosted by V2_LoginActivity: the user picks an account kind (mobile,
 * broadband or fixed line) and, for mobile, a password or SMS-code mode, then the fragment posts
 * the credentials to the server. Radio-group listeners call switchLoginType, usePasswordLogin and
 * useCodeLogin. These reshape the inputs and refill them from values the activity saved under a
 * per-kind module code. Shared state lives on the activity (loginType, userType, cityCode,
 * cityName) and is read back by doLogin and the callbacks. On success, LoginCallback stores the
 * session, optionally remembers the account, and finishes the activity with RESULT_OK.
 */
package com.v2.fragment;

import android.app.Activity;
import com.zalvilio.mobilemanager.util.Constants;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.peace.mobilemanager.ui.CityActivity;
import com.google.gson.Gson;
import com.v2.activity.V2_LoginActivity;
import com.v2.model.BindAccountUser;
import com.v2.util.DeviceInfo;
import com.v2.util.ToastUtil;
import com.zalvilio.mobilemanager.business.RequestData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录碎片
 */
public class LoginProductFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Visible only for the mobile kind; switchLoginType hides it for broadband and fixed line.
	 */
	private LinearLayout phoneLayout;// 移动用户布局
	public LinearLayout cityLayout = null;// 宽带，固话用户，地市布局
	public TextView cityText = null;// 宽带， 固话 登陆用户，地市提示
	public EditText accountInput, secondaryInput;// 账号输入框，密码/验证码输入框
	/**
	 * Read by switchLoginType to decide whether the send-code button shows, by doLogin as
	 * authenType, and by LoginCallback, which remembers an empty password instead of the typed one
	 * when the mode is 2.
	 */
	public int loginMode = 1;// 1:密码登陆 2：短信验证码登陆
	public TextView sendCodeButton;

	/**
	 * Assigned in onAttach by casting, so the host must be a V2_LoginActivity or attaching throws
	 * ClassCastException; every method below goes through it, so nothing works before attach.
	 */
	V2_LoginActivity loginActivity;
	/**
	 * When checked at login success, LoginCallback asks the activity to remember the account;
	 * unchecking it wipes the saved name and password for the current kind.
	 */
	CheckBox checkBox;
	
	public static Fragment newInstance() {
		LoginProductFragment fragment = new LoginProductFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loginActivity = (V2_LoginActivity) activity;
	}
	
	/**
	 * Delegates to the activity's store, so it is only usable after onAttach.
	 */
	final PreferenceStore getPreferenceUtil() {
		return loginActivity.getPrefsHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_fragment_login,container,false);
		view.findViewById(R.id.login_button).setOnClickListener(this);
		view.findViewById(R.id.register_text).setOnClickListener(this);
		sendCodeButton = (TextView)view.findViewById(R.id.v2_btn_send_pwd);
		sendCodeButton.setOnClickListener(this);
		// Starts hidden; switchLoginType and useCodeLogin decide later whether it shows.
		sendCodeButton.setVisibility(View.INVISIBLE);
		checkBox = (CheckBox)view.findViewById(R.id.layout_remenber_account);
		checkBox.setOnCheckedChangeListener(new RememberAccountListener(this));
		RadioGroup user_group = (RadioGroup) view.findViewById(R.id.user_group);
		user_group.setOnCheckedChangeListener(new UserTypeListener(this));
		accountInput = (EditText) view.findViewById(R.id.layout_account_input);
		phoneLayout = (LinearLayout)view.findViewById(R.id.layout_phone);
		RadioGroup login_type = (RadioGroup)view.findViewById(R.id.login_type);
		login_type.setOnCheckedChangeListener(
				new LoginTypeListener(this));
		secondaryInput = (EditText) view.findViewById(R.id.layout_secondary_input);
		secondaryInput.setOnClickListener(new SecondaryInputClickListener(this));
		cityLayout = (LinearLayout)view.findViewById(R.id.layout_city);
		cityText = (TextView)view.findViewById(R.id.layout_city_textview);
		// 点击地市布局选择地市
		cityLayout.setOnClickListener(this);

		// Restores the last chosen kind: 2 is broadband, 3 is fixed line, and any other stored
		// value (including the default 1) falls back to mobile. If check changes the selection,
		// UserTypeListener also runs switchLoginType; the explicit call below sets up the form
		// even when the selection does not change.
		int defaultLoginType = getPreferenceUtil().getInt("v2_defaultlogintype", 1);
		if(defaultLoginType == 2){
			loginActivity.loginType = 2;
			user_group.check(R.id.broadband_user);
		}else if(defaultLoginType == 3){
			loginActivity.loginType = 3;
			user_group.check(R.id.fixed_user);
		}else{
			loginActivity.loginType = 1;
			user_group.check(R.id.mobile_user);
		}
		
		switchLoginType(loginActivity.loginType);
		
		return view;
	}

	/**
	 *  切换登陆类型
	 * @param type 1：手机号，2：宽带，3：固话
	 */
	public void switchLoginType(int type) {
		loginActivity.loginType = type;
		// The button shows only for code mode on the mobile kind; for example, switching to
		// broadband while in code mode hides it.
		sendCodeButton.setVisibility(loginMode == 2 && type == 1 ? View.VISIBLE : View.INVISIBLE);
		// preType is the module code that keys the saved name, password and city; for each kind it
		// equals what loginModule returns.
		int preType = 2000004;
		switch (type) {
		case 2: // 宽带
			loginActivity.userType = 2;// 宽带的。
			phoneLayout.setVisibility(View.GONE);//手机号隐藏
			cityLayout.setVisibility(View.VISIBLE);
			// Broadband accounts are free text, and the filter lowers a capital typed at the start
			// of the field.
			accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
			accountInput.setFilters(new InputFilter[]{new LowercaseFirstFilter()});
			accountInput.setHint(R.string.abroadband_id);
			secondaryInput.setHint(R.string.abroadband_mima);
			preType = 2000002;
			break;
		case 3: // 固话
			loginActivity.userType = 0;//固话的。
			phoneLayout.setVisibility(View.GONE);// 手机号隐藏
			cityLayout.setVisibility(View.VISIBLE);
			// Fixed-line numbers are digits only and at most 8 characters; doLogin later prefixes
			// the city code.
			accountInput.setKeyListener(new DigitsKeyListener(false,
					true));
			accountInput.setHint(R.string.textv_accnum_validate);
			accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
			secondaryInput.setHint(R.string.fixed_mima);
			preType = 2000001;
			break;
		// Covers type 1 and any unexpected value.
		default: // 手机号
			loginActivity.userType = 0;//手机的。
			phoneLayout.setVisibility(View.VISIBLE);// 手机号显示
			accountInput.setKeyListener(new DigitsKeyListener(false,
					true));
			accountInput.setFilters(new InputFilter[]{});
			// Mobile numbers are digits only, capped at 11 characters.
			accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
			accountInput.setHint(R.string.mobile_id);
			cityLayout.setVisibility(View.GONE);
			secondaryInput.setHint(R.string.mobile_mima);
			preType = 2000004;
			break;
		}
		// Clearing first stops text typed under the previous kind from carrying over.
		accountInput.setText("");
		secondaryInput.setText("");

		// When a login name is stored for this module, the name, password and city code are
		// restored, and the city name is looked up from the code; otherwise the fields stay blank
		// and the activity's city state is left unchanged.
		String accountStr = loginActivity.loadLoginName(preType);
		if (!"".equals(accountStr)) {
			accountInput.setText(accountStr);
			String pass = loginActivity.loadLoginPwd(preType);
			secondaryInput.setText(pass);
			loginActivity.cityCode = loginActivity.loadLoginCityCode(preType);// 地市code
			loginActivity.cityName= loginActivity.findCityName(loginActivity.cityCode);// 地市名字
			cityText.setText(loginActivity.cityName);// 地市
		}
	}

	/**
	 * 密码登陆
	 */
	public void usePasswordLogin() {
		// The hint becomes the mobile password hint whatever the current account kind.
		sendCodeButton.setVisibility(View.INVISIBLE);
		secondaryInput.setHint(R.string.mobile_mima);
		loginMode = 1;
	}

	/**
	 * 验证码登陆
	 */
	public void useCodeLogin(){
		// Only the mode and hint change here; the account kind is not looked at.
		sendCodeButton.setVisibility(View.VISIBLE);
		secondaryInput.setHint(R.string.sms_code_hint);
		loginMode = 2;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.v2_btn_send_pwd:
			sendCode();
			break;
		case R.id.layout_city:
			// The selection comes back in onActivityResult under the activity's cityRequestCode;
			// starting it from the fragment routes the result to this fragment.
			Intent toCity = new Intent(loginActivity, CityActivity.class);
			// 放进去登录类型
			toCity.putExtra("loginType", loginActivity.loginType);
			startActivityForResult(toCity, loginActivity.cityRequestCode);

			break;
		case R.id.login_button:
			doLogin();
			break;
		case R.id.register_text:
			// Tab 0 is set before enterHome so the home screen opens on it.
			loginActivity.targetTab = 0;
			loginActivity.enterHome((Bundle)null);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		// Only text that passes DeviceInfo.isMobileNumber is sent; RandomCodeCallback reports the
		// server's answer.
		String account = accountInput.getText().toString();
		// 无效的手机号
		if (!DeviceInfo.isMobileNumber(account)) {
			ToastUtil.show(loginActivity, "请输入手机号码");
			return;
		}else{
			RequestDao requestDao = new RequestDao(loginActivity,new RandomCodeCallback(this));
			String url = Constants.server("http://203.0.113.54") + "/agent/1/authention/get_random.json";
			requestDao.requestUrl(url, RequestData.getRandom(account), true,false);
		}
	}
	
	/**
	 * 执行登陆
	 */
	private void doLogin(){
		// Defaults to the mobile code and is replaced for broadband and fixed line, giving the
		// same value loginModule returns.
		int module = 2000004;
		// Runs before validation, so it is recorded even when an input check below returns early.
		loginActivity.startMoni(102);
		RequestDao requestDao = new RequestDao(loginActivity,new LoginCallback(this));
		String url = Constants.server("http://203.0.113.54") + "/agent/1/authention/login.json";
		String username = accountInput.getText().toString();
		String password = secondaryInput.getText().toString();
		// Mirrors loginMode: 1 for password, 2 for code.
		int authenType = loginMode == 1 ? 1 : 2;
		// 真实登陆账号
		String realUserName = username;
		// 判断登陆方式
		if (1 == loginActivity.loginType) {
			// 手机号码校验
			if (!DeviceInfo.isMobileNumber(username)) {
				ToastUtil.show(loginActivity, "请使用有效手机号登录！");
				return;
			}
			
		} else if (2 == loginActivity.loginType) {
			// 宽带账号
			// 判断ID是否为空
			if (TextUtils.isEmpty(username)) {
				ToastUtil.show(loginActivity, "请输入宽带账号");
				return;
			}
			module = 2000002;
		} else if (3 == loginActivity.loginType) {
			// 固话账号
			// 判断ID是否为空
			if (TextUtils.isEmpty(username)) {
				ToastUtil.show(loginActivity, "请输入固话号码");
				return;
			}
			// The fixed-line account is sent with the city code in front; for example, city code
			// "0571" and number "12345678" give "057112345678".
			realUserName = loginActivity.cityCode + username;
			module = 2000001;
		}
		// Sends realUserName, while LoginCallback later saves the raw text of the input box, so a
		// remembered fixed-line account has no city prefix.
		requestDao.requestUrlWithMinTimeout(url, RequestParams.buildLoginParams(
				realUserName, password, authenType, loginActivity.userType, loginActivity,String.valueOf(module),loginActivity.cityCode,DeviceInfo.getDeviceInfo(loginActivity)), true,false,30000);
	}
	
	/**
	 * Builds a one-button message dialog; the title is filled but hidden, so only the message and
	 * the confirm button show, and a touch outside does not close it.
	 */
	public void showMessageDialog(String msg){
		final AlertDialog dlg = new AlertDialog.Builder(loginActivity).create();
		View v = LayoutInflater.from(loginActivity).inflate(R.layout.layout_no_title_dlg, null);
		TextView tvTitle =  (TextView)v.findViewById(R.id.title);
		tvTitle.setText("密码输入错误");
		tvTitle.setVisibility(View.GONE);
		TextView tvMsg = (TextView ) v.findViewById(R.id.message);
		tvMsg.setText(msg);
		TextView confrim = (TextView)v.findViewById(R.id.positiveButton);
		confrim.setText("确定");
		confrim.setOnClickListener(new DialogConfirmListener(this,dlg));
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();// 注意，一定要在下一行设置内容之前！
		// AlertDialog sets up its own layout when it is first shown, so content set before show
		// would be replaced.
		dlg.getWindow().setContentView(v);
		
	}

	/**
	 * 处理Activity返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 城市选择页面返回
		if (requestCode == loginActivity.cityRequestCode && Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			loginActivity.cityName = bundle.getString("CityName");
			loginActivity.cityCode = bundle.getString("CityCode");
			// 用户输入框后边的提示信息
			cityText.setText(loginActivity.cityName);
		}
	}
	
	
	/**
	 * Returning null keeps the typed text as is; a replacement is returned only when the inserted
	 * text begins with an uppercase letter and lands at position 0. For example, typing "Abc" into
	 * an empty field gives "abc", while "X" typed after "ab" stays "X".
	 */
	public static class LowercaseFirstFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
		{
			SpannableString text;
			CharSequence result = null;
			if (!TextUtils.isEmpty(src)){
				if (Character.isUpperCase(src.charAt(0)) && dstart == 0) {
					StringBuilder builder = new StringBuilder(src);
					builder.replace(0, 1, builder.substring(0, 1).toLowerCase());
					result = builder.toString();
					if (src instanceof Spanned) {
						text = new SpannableString(result);
						// Keeps any styling spans of the source on the lowered copy.
						TextUtils.copySpansFrom((Spanned) src, start, end, null, text,
								0);
						result = text;
					}
				}
			}
			return result;
		}
	}

	/** 记住账号: 取消时忘掉当前账号类型保存的账号与密码 */
	static class RememberAccountListener implements CompoundButton.OnCheckedChangeListener {
		final LoginProductFragment fragment;

		RememberAccountListener(LoginProductFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking does nothing here; the account is remembered only when a login succeeds.
			// Unchecking blanks the "LoginName" and "LoginPWD" keys suffixed with the current
			// module code.
			if (!isChecked) {
				int index = fragment.loginModule();
				fragment.getPreferenceUtil().putString("LoginName" + index, "");
				fragment.getPreferenceUtil().putString("LoginPWD" + index, "");
			}
		}
	}

	/** 用户类型: 手机、宽带、固话 */
	static class UserTypeListener implements RadioGroup.OnCheckedChangeListener {
		final LoginProductFragment fragment;

		UserTypeListener(LoginProductFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the broadband and fixed-line ids to 2 and 3, and every other id to 1. Storing
			// the result makes it the default the next time onCreateView runs.
			int type = checkedId == R.id.broadband_user ? 2 : checkedId == R.id.fixed_user ? 3 : 1;
			fragment.getPreferenceUtil().putInt("v2_defaultlogintype", type);
			fragment.switchLoginType(type);
		}
	}

	/** 登录方式: 第一项为密码登录, 其余为验证码登录 */
	static class LoginTypeListener implements RadioGroup.OnCheckedChangeListener {
		final LoginProductFragment fragment;

		LoginTypeListener(LoginProductFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The position of the checked button decides the mode: index 0 is password, any later
			// one is code.
			if (group.indexOfChild(group.findViewById(checkedId)) == 0) {
				fragment.usePasswordLogin();
			} else {
				fragment.useCodeLogin();
			}
		}
	}

	/** 点输入框时光标移到末尾 */
	static class SecondaryInputClickListener implements View.OnClickListener {
		final LoginProductFragment fragment;

		SecondaryInputClickListener(LoginProductFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Puts the cursor at the end of the text on every tap.
			fragment.secondaryInput.setSelection(fragment.secondaryInput.getText().length());
		}
	}

	/** 验证码回复 */
	static class RandomCodeCallback implements UICallBackDao {
		final LoginProductFragment fragment;

		RandomCodeCallback(LoginProductFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void callBack(Object data) {
			// Shows the server's result, with the given message used for success.
			ResponseData.showResult(data, fragment.loginActivity, "验证码已发送");
		}
	}

	/** 登录回复: 成功时保存登录信息并关闭登录页, 失败时提示 */
	static class LoginCallback implements UICallBackDao {
		final LoginProductFragment fragment;

		LoginCallback(LoginProductFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void callBack(Object data) {
			V2_LoginActivity activity = fragment.loginActivity;
			// Any non-JSON response shows the generic error and keeps the screen open.
			if (!(data instanceof JSONObject)) {
				ResponseData.showError(activity);
				return;
			}
			JSONObject json = (JSONObject) data;
			// A failed status shows the server's description in a dialog, and the user stays on
			// the form.
			if (!ResponseData.responseStatus(json)) {
				fragment.showMessageDialog(json.optString("description"));
				return;
			}
			// Module and inputs are read when the reply arrives, so they reflect the form at that
			// moment.
			int module = fragment.loginModule();
			String account = fragment.accountInput.getText().toString();
			String password = fragment.secondaryInput.getText().toString();
			JSONArray brandAccounts = json.optJSONArray("brandAccounts");
			// A missing brandAccounts array is stored as an empty string.
			String accounts = brandAccounts == null ? "" : brandAccounts.toString();
			UserInfo userInfo = new UserInfo(json);
			userInfo.setLoginTypeTel(module);
			ResponseData.saveLoginInfo(userInfo, fragment.getPreferenceUtil(), account, password, accounts);
			// Saves the passport code and token as JSON under "bindAccountUser".
			fragment.getPreferenceUtil().putString("bindAccountUser", new Gson().toJson(new BindAccountUser(userInfo.getPassportCode(), userInfo.getToken())));
			// The password is remembered only in password mode; code mode stores an empty one.
			if (fragment.checkBox.isChecked()) {
				activity.saveLoginInfo(account, fragment.loginMode == 1 ? password : "", activity.cityCode,
						activity.cityName, module, accounts);
			}
			((UIApplication) activity.getApplication()).setHasLogin(true);
			// The app-wide login flag is set first, then the caller gets RESULT_OK.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	/** 提示框的确定 */
	static class DialogConfirmListener implements View.OnClickListener {
		final LoginProductFragment fragment;
		final AlertDialog dialog;

		DialogConfirmListener(LoginProductFragment fragment, AlertDialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 当前账号类型的登录方式代码(也是保存账号的序号) */
	final int loginModule() {
		// Type 2 gives 2000002, type 3 gives 2000001, and anything else gives 2000004. This is the
		// same mapping used by preType and doLogin, so saved-account keys stay in line.
		return loginActivity.loginType == 2 ? 2000002 : loginActivity.loginType == 3 ? 2000001 : 2000004;
	}
}
