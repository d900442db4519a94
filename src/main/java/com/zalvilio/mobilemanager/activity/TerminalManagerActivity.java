/*
 * Manages the terminal settings of the user's current brand account. On create, it requests device
 * info; the reply goes through a Handler as message 1 to fill the count, status, icon, action
 * button and info text. The action button sends a switch request; a checked box sends 1, otherwise
 * 0. On success, a prompt asks whether to change the terminal count, and confirming opens a
 * one-digit input dialog that accepts 1 to 8. A successful count update calls requestDeviceInfo
 * again, so the screen shows fresh values.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 终端账户
 * 
 */
public class TerminalManagerActivity extends SuperActivity {

	TextView countView;
	TextView infoView;
	TextView statusView;
	/** 状态图标 */
	ImageView iconView;
	Button actionButton;
	PreferenceStore prefs;
	CheckBox selectAllBox;
	View titleBar;

	/**
	 * Only statuses equal to one of these two labels enable the action button and show the icon.
	 */
	final String inUseLabel = "在用";
	final String reservedLabel = "预先";
	/**
	 * Shown in countView; taken from "terminalNum" in the reply, with "0" when that key is
	 * missing.
	 */
	String terminalCount = "0";
	/**
	 * Set to true after the first device info reply has been applied to the views.
	 */
	boolean isLoaded = false;

	/**
	 * Set only when requestDeviceInfo finds a current brand item; requestSwitch sends whatever
	 * value was stored last.
	 */
	private String bandAccount;
	Handler handler = new TerminalHandler(this);

	private static String terminalTitle = "终端数管理";

	// 品牌操作类型
	private int brandOperate;
	// 生效标志
	private int effectFlag;

	/**
	 * Shared by the title bar (back) and the action button (switch request).
	 */
	private final View.OnClickListener clickListener = new ClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(terminalTitle);
		super.onCreate(savedInstanceState);
		// Paired with the addMoni call in finish, which every close path here goes through.
		addMoni(4, 405);
		setContentView(R.layout.activity_terminal_manager);
		initViews();
		requestDeviceInfo();
	}

	/**
	 * 初始化各个控件
	 */
	private void initViews() {
		prefs = new PreferenceStore(TerminalManagerActivity.this);
		titleBar = findViewById(R.id.title_name_tv);
		actionButton = (Button) findViewById(R.id.questionnaire_open_button);
		selectAllBox = (CheckBox) findViewById(R.id.reserved_checkbox);
		countView = (TextView) findViewById(R.id.reserved_accounts_count);
		statusView = (TextView) findViewById(R.id.reserved_status);
		iconView = (ImageView) findViewById(R.id.reserved_status_icon);

		titleBar.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);

		infoView = (TextView) findViewById(R.id.terminal_info_textview);
	}

	/**
	 * Passes the brandOperate and effectFlag values from the last device info reply as extras.
	 */
	final void openSwitcherHistory() {
		Intent intent = new Intent();
		intent.setClass(this, NetworkSwitcherHistoryActivity.class);
		intent.putExtra("brandOperate", brandOperate);
		intent.putExtra("effectFlag", effectFlag);
		startActivity(intent);

	}

	/**
	 * Two-button prompt: confirm dismisses it and opens the count dialog through reload; cancel
	 * only dismisses it.
	 */
	public void showMessageDialog(String msg) {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.terminal_message_dialog,
				null);
		TextView titleView = (TextView) view
				.findViewById(R.id.terminal_dialog_title);
		titleView.setText("提示");
		TextView msgView = (TextView) view.findViewById(R.id.terminal_dialog_msg);
		msgView.setText(msg);
		TextView button1 = (TextView) view.findViewById(R.id.sure);
		button1.setText(R.string.account_confirm);
		TextView button2 = (TextView) view.findViewById(R.id.terminal_dialog_cancel);
		button1.setOnClickListener(new ConfirmDialogListener(this,mAlertDialog));
		button2.setText(R.string.account_cancel);
		button2.setOnClickListener(new CancelDialogListener(this,mAlertDialog));
		mAlertDialog.show();
		// The layout is set after show(), so it replaces the content the dialog built while
		// showing.
		mAlertDialog.getWindow().setContentView(view);
	}

	/***
	 * 获取设备信息
	 */
	final void requestDeviceInfo() {
		final RequestDao mReqDao = new RequestDao(this,
				new DeviceInfoCallback(this));
		prefs = new PreferenceStore(TerminalManagerActivity.this);
		UserInfo mUserInfo = UserInfoLoader.load(prefs);
		BrandAccountItem brandItem = mUserInfo.getCurrentBrandAccountItem(
				prefs, mUserInfo);
		// If no current brand item exists but the user has at least one brand, the screen shows a
		// toast and closes without sending any request.
		if (brandItem == null && mUserInfo != null  && mUserInfo.getBrandList().size()>0){
			myToastShort(getString(R.string.no_brand_account));
			finish();
			return;
		}
		if (brandItem != null) {
			bandAccount = brandItem.getBandAccount();
		}
		// hasBrandAccount repeats the lookup and toasts when it finds nothing, so the request is
		// sent only when a current brand item exists.
		if (hasBrandAccount(mUserInfo)) {
			List<NameValuePair> postParams = RequestData
					.getIntentSwitchParam(mUserInfo, bandAccount);
			mReqDao.requestUrlWithDefaultTimeout(Constants.URL_DEVINFO,
					postParams, true, false,
					30000);
		}

	}

	private boolean hasBrandAccount(UserInfo user) {
		boolean bool = false;
		if (user != null)
			if (user.getCurrentBrandAccountItem(prefs, user) == null) {
				myToastShort(getString(R.string.no_brand_account));
			} else {
				bool = true;
			}
		return bool;
	}

	/**
	 * 请求切换
	 * 
	 * @param value
	 */
	private void requestSwitch(int value) {
		// Sends the switch request with brandOperate from the last device info reply and the given
		// value, 1 or 0, both as strings.
		final RequestDao mReqDao = new RequestDao(this, new SwitchCallback(
				this));
		prefs = new PreferenceStore(TerminalManagerActivity.this);
		UserInfo mUserInfo = UserInfoLoader.load(prefs);

		List<NameValuePair> postParams = RequestData
				.getIntentButtonSwitchParam(mUserInfo, bandAccount,
						brandOperate + "", value + "");
		System.out.println(bandAccount);
		mReqDao.requestUrlWithDefaultTimeout(
				Constants.URL_INTENTBUTTON_SWITCH, postParams, true, false,
				50000);

	}

	/**
	 * 显示设置终端数窗口，忽略异常
	 */
	public void reload() {
		// Any exception while building or showing the count dialog is swallowed, so confirming the
		// prompt never crashes the screen.
		try {
			showCountDialog();
		} catch (Exception ex) {
		}
	}

	/**
	 * 设置终端数量窗口
	 */
	void showCountDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.view_set_terminal, null);
		final EditText editText = (EditText) view.findViewById(R.id.set_terminal_count);
		final TextView msgView = (TextView) view.findViewById(R.id.increace_message);
		// Accepts digits with no sign. Combined with the one-character limit below, the field
		// holds at most a single digit or a point.
		editText.setKeyListener(new DigitsKeyListener(false, true));
		// The one-character limit caps input at "9". The watcher and the confirm check then reject
		// 9 and 0, leaving 1 to 8.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
		msgView.setText("最大终端数为8");
		editText.addTextChangedListener(new CountTextWatcher(this, editText));
		editText.setHint("请输入修改的终端数");
		TextView sureBtn = (TextView) view.findViewById(R.id.sure);
		sureBtn.setOnClickListener(new CountConfirmListener(this, editText,
				alertDialog));
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancle);
		cancelBtn.setOnClickListener(new CountCancelListener(this, alertDialog));
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);
		// AlertDialog sets this flag when its own content has no text field. Clearing it lets the
		// soft keyboard open for the count field in the replaced view.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}



	/**
	 * 更新终端数
	 */
	final void updateTerminalCount(int count) {
		final RequestDao mReqDao = new RequestDao(this,
				new UpdateTerminalCallback(this));
		prefs = new PreferenceStore(TerminalManagerActivity.this);
		UserInfo mUserInfo = UserInfoLoader.load(prefs);

		// The count is sent together with the user and store; bandAccount is printed on the next
		// line but not passed in.
		List<NameValuePair> postParams = RequestParams
				.buildUpdateTerminalParams(mUserInfo, prefs, count);
		System.out.println(bandAccount);
		mReqDao.requestUrlWithDefaultTimeout(
				Constants.URL_UPDATETERMINAL, postParams, true, false,
				50000);
	}

	@Override
	public void finish() {
		// Every close path runs through here, including the title click and the early exit in
		// requestDeviceInfo.
		addMoni(4, 414);
		super.finish();
	}

	/**
	 * what 1: 设备信息(终端数、账户状态与开关状态)
	 */
	static class TerminalHandler extends Handler {
		private final TerminalManagerActivity activity;

		TerminalHandler(TerminalManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			JSONObject info = (JSONObject) msg.obj;
			activity.terminalCount = info.optString("terminalNum", "0");
			// optInt returns 0 for a missing key, so a reply without "operate" or "effect" sets
			// both fields to 0.
			activity.brandOperate = info.optInt("operate");
			activity.effectFlag = info.optInt("effect");
			String status = info.optString("status");
			activity.countView.setText(activity.terminalCount);
			activity.statusView.setText(status);
			// 在用、预先的账户可以操作
			boolean usable = activity.inUseLabel.equals(status) || activity.reservedLabel.equals(status);
			// For example, status "在用" shows the icon and enables the button, while any other text
			// hides the icon and disables the button.
			activity.iconView.setVisibility(usable ? View.VISIBLE : View.INVISIBLE);
			activity.actionButton.setEnabled(usable);
			activity.infoView.setText(info.optString("devInfo"));
			activity.isLoaded = true;
		}
	}

	/** 标题返回; 操作按钮按勾选的生效方式发出开关请求 */
	static class ClickListener implements View.OnClickListener {
		private final TerminalManagerActivity activity;

		ClickListener(TerminalManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v == activity.titleBar) {
				activity.finish();
			} else if (v == activity.actionButton) {
				// Checked sends 1, unchecked sends 0.
				activity.requestSwitch(activity.selectAllBox.isChecked() ? 1 : 0);
			}
		}
	}

	/** 提示框的确认: 打开终端数设置 */
	static class ConfirmDialogListener implements View.OnClickListener {
		private final TerminalManagerActivity activity;
		private final AlertDialog dialog;

		ConfirmDialogListener(TerminalManagerActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.reload();
		}
	}

	static class CancelDialogListener implements View.OnClickListener {
		private final AlertDialog dialog;

		CancelDialogListener(TerminalManagerActivity activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 设备信息的回复, 交给 handler 显示 */
	static class DeviceInfoCallback extends ResponseListener {
		private final TerminalManagerActivity activity;

		DeviceInfoCallback(TerminalManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// Only replies that pass replySucceeded reach the handler; the handler casts msg.obj
			// to JSONObject.
			if (activity.replySucceeded(result)) {
				activity.handler.obtainMessage(1, result).sendToTarget();
			}
		}
	}

	/** 开关请求的回复: 成功后询问是否修改终端数 */
	static class SwitchCallback extends ResponseListener {
		private final TerminalManagerActivity activity;

		SwitchCallback(TerminalManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			if (activity.replySucceeded(result)) {
				// The server's description is shown with a question appended; confirming leads to
				// the count dialog.
				activity.showMessageDialog(((JSONObject) result).optString("description") + "，是否修改终端数？");
			}
		}
	}

	/** 终端数超过 8 时提示 */
	static class CountTextWatcher implements TextWatcher {
		private final EditText editText;

		CountTextWatcher(TerminalManagerActivity activity, EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only values above 8 get an error mark. For example, "9" gives 9 and is marked, while
			// "0" is not marked here and is rejected on confirm.
			if (countOf(s.toString()) > 8) {
				editText.setError("最大终端数为8");
			}
		}
	}

	/** 输入的终端数, 不是数字时为 0 */
	static int countOf(String text) {
		try {
			// Parsing as double and truncating means a point or an empty field throws and gives 0.
			// For example, "." or "" returns 0.
			return (int) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 终端数为 1 到 8 时提交修改 */
	static class CountConfirmListener implements View.OnClickListener {
		private final TerminalManagerActivity activity;
		private final EditText editText;
		private final AlertDialog dialog;

		CountConfirmListener(TerminalManagerActivity activity, EditText editText, AlertDialog dialog) {
			this.activity = activity;
			this.editText = editText;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			int count = countOf(editText.getText().toString());
			// Rejects 0 and 9, which is all the one-digit field can hold outside 1 to 8; the
			// dialog stays open so the user can fix the value.
			if (count < 1 || count > 8) {
				activity.myToastShort("请输入1到8之间的终端数");
				return;
			}
			dialog.dismiss();
			// The dialog is dismissed before the request, so a failed update leaves no dialog
			// open.
			activity.updateTerminalCount(count);
		}
	}

	static class CountCancelListener implements View.OnClickListener {
		private final AlertDialog dialog;

		CountCancelListener(TerminalManagerActivity activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 修改终端数的回复: 成功后重新查询设备信息 */
	static class UpdateTerminalCallback extends ResponseListener {
		private final TerminalManagerActivity activity;

		UpdateTerminalCallback(TerminalManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			if (activity.replySucceeded(result)) {
				activity.myToastShort("终端数修改成功");
				// A fresh device info request redraws the count and status from the server after
				// the change.
				activity.requestDeviceInfo();
			}
		}
	}
}
