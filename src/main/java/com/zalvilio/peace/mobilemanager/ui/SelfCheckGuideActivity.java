/*
 * Landing screen of the fault self-check tool: the start button opens DebugCheckActivity with the
 * UserInfo from the launching intent, and the back label closes the screen.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.model.UserInfo;

/**
 * 故障自检工具
 */
public class SelfCheckGuideActivity extends SuperActivity{
	Context context = null;
	
	/** 返回 */
	private TextView titleView = null;
	
	/** 副标题 */
	private TextView subtitleView = null;
	
	/** 开始故障自检 */
	Button checkButton = null;
	
	/** 隐藏的按钮 */
	Button hideButton = null;
	
	UserInfo userInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_check_guide);

		context = this;
		initTitleViews();
		initButtons();
		try {
			// This runs after the views are set up. If the intent has no extras, the exception is
			// swallowed and userInfo stays null, and that null is what the start button forwards.
			userInfo = (UserInfo)getIntent().getExtras().getSerializable("UserInfo");
		} catch (Exception e) {
		}
		
	}

	/**
	 * 初始化标题视图
	 */
	private void initTitleViews() {
		titleView = (TextView)findViewById(R.id.goback);
		subtitleView = (TextView)findViewById(R.id.self_check_title);
		
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initButtons() {
		checkButton = (Button)findViewById(R.id.deb_check);
		checkButton.setOnClickListener(clickListener);
		hideButton = (Button)findViewById(R.id.self_check_hide);
		hideButton.setOnClickListener(clickListener);
		// The hidden button shares clickListener, but the listener acts only on checkButton, so a
		// tap on it would do nothing even if it were shown.
		hideButton.setVisibility(View.GONE);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == checkButton) {
				Intent intent = new Intent();
				intent.setClass(context, DebugCheckActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserInfo", userInfo);
				intent.putExtras(bundle);
				// This screen is not finished, so going back from the check returns here.
				startActivity(intent);
			}
		}
	};
}
