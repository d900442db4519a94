/*
 * Result page for a WiFi check that found a suspected unknown device. It uses the same status
 * layout as the normal result; the action button opens UpdateWifiPasswordActivity and back closes
 * this page.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

/**
 * WiFi 体检发现异常: 可能有设备蹭网, 建议修改 WiFi 密码
 */
public class WifiUnusualDeviceActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("WiFi体检");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_device_status);
		((TextView) findViewById(R.id.wifi_status_message)).setText("发现疑似蹭网设备，建议您修改WiFi密码。");
		findViewById(R.id.wifi_status_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This page is not finished here, so leaving the password page returns to it.
				startActivity(new Intent(WifiUnusualDeviceActivity.this, UpdateWifiPasswordActivity.class));
			}
		});
		findViewById(R.id.wifi_status_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
