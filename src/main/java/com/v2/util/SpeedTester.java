/*
 * Keeps a listener and an activity. On start it sets the listener as the speed-test SDK
 * singleton's callback.
 */
package com.v2.util;

import android.app.Activity;

import com.meltara.measuresdk.SpeedTestManager;
import com.meltara.measuresdk.listener.SpeedListener;

/**
 * 测速页打开时准备测速 SDK: 建立 SDK 并换上本页的监听(null 表示先不接收), 不再回调之前的页面
 */
public class SpeedTester {
	final SpeedListener listener;
	final Activity activity;

	public SpeedTester(SpeedListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	public void start() {
		SpeedTestManager.getInstance(activity).setCallback(listener);
	}
}
