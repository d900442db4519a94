/*
 * A second settings screen built on the same activity_set layout, with one small listener class
 * per view instead of a shared one. The two switches treat PreferenceStore as the source of truth.
 * Each tap reads the stored value, flips it, writes it and redraws both buttons. Tapping the
 * account row opens LogInActivity and sets needsRefresh, so onStart rereads both switches on
 * return. The logout button is hidden, yet it is still wired to the same logout request and reply
 * as SetActivity.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 设置Activity
 * 
 */
public class SettingsActivity extends SuperActivity {
	private TextView titleView = null;// 标题栏

	private TextView statusView = null;// 账户设置
	Button autoNotifyButton = null;// 自动提醒按钮
	Button autoStartButton = null;// 开机自启动按钮
	private Button logoutButton = null;// 退出登录按钮

	/**
	 * notifyOn and startOn only hold the last value written by the switch listeners. Drawing
	 * always uses values read back from preferences.
	 */
	boolean notifyOn = false;// 自动提醒按钮状态
	boolean startOn = false;// 开机自启动按钮状态
	PreferenceStore prefs = null;
	/**
	 * Set by the account row listener and never cleared. After the first trip to the login screen,
	 * every later onStart rereads the switches.
	 */
	private boolean needsRefresh = false;// 需要刷新状态标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initViews();
		bindListeners();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title_name_tv);// 标题栏
		autoNotifyButton = (Button) findViewById(R.id.accounts_notify);// 自动提醒按钮
		autoStartButton = (Button) findViewById(R.id.accounts_start);// 开机自启动按钮
		logoutButton = (Button) findViewById(R.id.settings_logout);// 退出登录按钮
		statusView = (TextView) findViewById(R.id.account_set_account);// 账户设置

		// Both keys fall back to false here, unlike SetActivity, which passes true.
		prefs = new PreferenceStore(this);
		// 从配置文件读取状态，并更新按钮
		updateToggles(prefs.getBoolean("auto_notify",
				new Boolean[] { false }), prefs.getBoolean(
				"auto_start", new Boolean[] { false }));
		// 隐藏退出登录按钮
		logoutButton.setVisibility(View.GONE);
	}

	/**
	 * 根据状态更新按钮背景
	 * 
	 * @param notify
	 *            自动提醒按钮状态
	 * @param start
	 *            开机自启动按钮状态
	 */
	private void updateToggles(boolean notify, boolean start) {
		// Sets backgrounds only and keeps no state, so callers must pass the current stored values
		// for both switches.
		if (notify) {
			autoNotifyButton.setBackgroundResource(R.drawable.btn_gray_on);
		} else {
			autoNotifyButton.setBackgroundResource(R.drawable.btn_gray_off);
		}

		if (start) {
			autoStartButton.setBackgroundResource(R.drawable.btn_gray_on);
		} else {
			autoStartButton.setBackgroundResource(R.drawable.btn_gray_off);
		}
	}

	@Override
	protected void onStart() {
		// The refresh runs before super.onStart, so the backgrounds are already updated when the
		// rest of the start work happens.
		if (needsRefresh) {
			updateToggles(prefs.getBoolean("auto_notify",
					new Boolean[] { false }), prefs.getBoolean(
					"auto_start", new Boolean[] { false }));
		}
		super.onStart();
	}

	/**
	 * 绑定处理事件listener
	 */
	private void bindListeners() {
		// The title text serves as the back control.
		titleView.setOnClickListener(new BackClickListener(this));
		statusView.setOnClickListener(new StatusClickListener(this));
		autoNotifyButton.setOnClickListener(new AutoNotifyListener(this));
		autoStartButton.setOnClickListener(new AutoStartListener(this));
		// The listener is attached even though initViews sets this button to GONE, so making it
		// visible again enables logout with no other change.
		logoutButton.setOnClickListener(new LogoutClickListener(this));
	}

	/***
	 * 点击退出登录，请求退出接口
	 */
	final void requestLogout() {
		final RequestDao mReqDao = new RequestDao(this,
				new SettingsLogoutCallback(this));
		PreferenceStore mPreferenceStore = new PreferenceStore(this);
		String mUrl = Constants.server("http://203.0.113.10") + "/agent/1/authention/logout.json";
		String mobile_wlan_user = mPreferenceStore.getString("account",
				new String[] { "" });
		List<NameValuePair> mUrlParamsPairs = RequestData.logout(
				mobile_wlan_user, mPreferenceStore);
		mReqDao.requestUrl(mUrl, mUrlParamsPairs, false, false);
	}

	static class BackClickListener implements View.OnClickListener {
		private final SettingsActivity activity;

		BackClickListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 账户设置: 打开登录页面切换账户, 返回时重读开关状态
	 */
	static class StatusClickListener implements View.OnClickListener {
		private final SettingsActivity activity;

		StatusClickListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The flag must be set before the login screen starts, so that this activity's next
			// onStart sees it.
			activity.needsRefresh = true;
			Intent intent = new Intent(activity, LogInActivity.class);
			intent.putExtra("moduleId", R.id.account_set_account);
			activity.startActivity(intent);
		}
	}

	/**
	 * 切换自动提醒并保存
	 */
	static class AutoNotifyListener implements View.OnClickListener {
		private final SettingsActivity activity;

		AutoNotifyListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The new state comes from the stored value, not from notifyOn. For example, stored
			// false becomes true, is written, and the button is redrawn on.
			activity.notifyOn = !activity.prefs.getBoolean("auto_notify", new Boolean[] { false });
			activity.prefs.putBoolean("auto_notify", activity.notifyOn);
			// Both buttons are redrawn; the auto-start state is read back from preferences so it
			// is not reset.
			activity.updateToggles(activity.notifyOn, activity.prefs.getBoolean("auto_start", new Boolean[] { false }));
		}
	}

	/**
	 * 切换开机自启动并保存
	 */
	static class AutoStartListener implements View.OnClickListener {
		private final SettingsActivity activity;

		AutoStartListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the stored flag and backgrounds change here; no service is started.
			activity.startOn = !activity.prefs.getBoolean("auto_start", new Boolean[] { false });
			activity.prefs.putBoolean("auto_start", activity.startOn);
			activity.updateToggles(activity.prefs.getBoolean("auto_notify", new Boolean[] { false }), activity.startOn);
		}
	}

	static class LogoutClickListener implements View.OnClickListener {
		private final SettingsActivity activity;

		LogoutClickListener(SettingsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.requestLogout();
		}
	}

	/** 与设置界面相同的退出登录回复 */
	static class SettingsLogoutCallback extends SetActivity.LogoutCallback {
		/**
		 * Adds nothing to SetActivity.LogoutCallback, so logout replies here clear the same stored
		 * fields and show the same toasts.
		 */
		SettingsLogoutCallback(SettingsActivity activity) {
			super(activity);
		}
	}
}
