/*
 * Login screen that uses only the SMS random code. A single click listener dispatches by comparing
 * the clicked view with the three buttons: submit calls login, resend calls requestRandomCode,
 * back finishes. A UserPhoneNumber extra prefills the phone field and moves focus to the code
 * field. Replies reuse LogInActivity's callbacks, so a successful login stores the same user info
 * and closes the screen, but stores an empty password.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import org.apache.http.NameValuePair;

import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.business.RequestData;

public class LogInRandomcodeActivity extends SuperActivity {
	private Button submitButton;
	private Button resendButton;
	private Button backButton;
	private EditText phoneInput;
	private EditText codeInput;

	String phone;
	private String randomCode;
	int moduleId;

	/**
	 * Built during field initialization, before onCreate; it reads the button fields only at click
	 * time, so comparisons work once initViews has run.
	 */
	private final View.OnClickListener clickListener = new RandomCodeClickListener(
			this);
	private Intent launchIntent;
	PreferenceStore prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_random_code);

		initViews();
	}

	final void requestRandomCode() {
		// Stored in the field, so a later login that fails validation still has the number the
		// code was sent to.
		phone = phoneInput.getText().toString();
		if (!MethodUtil.judgeStringIsNotNull(phone))
			MethodUtil.showToast(this, "请输入手机号码");
		else {
			RequestDao rd = new RequestDao(this,
					new RandomCodeRequestCallback(this));
			List<NameValuePair> messageObject = RequestData.getRandom(phone);
			rd.requestUrl(Constants.server("http://203.0.113.10") + "/agent/1/authention/get_random.json",
					messageObject, true, false);
		}
	}

	/**
	 * validateInput sets phone and randomCode, and must run before RandomCodeLoginCallback is
	 * constructed because that constructor reads activity.phone.
	 */
	final void login() {
		if (validateInput()) {
			RequestDao rd = new RequestDao(this, new RandomCodeLoginCallback(
					this));
			List<NameValuePair> messageObject = RequestParams.buildLoginParams(phone,
					randomCode, 2, 0, this, "", "", "");
			rd.requestUrl(Constants.server("http://203.0.113.10") + "/agent/1/authention/login.json",
					messageObject, true, false);
		}
	}

	/**
	 * 初始化视图
	 */
	public void initViews() {
		submitButton = (Button) findViewById(R.id.random_submit);
		resendButton = (Button) findViewById(R.id.random_resend);
		backButton = (Button) findViewById(R.id.titile_text_back);
		phoneInput = (EditText) findViewById(R.id.random_phone_number);
		codeInput = (EditText) findViewById(R.id.random_check_input);

		submitButton.setOnClickListener(clickListener);
		resendButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		prefs = new PreferenceStore(LogInRandomcodeActivity.this);

		launchIntent = getIntent();
		Bundle b = launchIntent.getExtras();

		// Without extras moduleId stays 0 and the phone field gets focus.
		if (null != b) {
			moduleId = b.getInt("moduleId");
			String phoneNumber = b.getString("UserPhoneNumber");
			if (!MethodUtil.judgeStringIsNotNull(phoneNumber)) {
				phoneInput.requestFocus();
			} else {
				phoneInput.setText(phoneNumber);
				codeInput.requestFocus();
			}
		} else {
			phoneInput.requestFocus();
		}
	}

	/**
	 * 验证输入内容
	 */
	private boolean validateInput() {
		phone = phoneInput.getText().toString();
		randomCode = codeInput.getText().toString();

		if (!MethodUtil.judgeStringIsNotNull(phone)) {
			MethodUtil.showToast(this, "请输入手机号码");
			return false;
		} else if (!MethodUtil.judgeStringIsNotNull(randomCode)) {
			MethodUtil.showToast(this, "请输入短信随机码");
			return false;
		} else
			return true;
	}

	/**
	 * 提交登录、重新获取随机码与返回
	 */
	static class RandomCodeClickListener implements View.OnClickListener {
		private final LogInRandomcodeActivity activity;

		RandomCodeClickListener(LogInRandomcodeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Identity comparison against the fields, so only these three buttons react and any
			// other view is ignored.
			if (v == activity.submitButton) {
				activity.login();
			} else if (v == activity.resendButton) {
				activity.requestRandomCode();
			} else if (v == activity.backButton) {
				activity.finish();
			}
		}
	}

	static class RandomCodeRequestCallback extends LogInActivity.LogInRandomCodeCallback {
		RandomCodeRequestCallback(LogInRandomcodeActivity activity) {
			super(activity);
		}
	}

	/** 随机码登录的回复: 与密码登录相同, 只是不保存密码 */
	static class RandomCodeLoginCallback extends LogInActivity.LogInLoginCallback {
		RandomCodeLoginCallback(LogInRandomcodeActivity activity) {
			// The empty string is what gets saved as the password, and the phone is taken from the
			// field at construction time, after validateInput filled it.
			super(activity, activity.phone, "");
		}
	}
}
