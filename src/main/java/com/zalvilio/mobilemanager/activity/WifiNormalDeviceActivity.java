/*
 * Result page for a WiFi check that found no suspicious devices. It uses the shared status layout,
 * sets a reassuring message, hides the action button and closes on back.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

/**
 * WiFi 体检结果正常: 没有发现蹭网设备
 */
public class WifiNormalDeviceActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("WiFi体检");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_device_status);
		((TextView) findViewById(R.id.wifi_status_message)).setText("您的WiFi很安全，没有发现蹭网设备。");
		// The layout is shared with the unusual-device page, where this button opens the password
		// change; here there is nothing to act on.
		findViewById(R.id.wifi_status_action).setVisibility(View.GONE);
		findViewById(R.id.wifi_status_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
