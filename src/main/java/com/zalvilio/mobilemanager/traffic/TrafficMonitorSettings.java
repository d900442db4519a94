/*
 * Single-toggle screen whose checked state mirrors the stored switch, which counts as true when
 * the key is absent.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * 手机网络上网开关("trafficmonitor_network_switch"): 改动后按 TrafficMonitorUtil.saveNetworkSwitch 保存或应用规则.
 */
public class TrafficMonitorSettings extends Activity {
	static final String SWITCH_KEY = "trafficmonitor_network_switch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToggleButton networkSwitch = new ToggleButton(this);
		networkSwitch.setChecked(PrefsUtil.getBoolean(this, SWITCH_KEY, true));
		// The listener is attached after setChecked, so loading the saved state triggers no save.
		networkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Written with commit, so the value is already stored when saveNetworkSwitch is
				// called.
				PrefsUtil.putBoolean(TrafficMonitorSettings.this, SWITCH_KEY, checked);
				TrafficMonitorUtil.saveNetworkSwitch(TrafficMonitorSettings.this);
			}
		});
		setContentView(networkSwitch);
	}
}
