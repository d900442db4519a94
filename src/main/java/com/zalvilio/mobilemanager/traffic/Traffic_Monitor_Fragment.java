/*
 * Fragment showing the traffic_monitor layout. The layout is inflated without attaching to the
 * container because the fragment manager adds the returned view itself.
 */
package com.zalvilio.mobilemanager.traffic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilio.mobilemanager.R;

/**
 * 分页版流量标签中的监控页: 显示流量监控的布局.
 */
public class Traffic_Monitor_Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.traffic_monitor, container, false);
	}
}
