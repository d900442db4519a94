/*
 * Base for fragment screens. It answers login questions from the application object and
 * broadband-binding questions from stored preferences, builds the intents for the login and
 * Schedule screens, and forwards MoniListener calls to MoniManager. hasBoundAccount drives
 * getTabIndex, so subclasses choose their menu tab from the stored account. onUserStatusChanged
 * and onPrepare are empty hooks.
 */
package com.v2.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.Schedule;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.v2.moni.MoniListener;
import com.v2.moni.MoniManager;

public class BaseFragmentActivity extends FragmentActivity implements
		MoniListener {
	/**
	 * V2_HomeActivity passes this request code when it starts login and compares against it again
	 * in onActivityResult.
	 */
	final int defaultRequestCode = 1000;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	/**
	 * Session login state kept by the application object, separate from whether a broadband
	 * account is bound.
	 */
	public boolean isLoggedIn() {
		return ((UIApplication) getApplicationContext()).isHasLogin();
	}

	/**
	 * Same test as BaseActivity.isLogin: true only if a user is stored and its current account
	 * item holds a non-null, non-empty account.
	 */
	public boolean hasBoundAccount() {

		PreferenceStore prefsHelper = getPrefsHelper();
		// 判断是否绑定宽带
		UserInfo userInfo = UserInfoLoader.load(prefsHelper);
		boolean hasBoundAccount = false;
		if (userInfo != null) {
			BrandAccountItem bmAccountItem = userInfo
					.getCurrentBrandAccountItem(prefsHelper, userInfo);
			if (bmAccountItem != null && bmAccountItem.getBandAccount() != null
					&& !bmAccountItem.getBandAccount().equals("")) {
				hasBoundAccount = true;
			}
		}
		return hasBoundAccount;
	}

	/**
	 * Builds a new PreferenceStore on every call; no instance is kept.
	 */
	public PreferenceStore getPrefsHelper() {
		PreferenceStore prefsHelper;
		prefsHelper = new PreferenceStore(this);
		return prefsHelper;
	}

	public int getTabIndex() {
		// Returns 3 when an account is bound, otherwise 1; V2_HomeActivity passes it to both
		// MenuHelper setups.
		return hasBoundAccount() ? 3 : 1;
	}

	public void startLoginActivity() {
		Intent intent = new Intent(this, V2_LoginActivity.class);
		// 设置跳转完的标记
		intent.putExtra("moduleId", -1);
		// Unlike V2_HomeActivity.startLoginForResult, this passes moduleId -1 and uses plain
		// startActivity, so no result returns here. "from" carries the runtime subclass name.
		intent.putExtra("LoginTitleType", 0);
		intent.putExtra("from", "src:" + this.getClass().getName());
		startActivity(intent);
	}

	public void openSchedule(int type, String title, int functionTag,
			int monitorTag, boolean showTheTitle) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("TITLE", title);
		intent.putExtra("functionTag", functionTag);
		intent.putExtra("monitorTag", monitorTag);
		intent.putExtra("showTheTitle", showTheTitle);
		intent.setClass(this, Schedule.class);
		startActivity(intent);
	}

	public void openMonitorPage(String title, int functionTag,
			int monitorTag, int fwl_function, int fwl_monitor, String defUrl,
			boolean needParams) {
		// Monitoring for fwl_monitor starts before Schedule opens. All arguments travel as extras,
		// and showTheTitle is always true here.
		startMoni(fwl_monitor);
		Intent intent = new Intent();
		intent.putExtra("TITLE", title);
		intent.putExtra("showTheTitle", true);
		intent.putExtra("functionTag", functionTag);
		intent.putExtra("monitorTag", monitorTag);
		intent.putExtra("fwl_function", fwl_function);
		intent.putExtra("fwl_monitor", fwl_monitor);
		intent.putExtra("defUrl", defUrl);
		intent.putExtra("needParams", needParams);
		intent.setClass(this, Schedule.class);
		startActivity(intent);
	}

	@Override
	public void addMoni(int monitorTag, int moniCount) {
		MoniManager.addMoni(this, monitorTag, moniCount, -1);
	}

	public void onUserStatusChanged(int statusChanged) {

	}

	public void onPrepare(Bundle bundle) {

	}
	
	@Override
	public void startMoni(int monitorTag) {
		MoniManager.startMoni(monitorTag);
	}

	@Override
	public void addMoni(int moduleCount, int subModuleCount, int monitorTag) {
		MoniManager.addMoni(this, moduleCount, subModuleCount, monitorTag);
	}

}
