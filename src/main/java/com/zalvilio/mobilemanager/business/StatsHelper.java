/*
 * Thin wrapper over MobclickAgent. start() names the page by the activity's simple class name, and
 * resume() passes the activity itself.
 */
package com.zalvilio.mobilemanager.business;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 页面统计: 列表显示时记入页面开始, 页面恢复时记入恢复.
 */
public class StatsHelper {
	private final Activity activity;

	public StatsHelper(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		MobclickAgent.onPageStart(activity.getClass().getSimpleName());
	}

	public void resume() {
		MobclickAgent.onResume(activity);
	}
}
