/*
 * Shows the settings screen: an account row, two on/off switches for auto notify and auto start, a
 * logout button and a back button. All five views share one ButtonClickListener, and it tells them
 * apart by reference. Switch state is read once from PreferenceStore into two boolean fields, then
 * flipped in memory and written back on each tap. Logout is a chain: a confirm dialog, then
 * requestLogout, then the server reply handled by LogoutCallback, which clears the stored login
 * fields. LogoutCallback is public and takes a plain Activity, so SettingsActivity reuses it.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.UIButton;

import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 设置界面
 * 
 */
public class SetActivity extends SuperActivity {
	private UIButton backButton;
	private Button notifyButton = null;
	private Button startButton = null;
	private TextView accountView;
	private ButtonClickListener clickListener;
	private PreferenceStore prefs = null;
	/**
	 * In-memory copy of the auto-notify switch. onClick flips this field without rereading
	 * preferences, so updateToggles in onCreate must seed it before the first tap.
	 */
	private boolean notifyEnabled;
	/**
	 * In-memory copy of the auto-start switch, kept the same way as notifyEnabled.
	 */
	private boolean startEnabled;
	UIButton logoutButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// One instance is shared by every clickable view on the screen; onClick compares the
		// clicked view against each field to pick the action.
		clickListener = new ButtonClickListener();
		backButton = (UIButton) findViewById(R.id.title_btn_back_id);
		notifyButton = (Button) findViewById(R.id.accounts_notify);
		startButton = (Button) findViewById(R.id.accounts_start);
		accountView = (TextView) findViewById(R.id.account_set_account);
		logoutButton = (UIButton) findViewById(R.id.settings_logout);
		notifyButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		accountView.setOnClickListener(clickListener);
		// The back button size is 60 and 33 multiplied by the screen density. For example, a
		// density of 2.0 gives 120 by 66.
		backButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60.0F * defineApp.getScreen_display().getScreenDensity(SetActivity.this),
				33.0F * defineApp.getScreen_display().getScreenDensity(SetActivity.this),
				SetActivity.this, R.drawable.back));
		prefs = new PreferenceStore(SetActivity.this);
		// True is passed for both keys here, while SettingsActivity passes false for the same
		// keys. Both switches are drawn from whatever this call returns.
		updateToggles(
				prefs.getBoolean("auto_notify",
						new Boolean[] { true }),
				prefs.getBoolean("auto_start",
						new Boolean[] { true }));

	}

	/**
	 * Clicklistener
	 * 
	 */
	public class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (accountView == v) {
				Intent intent = new Intent(SetActivity.this,
						LogInActivity.class);
				// The extra carries the account row's own view id under the key "moduleId".
				intent.putExtra("moduleId",
						R.id.account_set_account);
				startActivity(intent);
			} else if (notifyButton == v) {
				// 自动提醒
				notifyEnabled = !notifyEnabled;
				if (notifyEnabled) {
					notifyButton.setBackgroundResource(R.drawable.btn_gray_on);
				} else {
					notifyButton.setBackgroundResource(R.drawable.btn_gray_off);
				}
				// Written on every tap, so the stored value always matches the background just
				// set.
				prefs.putBoolean("auto_notify", notifyEnabled);
			} else if (startButton == v) {
				// 切换开机自启动
				startEnabled = !startEnabled;
				if (startEnabled) {
					startButton.setBackgroundResource(R.drawable.btn_gray_on);
					// 启动服务
					Intent service = new Intent(
							"com.zalvilio.mobilemanager.service.SAFESERVICE");
					// Restricting the action to this app's package makes the intent explicit;
					// startService rejects implicit service intents from Android 5.0 on.
					service.setPackage(getPackageName());
					startService(service);
				} else {
					// Switching off only changes the background and the stored flag; no service
					// call is made in this branch.
					startButton.setBackgroundResource(R.drawable.btn_gray_off);
				}
				prefs.putBoolean("auto_start", startEnabled);
			} else if (logoutButton == v) {
				showLogoutDialog();
			} else if (backButton == v) {
				finish();
			}
		}

	}

	/**
	 * Sets both in-memory flags and both backgrounds from the given values. btn_gray_on means true
	 * and btn_gray_off means false.
	 */
	private void updateToggles(boolean notify, boolean start) {
		notifyEnabled = notify;
		startEnabled = start;

		if (notify) {
			notifyButton.setBackgroundResource(R.drawable.btn_gray_on);
		} else {
			notifyButton.setBackgroundResource(R.drawable.btn_gray_off);
		}

		if (start) {
			startButton.setBackgroundResource(R.drawable.btn_gray_on);
		} else {
			startButton.setBackgroundResource(R.drawable.btn_gray_off);
		}
	}

	private void showLogoutDialog() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.view_dialog,
				null);
		TextView titleView = (TextView) view.findViewById(R.id.view_dialog_title);
		titleView.setText("操作确认");
		TextView msgView = (TextView) view.findViewById(R.id.view_dialog_msg);
		msgView.setText("您确认退出此账户?");
		Button button1 = (Button) view.findViewById(R.id.view_dialog_button1);
		button1.setText("确认");
		// Each button listener gets the dialog so it can dismiss it itself.
		button1.setOnClickListener(new ConfirmLogoutListener(this,mAlertDialog));
		Button button2 = (Button) view.findViewById(R.id.view_dialog_button2);
		button2.setText("取消");
		button2.setOnClickListener(new CancelLogoutListener(this,mAlertDialog));
		// The custom view is set on the window after show(). By then the dialog has built its own
		// content, which this call replaces.
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(view);
	}

	/***
	 * 请求退出登录接口
	 */
	final void requestLogout() {
		final RequestDao mReqDao = new RequestDao(this,
				new LogoutCallback(this));
		PreferenceStore mPreferenceStore = new PreferenceStore(this);
		String mUrl = Constants.server("http://203.0.113.10") + "/agent/1/authention/logout.json";
		// The account is read from the stored "account" key and passed, with the store, to
		// RequestData.logout to build the request parameters.
		String account = mPreferenceStore.getString("account",
				new String[] { "" });
		List<NameValuePair> mUrlParamsPairs = RequestData.logout(
				account, mPreferenceStore);
		mReqDao.requestUrl(mUrl, mUrlParamsPairs, false, false);
	}

	/**
	 * 退出确认框的确认: 关闭确认框并请求退出登录
	 */
	static class ConfirmLogoutListener implements View.OnClickListener {
		private final SetActivity activity;
		private final AlertDialog dialog;

		ConfirmLogoutListener(SetActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// The dialog closes before the request is sent; the result arrives later in
			// LogoutCallback.onSuccess.
			activity.requestLogout();
		}
	}

	static class CancelLogoutListener implements View.OnClickListener {
		private final AlertDialog dialog;

		CancelLogoutListener(SetActivity activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 退出登录的回复: 成功时清除本机保存的登录状态, 否则提示回复的说明
	 */
	public static class LogoutCallback extends ResponseListener {
		/**
		 * Typed as Activity rather than SetActivity, so any screen can reuse this callback for the
		 * same logout reply.
		 */
		final Activity activity;

		public LogoutCallback(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// Any reply that is not a JSONObject gets the generic server_error toast.
			if (!(result instanceof JSONObject)) {
				MethodUtil.showToast(activity, activity.getString(R.string.server_error));
			} else if (ResponseData.responseStatus((JSONObject) result)) {
				PreferenceStore store = new PreferenceStore(activity);
				// Only token, passportCode and pwd are blanked; the stored account is left as it
				// is.
				store.putString("token", "");
				store.putString("passportCode", "");
				store.putString("pwd", "");
				((UIApplication) activity.getApplication()).setHasLogin(false);
				MethodUtil.showToast(activity, "已退出登录");
			} else {
				// optString returns an empty string when "description" is absent, so the toast can
				// be blank.
				MethodUtil.showToast(activity, ((JSONObject) result).optString("description"));
			}
		}
	}
}
