/*
 * Shows roaming call or SMS instructions passed in through the intent. parseIntent reads a mode
 * string and a nested map, and finishes the activity if either is missing or the mode is not call
 * or send. After a successful parse, onCreate calls initViews, which titles the screen for the
 * mode, and then fillData, which fills both layouts and hides the one that does not match. Only
 * the left title button stays visible, and it closes the screen.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.LogUtil;

import java.util.HashMap;

public class RoamInfo_CallSend extends SuperActivity {

	LinearLayout callLayout, sendLayout;
	
	TextView callLocalText, callOtherPhoneText, callOtherPhoneExampleText,
			callOtherMobileText, callOtherMobileExampleText;

	TextView sendMainlandText, sendOtherText;

	private TextView titleView;
	private TextView firstOptionView;
	private TextView secondOptionView;
	private View.OnClickListener clickListener=new CallSendClickListener(this);
	
	/**
	 * Outer keys are callMethod and sendMethod, each mapping label keys to text. fillData reads
	 * both inner maps whatever the mode, so both must be present.
	 */
	HashMap<String, HashMap<String, String>> dataMap = null;
	String method = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_call_send);
		
		parseIntent();
		// 数据无效时已结束页面，不再初始化视图
		if (isFinishing()) {
			return;
		}
		initViews();
		fillData();
	}

	/**
	 * 初始化链接
	 */
	private void initViews() {
		titleView = (TextView)findViewById(R.id.btn_leftMenu);
		firstOptionView = (TextView)findViewById(R.id.btn_midMenu);
		secondOptionView = (TextView)findViewById(R.id.btn_rightMenu);
		titleView.setOnClickListener(clickListener);
		firstOptionView.setOnClickListener(clickListener);
		secondOptionView.setOnClickListener(clickListener);
		// The middle and right buttons are hidden but keep the shared listener, which always
		// finishes the screen.
		firstOptionView.setVisibility(View.GONE);
		secondOptionView.setVisibility(View.GONE);
		TextView titleTV = (TextView)findViewById(R.id.txt_title);
		// method cannot be null here, because onCreate returns early whenever parseIntent rejected
		// the input.
		if(method.equals("call")) {
			// 初始化标题
			titleTV.setText(getString(R.string.roam_info_phone_method));
		} else if(method.equals("send")) {
			titleTV.setText(getString(R.string.roam_info_send_method));
		}
	}
	
	private void parseIntent() {
		Intent intent = getIntent();
		method = intent.getStringExtra("Method");
		// If the map extra is not a HashMap, this cast throws ClassCastException before the
		// validation below runs.
		dataMap = (HashMap<String, HashMap<String, String>>) intent.getSerializableExtra("map");
		// Example: mode call with a map passes, mode "" shows the toast and finishes, and an
		// unknown mode reaches the final else and finishes too.
		if(method == null || method.equals("") || dataMap == null) {
			Toast.makeText(this, "数据初始化错误...", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if(method.equals("call")) {
				LogUtil.log("Method==" + method);
			} else if(method.equals("send")) {
				LogUtil.log("Method==" + method);
			} else {
				Toast.makeText(this, "数据初始化错误...", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	private void fillData() {
		callLayout = (LinearLayout) findViewById(R.id.layout_call);
		sendLayout = (LinearLayout) findViewById(R.id.layout_send);
		
		callLocalText = (TextView) findViewById(R.id.text_callMethod_local);
		callOtherPhoneText = (TextView) findViewById(R.id.text_callMethod_otherphone);
		callOtherPhoneExampleText = (TextView) findViewById(R.id.text_callMethod_otherphone_example);
		callOtherMobileText = (TextView) findViewById(R.id.text_callMethod_othermobile);
		callOtherMobileExampleText = (TextView) findViewById(R.id.text_callMethod_othermobile_example);

		sendMainlandText = (TextView) findViewById(R.id.text_sendMethod_mainland);
		sendOtherText = (TextView) findViewById(R.id.text_sendMethod_other);

		// A missing inner map makes get return null and throws NullPointerException. A missing
		// example key shows the literal text null after the example prefix, because string
		// concatenation turns null into that text.
		callLocalText.setText(dataMap.get("callMethod").get("callLocal"));
		callOtherPhoneText.setText(dataMap.get("callMethod").get("callOtherPhone"));
		callOtherPhoneExampleText.setText("    示例："
				+ dataMap.get("callMethod").get("callOtherPhoneExample"));
		callOtherMobileText.setText(dataMap.get("callMethod").get("callOtherMobile"));
		callOtherMobileExampleText.setText("    示例："
				+ dataMap.get("callMethod").get("callOtherMobileExample"));

		sendMainlandText.setText(dataMap.get("sendMethod").get("sendMainland"));
		sendOtherText.setText(dataMap.get("sendMethod").get("sendOther"));
		// Exactly one of the two layouts stays visible. The else branch repeats the mode check
		// from parseIntent.
		if(method.equals("call")) {
			LogUtil.log("Method==" + method);
			sendLayout.setVisibility(View.GONE);
		} else if(method.equals("send")) {
			LogUtil.log("Method==" + method);
			callLayout.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, "数据初始化错误...", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/** 返回 */
	static class CallSendClickListener implements View.OnClickListener {
		private final RoamInfo_CallSend activity;

		CallSendClickListener(RoamInfo_CallSend activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Every visible title button reaches this listener, and each one simply closes the
			// screen.
			activity.finish();
		}
	}
}
