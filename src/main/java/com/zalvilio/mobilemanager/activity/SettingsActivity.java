package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

	boolean notifyOn = false;// 自动提醒按钮状态
	boolean startOn = false;// 开机自启动按钮状态
	PreferenceStore prefs = null;
	private boolean needsRefresh = false;// 需要刷新状态标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen uses the same activity_set layout as SetActivity, so both screens share
		// these view ids.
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
		// Stored flags are re-read only when needsRefresh is set; otherwise the backgrounds set in
		// initViews stay unchanged.
		if (needsRefresh) {
			updateToggles(prefs.getBoolean("auto_notify",
					new Boolean[] { false }), prefs.getBoolean(
					"auto_start", new Boolean[] { false }));
		}
		// The refresh runs before super.onStart().
		super.onStart();
	}

	/**
	 * 绑定处理事件listener
	 */
	private void bindListeners() {
		titleView.setOnClickListener(new BackClickListener(this));
		statusView.setOnClickListener(new StatusClickListener(this));
		autoNotifyButton.setOnClickListener(new AutoNotifyListener(this));
		autoStartButton.setOnClickListener(new AutoStartListener(this));
		logoutButton.setOnClickListener(new LogoutClickListener(this));
	}

	/***
	 * 点击退出登录，请求退出接口
	 */
	final void requestLogout() {
		// This is the same logout request as in SetActivity, but SettingsLogoutCallback receives
		// the result.
		final RequestDao mReqDao = new RequestDao(this,
				new SettingsLogoutCallback(this));
		PreferenceStore mPreferenceStore = new PreferenceStore(this);
		String mUrl = "http://203.0.113.10/agent/1/authention/logout.json";
		String mobile_wlan_user = mPreferenceStore.getString("account",
				new String[] { "" });
		List<NameValuePair> mUrlParamsPairs = RequestData.logout(
				mobile_wlan_user, mPreferenceStore);
		mReqDao.requestUrl(mUrl, mUrlParamsPairs, false, false);
	}

}
