/*
 * Password reset screen for the account handed in through the "account" extra. One button requests
 * a verification code. The other checks the code and new password locally, then posts a reset
 * request. Both requests go through RequestDao with a static callback class holding the activity,
 * and each request starts a monitoring tag first. The reset callback closes the screen only when
 * ResponseData.showResult reports success.
 */
package com.v2.activity;

import android.os.Bundle;
import com.zalvilio.mobilemanager.util.Constants;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.v2.util.ToastUtil;

import java.util.regex.Pattern;
import com.zalvilio.mobilemanager.business.RequestData;

//忘记密码界面
public class V2_ForgetCodeActivity extends SuperActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("忘记密码");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_forget_code_activity);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.close_btn).setOnClickListener(this);
		accountView = (TextView) findViewById(R.id.phone);
		sendCodeView = (TextView) findViewById(R.id.send_code);
		codeInput = (EditText) findViewById(R.id.code);
		newPasswordInput = (EditText) findViewById(R.id.new_password);
		confirmPasswordInput = (EditText) findViewById(R.id.confirm);
		// The account is only displayed, never typed. If the extra is absent the view stays empty
		// and both actions stop at the phone-number check.
		accountView.setText(getIntent().getStringExtra("account"));
		sendCodeView.setOnClickListener(this);
		addMoni(25, 25);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.send_code:
			sendVerifyCode();
			break;
		case R.id.close_btn:
			resetPassword();
			break;
		default:
			break;
		}
	}
	
	//发送验证码
	public void sendVerifyCode(){
		String account = accountView.getText().toString();
		if(TextUtils.isEmpty(account)){
			ToastUtil.show(this, "请输入手机号码");
			return;
		}
		startMoni(2501);
		// RandomCodeCallback receives the reply and lets ResponseData.showResult report the server
		// result or the code-sent message.
		new RequestDao(this, new RandomCodeCallback(this)).requestUrl(Constants.server("http://203.0.113.10") + "/agent/1/authention/get_random.json", RequestData.getRandom(account), true, false);
	}
	
	//修改密码
	public void resetPassword(){
		String account = accountView.getText().toString();
		String code = codeInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		if(TextUtils.isEmpty(account)){
			ToastUtil.show(this, "请输入手机号码");
			return;
		}
		if(TextUtils.isEmpty(code)){
			ToastUtil.show(this, "请输入验证码");
			return;
		}
		// Checks run in this order and stop at the first failure, each with its own toast:
		// account, code, the two passwords matching, empty password, digit-and-letter rule, empty
		// confirmation, then length 6 to 50.
		if(!TextUtils.equals(newPassword, confirmPassword)){
			ToastUtil.show(this, "两次输入密码不相同，请重新输入！");
			return;
		}
		String password = newPasswordInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(V2_ForgetCodeActivity.this,
					"请输入密码");
			return;
		}
		// The first test needs any digit and the second any letter, case ignored. For example,
		// "Abc123" passes, "123456" fails the letter search and "abcdef" fails the digit match.
		if (!password.matches(".*\\d.*")
				|| !Pattern.compile("(?i)[a-z]").matcher(password).find()) {
			ToastUtil.show(V2_ForgetCodeActivity.this,
					"密码必须包含数字和字母");
			return;
		}
		if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
			ToastUtil.show(V2_ForgetCodeActivity.this,
					"请输入密码");
			return;
		}
		// Length counts chars, so "ab123" passes the content rule above but is refused here for
		// being 5 long.
		if (password.length() < 6 || password.length() > 50) {
			ToastUtil.show(V2_ForgetCodeActivity.this,
					"请限制密码长度在6~50位");
			return;
		}
		startMoni(2502);
		// Only newPassword is sent; confirmPassword serves just the match check.
		new RequestDao(this, new ResetPasswordCallback(this)).requestUrl(Constants.server("http://203.0.113.10") + "/agent/3/uc/resetPassword.json", RequestParams.buildResetParams(account, code, newPassword), true, false);
	}

	TextView accountView,sendCodeView;
	EditText codeInput,newPasswordInput,confirmPasswordInput;

	/** 验证码回复 */
	static class RandomCodeCallback implements UICallBackDao {
		final V2_ForgetCodeActivity activity;

		RandomCodeCallback(V2_ForgetCodeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			ResponseData.showResult(data, activity, "验证码已发送");
		}
	}

	/** 重置密码回复: 成功时关闭页面 */
	static class ResetPasswordCallback implements UICallBackDao {
		final V2_ForgetCodeActivity activity;

		ResetPasswordCallback(V2_ForgetCodeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// The screen closes only when showResult returns true; otherwise it stays open so the
			// input can be corrected.
			if (ResponseData.showResult(data, activity, "密码已重置")) {
				activity.finish();
			}
		}
	}
}
