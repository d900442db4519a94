/*
 * Shows details of the phone's current WiFi connection: SSID, BSSID, RSSI, IP, MAC, network id,
 * link speed and signal level. onCreate loads them only when MethodUtil.getAPNType returns 2 and
 * otherwise shows a toast. loadWifiInfo reads the connection through WifiManager, and showWifiInfo
 * fills the views and attaches the back button.
 */
package com.zalvilio.mobilemanager.activity;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.v2.fragment.help.MenuViewFactory;

import java.util.List;

public class WifiParamsActivity extends SuperActivity {
	
	View backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wifi_params_info);
		
		// When this check fails, showWifiInfo never runs, so the back button gets no listener.
		if (isWifiConnected()) {
			loadWifiInfo();
			
		} else {
			myToastLong("当前检查不到连接到WiFi");
		}
		
	}

	private boolean isWifiConnected() {
		return 2 == MethodUtil.getAPNType(this);
	}

	protected void showWifiInfo(WifiInfo wifiInfo) {
		
		backView = findViewById(R.id.inbox_msg_title_back_button);
		backView.setOnClickListener(new ParamsBackClick(this));
		
		TextView ssidView = (TextView) findViewById(R.id.wifi_params_ssid);
		TextView bssidView = (TextView) findViewById(R.id.wifi_params_bssid);
		TextView rssiView = (TextView) findViewById(R.id.wifi_params_rssi);
		TextView ipAddressView = (TextView) findViewById(R.id.wifi_params_ipaddress);
		TextView macAddressView = (TextView) findViewById(R.id.wifi_params_macaddress);
		TextView networkIdView = (TextView) findViewById(R.id.wifi_params_networkid);
		TextView linkSpeedView = (TextView) findViewById(R.id.wifi_params_linkspeed);
		TextView signalLevelView = (TextView) findViewById(R.id.wifi_params_signallevel);

		ssidView.setText(MenuViewFactory.formatSsid(wifiInfo.getSSID()));
		bssidView.setText(wifiInfo.getBSSID());
		rssiView.setText(wifiInfo.getRssi() + "");
		ipAddressView.setText(formatIp(wifiInfo.getIpAddress()));
		macAddressView.setText(wifiInfo.getMacAddress() + "");
		linkSpeedView.setText(wifiInfo.getLinkSpeed() + "");
		networkIdView.setText(wifiInfo.getNetworkId() + "");
		// With 100 levels, calculateSignalLevel returns 0 to 99, and that number is shown with a
		// percent sign.
		int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 100);
		signalLevelView.setText(level + "%");
	}

	/**
	 * The first octet is in the lowest byte. A shift binds tighter than &, so each term is (ip >>
	 * n) & 0xff, and the mask also drops sign bits. For example, 0x0101A8C0 gives 192.168.1.1.
	 */
	private String formatIp(int ip) {
		return new StringBuilder(String.valueOf(ip & 0xff)).append(".").
				append(0xff & ip >> 8).append(".").
				append(0xff & ip >> 16).append(".").
				append(0xff & ip >> 24).toString();
	}

	/**
	 * Nothing is shown if getScanResults returns null. Any exception is printed, and the views
	 * stay empty.
	 */
	public void loadWifiInfo() {
		try {
			WifiManager wifiManager = (WifiManager) getSystemService("wifi");
			List<ScanResult> scanResults = wifiManager.getScanResults();
			if (scanResults == null)
				return;
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			showWifiInfo(connectionInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class ParamsBackClick implements View.OnClickListener {
		private final WifiParamsActivity activity;

		ParamsBackClick(WifiParamsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
