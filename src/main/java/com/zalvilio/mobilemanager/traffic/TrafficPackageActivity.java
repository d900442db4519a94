/*
 * Shows a title-less screen holding one ListView, then creates a TrafficPackageBusiness with this
 * activity and calls its reqeustInterface.
 */
package com.zalvilio.mobilemanager.traffic;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.traffic.business.TrafficPackageBusiness;

public class TrafficPackageActivity extends SuperActivity {

	public ListView packageList;
	private TrafficPackageBusiness adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_package_layout);
		packageList = (ListView) findViewById(R.id.traffic_package_list);
		adapter = new TrafficPackageBusiness(this);
		adapter.reqeustInterface();
	}

}
