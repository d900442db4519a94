/*
 * Registration screen taking a phone number, an SMS code and a password. The get-code button
 * requests a code for the typed phone, and submit validates every field locally before posting the
 * registration. Validation messages and server error descriptions are sent to messageHandler as
 * what 100 and shown as toasts; the letter-and-digit check toasts directly. On success
 * RegisterCallback stores the credentials under slot 201 and shows a full-screen dialog. The
 * dialog's five-second countdown, or a tap on its label, finishes the activity with RESULT_OK.
 */
package com.v2.activity;

import android.app.AlertDialog;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.Constants;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.util.HandlerUtils;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.umeng.socialize.utils.Log;
import com.v2.util.DeviceInfo;
import com.v2.util.ToastUtil;

import java.util.regex.Pattern;
import com.zalvilio.mobilemanager.business.RequestData;

import org.json.JSONArray;
import org.json.JSONObject;

public class V2_RegisterActivity extends SuperActivity implements View.OnClickListener{
	/**
	 * Null until onCreate; the callbacks post what 100 with the text as obj, and only that code is
	 * handled.
	 */
	public Handler messageHandler = null;
	public EditText phoneEdit;
	public EditText codeEdit;
	public EditText passwordEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("注册");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_register);
		this.findViewById(R.id.v2_register_submit).setOnClickListener(this);
		this.findViewById(R.id.v2_title_back).setOnClickListener(this);
		this.findViewById(R.id.v2_register_get_code).setOnClickListener(this);
		phoneEdit = ((EditText)this.findViewById(R.id.v2_register_phone));
		codeEdit = ((EditText)this.findViewById(R.id.v2_register_code));
		passwordEdit = ((EditText)this.findViewById(R.id.v2_register_password));
		// Created in onCreate, so it is bound to the main thread's looper and toasts posted from
		// the reply callbacks run on the UI thread.
		messageHandler = new Handler(new MessageCallback(this));
		
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		// The 50-character cap matches the upper bound that register checks; the 6-character
		// minimum is enforced only there.
		passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		
		addMoni(23, 2301);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_register_submit:
			register();
			break;
		case R.id.v2_title_back:
			this.finish();
			break;
		case R.id.v2_register_get_code:
			requestRandomCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示注册成功后的弹出提示框
	 */
	public void showSuccessDialog(){
		// The window's content and full-screen size (-1 is MATCH_PARENT) are set after show(),
		// replacing the dialog's default layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.v2_dialog_register, null);
		// Alpha 100 out of 255 makes the dialog background partly see-through.
		view.getBackground().setAlpha(100);	//0~255透明度值	
		
		TextView tv = (TextView) view.findViewById(R.id.v2_dialog_text);
		tv.setText("账号注册成功！");
		Log.i("haha","账号注册成功");
		
		final TextView bandwidthText = (TextView)view.findViewById(R.id.v2_dialog_second);
		// The constructor already shows 5 on the label; counting starts only after the dialog is
		// on screen.
		final BandwidthCountdown countdown = new BandwidthCountdown(dlg,bandwidthText);
		// A tap gives the same outcome as the countdown finishing: dismiss, RESULT_OK, finish.
		bandwidthText.setOnClickListener(new DismissClickListener(this, dlg));
		
		dlg.show();
		dlg.getWindow().setContentView(view);
		dlg.getWindow().setLayout(-1, -1);
		countdown.start();
	}

	public void register(){
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();

		Log.i("haha", phone);
		Log.i("haha", code);
		
		// Checks run in this order: phone present, phone format, code present, password present,
		// length 6–50, digit and letter. The first failure shows its one message and stops.
		if(!MethodUtil.judgeStringIsNotNull(phone)){
			HandlerUtils.sendMessage(messageHandler, 100, "请输入手机号码");
			return;
		}
		if(!DeviceInfo.isMobileNumber(phone)){
			HandlerUtils.sendMessage(messageHandler, 100, "请输入有效手机号码");
			return;
		}
		if(!MethodUtil.judgeStringIsNotNull(code)){
			HandlerUtils.sendMessage(messageHandler, 100, "请输入验证码");
			return;
		}
		if(!MethodUtil.judgeStringIsNotNull(pwd)){
			HandlerUtils.sendMessage(messageHandler, 100, "请输入密码");
			return;
		}
		if(pwd.length()<6||pwd.length()>50){
			HandlerUtils.sendMessage(messageHandler, 100, "请控制密码长度在6~50位");
			return;
		}
		// A digit anywhere passes the regex, and a case-insensitive ASCII letter anywhere passes
		// find(): "abc123" passes, "123456" and "abcdef" fail.
		if(pwd.matches(".*\\d.*")&&Pattern.compile("(?i)[a-z]").matcher(pwd).find()){
			//密码校验通过
		}else {
			ToastUtil.show(this, "密码必须包含数字和字母");
			return;
		}
		
		startMoni(2301);
		// The phone and password are captured in the callback because the reply arrives after
		// register has returned and is needed to save the login.
		RequestDao requestDao= new RequestDao(this,new RegisterCallback(this,phone,pwd));
		requestDao.requestUrl(Constants.server("http://203.0.113.10") + "/agent/3/uc/reg.json?oldNeed=1", RequestParams.buildRegisterParams(phone,pwd,code,this), true,false);
	}
	
	public void requestRandomCode(){
		String username= phoneEdit.getText().toString();
		Log.i("haha", username);
		// Only emptiness is checked before asking for a code; the number's format is validated
		// only on submit.
		if(!MethodUtil.judgeStringIsNotNull(username)){
			HandlerUtils.sendMessage(messageHandler,100, "请输入手机号码");
			return ;
		}
		
		startMoni(2302);
		RequestDao requestDao= new RequestDao(this,new RandomCodeCallback(this));
		requestDao.requestUrl(Constants.server("http://203.0.113.10") + "/agent/1/authention/get_random2.json",RequestData.getRandom(username), true,false);
	}
	
	/**
	 * Every key except brandAccounts gets openCount as a suffix, so each slot has its own set;
	 * brandAccounts is overwritten on every call.
	 */
	public void saveLoginInfo(String userName,String userPwd,String cityCode,String cityName,int openCount,String oaccounts){
		PreferenceStore store = new PreferenceStore(this);
		store.putString("LoginName" + openCount, userName);
		store.putString("LoginPWD" + openCount, userPwd);
		store.putString("LoginCityCode" + openCount, cityCode);
		store.putString("LoginCityName" + openCount, cityName);
		store.putString("brandAccounts", oaccounts);
	}

	class BandwidthCountdown extends CountDownTimer{

		AlertDialog dialog ;
		TextView textView;
		public BandwidthCountdown(AlertDialog dialog,TextView textView){
			// Runs for 5000 ms in total and ticks every 500 ms.
			super(5 * 1000,500);
			this.dialog = dialog;
			this.textView = textView;
			this.textView.setText("关联我的宽带（5）");
		}
		@Override
		public void onTick(long msL) {
			// Integer seconds plus one, so the label never shows 0 while time remains: 4600 ms
			// gives 5, 3999 ms gives 4.
			int sm = (int) ( msL / 1000 ) + 1;
			textView.setText("关联我的宽带（"+sm+"）");
		}

		@Override
		public void onFinish() {
			if(dialog != null)
				dialog.dismiss();
			// RESULT_OK tells the caller that registration succeeded.
			V2_RegisterActivity.this.setResult(RESULT_OK);
			V2_RegisterActivity.this.finish();
		}
	};

	/** 消息 100: 提示 msg.obj */
	static class MessageCallback implements Handler.Callback {
		final V2_RegisterActivity activity;

		MessageCallback(V2_RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Other message codes return false, so the Handler's own handleMessage still sees
			// them.
			if (msg.what == 100) {
				ToastUtil.show(activity, String.valueOf(msg.obj));
				return true;
			}
			return false;
		}
	}

	/** 注册成功提示框: 点击即去关联宽带 */
	static class DismissClickListener implements View.OnClickListener {
		final V2_RegisterActivity activity;
		final AlertDialog dialog;

		DismissClickListener(V2_RegisterActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}

	/** 注册回复: 成功时保存账号并提示 */
	static class RegisterCallback implements UICallBackDao {
		final V2_RegisterActivity activity;
		final String phone;
		final String password;

		RegisterCallback(V2_RegisterActivity activity, String phone, String password) {
			this.activity = activity;
			this.phone = phone;
			this.password = password;
		}

		@Override
		public void callBack(Object data) {
			// A non-JSON reply is shown as a generic error; a failure status toasts the server's
			// description, which is empty if the field is missing.
			if (!(data instanceof JSONObject)) {
				ResponseData.showError(activity);
			} else if (ResponseData.responseStatus((JSONObject) data)) {
				JSONArray accounts = ((JSONObject) data).optJSONArray("brandAccounts");
				// Slot 201 is used with empty city fields; the brandAccounts array is stored as
				// JSON text, or as "" when absent.
				activity.saveLoginInfo(phone, password, "", "", 201, accounts == null ? "" : accounts.toString());
				activity.showSuccessDialog();
			} else {
				HandlerUtils.sendMessage(activity.messageHandler, 100, ((JSONObject) data).optString("description"));
			}
		}
	}

	/** 验证码回复 */
	static class RandomCodeCallback implements UICallBackDao {
		final V2_RegisterActivity activity;

		RandomCodeCallback(V2_RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// Same three-way split as RegisterCallback, but success only toasts that the code was
			// sent.
			if (!(data instanceof JSONObject)) {
				ResponseData.showError(activity);
			} else if (ResponseData.responseStatus((JSONObject) data)) {
				ToastUtil.show(activity, "验证码已发送");
			} else {
				HandlerUtils.sendMessage(activity.messageHandler, 100, ((JSONObject) data).optString("description"));
			}
		}
	}
}
