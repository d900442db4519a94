/*
 * Phone-number login screen with two modes, password or SMS random code, switched by one toggle
 * button. onCreate first lets initViews fill both fields from stored credentials, then either
 * clears them (user switch, first login, or launch from the main_traffic module) or logs in
 * automatically with the stored pair. Manual submit and auto-login both go through login, which
 * validates again and posts to the login endpoint. On success LogInLoginCallback saves the user
 * info, sets isFirstLogin to false, marks the application as logged in and closes the screen. The
 * random-code request has its own callback that only shows a toast.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.business.RequestData;

public class LogInActivity extends SuperActivity implements View.OnClickListener {
	EditText accountInput = null;
	private EditText passwordInput = null;

	private Button clearButton = null;
	private Button modifyPasswordButton = null;
	private Button loginButton = null;
	private Button toggleModeButton = null;
	private TextView backText = null;
	private Button randomCodeButton = null;

	/**
	 * Last values read from the inputs by onClick; login receives them as arguments rather than
	 * reading these fields.
	 */
	private String account = null;
	private String password = null;

	PreferenceStore prefs;
	int moduleId;
	private boolean changeUser = false;
	/**
	 * Starts true, matching the password hint and hidden random-code button from the layout; login
	 * reads it to pick the mode number sent to the server.
	 */
	private boolean passwordLoginMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initWatchers();
		Bundle b = getIntent().getExtras();
		if (null != b) {
			moduleId = b.getInt("moduleId");
			changeUser = b.getBoolean("isChangeUser", false);
		}
		// prefs is created inside initViews, so this read must come after initViews().
		boolean isFirstLogin = prefs.getBoolean("isFirstLogin",
				new Boolean[] { true });
		// Clearing here overrides the stored values initViews just put into the fields.
		if (changeUser || isFirstLogin || moduleId == R.id.main_traffic) {
			accountInput.setText("");
			passwordInput.setText("");
		} else {
			String phoneNumber = prefs.getString("account", new String[] { "" });
			String password = prefs.getString("pwd", new String[] { "" });
			// Auto-login runs only when both stored values pass judgeStringIsNotNull; otherwise
			// the fields keep whatever initViews loaded.
			if (!MethodUtil.judgeStringIsNotNull(phoneNumber)
					|| !MethodUtil.judgeStringIsNotNull(password)) {
			} else {
				login(phoneNumber, password);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 顶部菜单返回按钮
			finish();
			break;
		case R.id.login_submit:// 登录
			account = accountInput.getText().toString();
			password = passwordInput.getText().toString();

			// login repeats this check; the repeat is what guards the auto-login path from
			// onCreate.
			if (validateInput(account, password)) {
				login(account, password);
			}
			break;
		case R.id.login_clear:// 清空手机号码和密码
			passwordInput.setText("");
			accountInput.setText("");
			accountInput.requestFocus();
			// The watcher also hides the button when setText("") empties the account field, so
			// this line gives the same end state.
			clearButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.login_password_change_mode:// 切换密码登陆和随机码登陆
			// Each click flips the mode; text, hint and random-code button visibility follow the
			// new value.
			passwordLoginMode = !passwordLoginMode;
			if (passwordLoginMode) {// 密码登陆模式
				toggleModeButton.setText(R.string.login_image_button_password);
				randomCodeButton.setVisibility(View.INVISIBLE);
				passwordInput.setHint(R.string.login_image_button_hint_password);
			} else {
				toggleModeButton.setText(R.string.login_image_button_random);
				randomCodeButton.setVisibility(View.VISIBLE);
				passwordInput.setHint(R.string.login_image_button_hint_random);
			}
			break;
		case R.id.login_modify_password:// 修改密码
			account = accountInput.getText().toString();
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			// The phone number is forwarded only when non-empty, so ModifyPasswordActivity
			// otherwise starts without the extra.
			if (MethodUtil.judgeStringIsNotNull(account)) {
				intent.putExtra("UserPhoneNumber", account);
			}
			startActivity(intent);
			break;
		case R.id.login_get_random_code://获取验证码
			requestRandomCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化登录界面所有UI控件
	 */
	public void initViews() {
		accountInput = (EditText) findViewById(R.id.login_phone_input);
		passwordInput = (EditText) findViewById(R.id.login_password_input);

		// 顶部
		backText = (TextView) findViewById(R.id.back);
		// 中部
		clearButton = (Button) findViewById(R.id.login_clear);
		toggleModeButton = (Button) findViewById(R.id.login_password_change_mode);
		modifyPasswordButton = (Button) findViewById(R.id.login_modify_password);
		loginButton = (Button) findViewById(R.id.login_submit);
		randomCodeButton = (Button) findViewById(R.id.login_get_random_code);

		loginButton.setOnClickListener(this);
		backText.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		toggleModeButton.setOnClickListener(this);
		modifyPasswordButton.setOnClickListener(this);
		randomCodeButton.setOnClickListener(this);

		prefs = new PreferenceStore(LogInActivity.this);

		// Prefill from the stored account and pwd; onCreate may clear these again or use the same
		// keys for auto-login.
		String phoneNumber = prefs.getString("account", new String[] { "" });
		String password = prefs.getString("pwd", new String[] { "" });
		accountInput.setText(phoneNumber);
		passwordInput.setText(password);
	}

	public void initWatchers() {
		accountInput.addTextChangedListener(new AccountTextWatcher(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.log_in, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);// 设置
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 登陆界面输入验证
	 * 
	 * @param source
	 *            手机号
	 * @param password
	 *            密码或随机码，根据登录模式确定
	 * @return 输入是否有效
	 */
	public boolean validateInput(String source, String password) {
		// The account is checked first so at most one toast shows; the exact comparison with ""
		// lets whitespace-only input pass.
		if (source.equals("")) {
			MethodUtil.showToast(this, "账号不能为空");
			return false;
		} else if (password.equals("")) {
			MethodUtil.showToast(this, "密码不能为空");
			return false;
		} else
			return true;
	}

	/**
	 * 登陆请求
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @param password
	 *            密码或短信验证码
	 */
	public void login(String phoneNumber, String password) {
		if (validateInput(phoneNumber, password)) {
			// The callback keeps this number and password so it can store them after a successful
			// reply; in random-code mode the password argument is the code.
			RequestDao rd = new RequestDao(LogInActivity.this,
					new LogInLoginCallback(this, phoneNumber, password));
			// Password mode sends 1 and random-code mode sends 2.
			List<NameValuePair> message = RequestParams.buildLoginParams(phoneNumber,
					password, passwordLoginMode ? 1 : 2, 2, LogInActivity.this,
					"", "", "");
			rd.requestUrl(Constants.server("http://203.0.113.10") + "/agent/1/authention/login.json",
					message, true, false);
		}
	}

	@Override
	protected void onResume() {
		// 隐藏键盘的代码
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS; focus is requested after
		// super.onResume so the account field is active on every return to the screen.
		im.hideSoftInputFromWindow(accountInput.getWindowToken(), 2);
		super.onResume();
		accountInput.requestFocus();
	}

	private void requestRandomCode() {
		String phoneNumber = accountInput.getText().toString();
		// Only the phone number is needed; no mode check, since the button is visible only in
		// random-code mode.
		if (!MethodUtil.judgeStringIsNotNull(phoneNumber)) {
			MethodUtil.showToast(this, "请输入手机号码");
		} else {
			RequestDao rd = new RequestDao(this, new LogInRandomCodeCallback(
					this));
			List<NameValuePair> message = RequestData.getRandom(phoneNumber);
			rd.requestUrl(Constants.server("http://203.0.113.10") + "/agent/1/authention/get_random.json",
					message, true, false);
		}
	}

	/**
	 * 输入了账号时显示清空按钮
	 */
	static class AccountTextWatcher implements TextWatcher {
		private final LogInActivity activity;

		AccountTextWatcher(LogInActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, including setText calls, so the clear button tracks whether the
			// account field has text.
			activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 登录的回复: 成功时保存登录信息(账号、密码、宽带账号列表)并关闭登录页面, 否则提示回复的说明
	 */
	static class LogInLoginCallback extends ResponseListener {
		private final SuperActivity activity;
		private final String phoneNumber;
		private final String password;

		LogInLoginCallback(SuperActivity activity, String phoneNumber, String password) {
			this.activity = activity;
			this.phoneNumber = phoneNumber;
			this.password = password;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// When replySucceeded rejects the reply nothing is saved and the screen stays open.
			if (!activity.replySucceeded(result)) {
				return;
			}
			JSONObject json = (JSONObject) result;
			PreferenceStore store = new PreferenceStore(activity);
			JSONArray brands = json.optJSONArray("brandAccounts");
			ResponseData.saveLoginInfo(new UserInfo(json), store, phoneNumber, password,
					brands == null ? "[]" : brands.toString());
			store.putBoolean("isFirstLogin", false);
			((UIApplication) activity.getApplication()).setHasLogin(true);
			MethodUtil.showToast(activity, "登录成功");
			activity.finish();
		}
	}

	/**
	 * 获取随机码的回复
	 */
	static class LogInRandomCodeCallback extends ResponseListener {
		private final SuperActivity activity;

		LogInRandomCodeCallback(SuperActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			if (activity.replySucceeded(result)) {
				// Nothing beyond this toast changes; the screen stays in random-code mode for the
				// user to enter the code.
				MethodUtil.showToast(activity, "随机码已发送，请注意查收短信");
			}
		}
	}
}
