/*
 * UI-less activity: it runs saveOperation once in onCreate and finishes at once, so no window
 * content is shown.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.Activity;
import android.os.Bundle;

/**
 * 按已存的各应用开关应用(总开关开着时)或保存上网规则, 提示结果后关闭.
 */
public class TrafficPrefsLoader extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrafficMonitorUtil.saveOperation(this);
		finish();
	}
}
