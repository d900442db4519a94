/*
 * Screen for backing up and restoring the book data and the settings through four business
 * objects. initViews fills the rows' status texts from stored times and flags in PreferenceStore,
 * then hides both settings rows. Tapping a row opens a confirm dialog keyed by the row's view id,
 * and its OK runs the matching business object's invokBusinss. The exit view opens a login-switch
 * dialog kept in the dialog field so its listeners can close it. getBlackListJson and
 * getContactJson turn every black-list or white-list row in the database into a JSON array string.
 */
package com.zalvilio.mobilemanager.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.business.BackUpBookBusiness;
import com.zalvilio.mobilemanager.business.RestoreBookBusiness;
import com.zalvilio.mobilemanager.business.BackUpSettingBusiness;
import com.zalvilio.mobilemanager.business.RestoreSettingBusiness;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackUpActivity extends SuperActivity {
	BackUpBookBusiness bookBackupManager;
	RestoreBookBusiness bookRestoreManager;
	BackUpSettingBusiness settingBackupManager;
	RestoreSettingBusiness settingRestoreManager;
	/**
	 * Set to this in onCreate; showLoginSwitchDialog builds its dialog from it.
	 */
	Context context = null;
	public PreferenceStore preferences;
	private RelativeLayout backupBookLayout, restoreBookLayout,
			backupSettingLayout, restoreSettingLayout;
	public TextView backupBookTimeText, restoreBookStatusText,
			backupSettingTimeText, restoreSettingStatusText;

	/**
	 * Holds only the login-switch dialog, which the two login listeners dismiss through this
	 * field. showConfirmDialog uses a local variable of the same name instead.
	 */
	AlertDialog dialog = null;
	private TextView loginSwitchView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_activity);
		context = this;
		bookBackupManager = new BackUpBookBusiness(this);
		bookRestoreManager = new RestoreBookBusiness(this);
		settingBackupManager = new BackUpSettingBusiness(this);
		settingRestoreManager = new RestoreSettingBusiness(this);
		initViews();
	}

	public void initViews() {

		backupBookLayout = (RelativeLayout) findViewById(R.id.backup_book_layout);
		restoreBookLayout = (RelativeLayout) findViewById(R.id.restore_book_layout);
		backupSettingLayout = (RelativeLayout) findViewById(R.id.backup_setting_layout);
		restoreSettingLayout = (RelativeLayout) findViewById(R.id.restore_setting_layout);
		loginSwitchView = (TextView) findViewById(R.id.exit);

		backupBookLayout.setOnClickListener(itemClickListener);
		restoreBookLayout.setOnClickListener(itemClickListener);
		backupSettingLayout.setOnClickListener(itemClickListener);
		restoreSettingLayout.setOnClickListener(itemClickListener);
		loginSwitchView.setOnClickListener(itemClickListener);

		backupBookTimeText = (TextView) findViewById(R.id.backup_book_time_text);
		restoreBookStatusText = (TextView) findViewById(R.id.restore_book_status_text);
		backupSettingTimeText = (TextView) findViewById(R.id.backup_setting_time_text);
		restoreSettingStatusText = (TextView) findViewById(R.id.restore_setting_status_text);

		preferences = new PreferenceStore(this);

		// Each lookup passes the "none yet" text for when no time has been stored under that key.
		String bkbookTime = preferences.getString("BackupBookTime", new String[] { "(最近备份时间：无)" });
		String rebookTime = preferences.getString("RestoreBookTime", new String[] { "(最近恢复时间：无)" });
		String bksetting = preferences.getString("BackupSettingTime", new String[] { "(最近备份时间：无)" });
		String resetting = preferences.getString("RestoreSettingTime", new String[] { "(最近恢复时间：无)" });
		backupBookTimeText.setText(bkbookTime);
		backupSettingTimeText.setText(bksetting);
		// The last key is spelled "haverestoreSetting", with a lowercase r, and must match that
		// spelling wherever it is written.
		boolean hasbk = preferences.getBoolean("haveBackupBook", new Boolean[] { false });
		boolean hasre = preferences.getBoolean("haveRestoreBook", new Boolean[] { false });
		boolean hasbksetting = preferences.getBoolean("haveBackupSetting", new Boolean[] { false });
		boolean hasresetting = preferences.getBoolean("haverestoreSetting", new Boolean[] { false });
		// A backup with no restore since then shows the prompt that a cloud copy can be restored.
		// Every other combination shows the stored restore time, or the "none" text when it is
		// missing.
		if (hasbk) {
			if (hasre) {
				restoreBookStatusText.setText(rebookTime);
			} else {
				restoreBookStatusText.setText("云端有您的备份通讯录,您可以在此恢复");
			}
		} else {
			restoreBookStatusText.setText(rebookTime);
		}
		
		if (hasbksetting) {
			if (hasresetting) {
				restoreSettingStatusText.setText(resetting);
			} else {
				restoreSettingStatusText.setText("云端有您的设置备份,您可以在此恢复");
			}
		} else {
			restoreSettingStatusText.setText(resetting);
		}
		
		// 隐藏备份和恢复设置功能
		backupSettingLayout.setVisibility(View.GONE);
		restoreSettingLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds one object per row with nickname, phone and the two intercept flags, for example
	 * [{"nickname":"A","phone":"123","interceptSms":true,"interceptTel":false}]. An empty table
	 * gives "[]".
	 */
	public String getBlackListJson() throws JSONException {
		DataBase db = new DataBase(this);
		BlackListDao blackListDao = new BlackListDao(db);
		List<BlackList> bList = new ArrayList<BlackList>();
		bList = blackListDao.queryAll();
		// The database is closed before the loop, which only reads the objects already returned by
		// queryAll.
		db.close();
		
		JSONArray array = new JSONArray();
		for (int i = 0; i < bList.size(); i++) {
			JSONObject object = new JSONObject();
			object.put("nickname", bList.get(i).getName());
			object.put("phone", bList.get(i).getNumber());
			
			object.put("interceptSms", bList.get(i).isInterceptSms());
			object.put("interceptTel", bList.get(i).isInterceptTel());
			 array.put(object);
		}
		String json=array.toString();
		 return json;
		 
	}

	/**
	 * Same shape as getBlackListJson but with only nickname and phone. The database is closed
	 * right after queryAll returns.
	 */
	public String getContactJson() throws JSONException {
		DataBase db = new DataBase(this);
		WhiteListDao whiteListDao = new WhiteListDao(db);
		List<WhiteList> cList = new ArrayList<WhiteList>();
		cList = whiteListDao.queryAll();
		db.close();

		JSONArray array = new JSONArray();
		for (int i = 0; i < cList.size(); i++) {
			JSONObject obj = new JSONObject();
			obj.put("nickname", cList.get(i).getName());
			obj.put("phone", cList.get(i).getNumber());
			array.put(obj);
		}
		String json = array.toString();
		return json;
	}
	/**
	 * Initialized at construction, before onCreate, so initViews can attach it to all five views.
	 */
	private final View.OnClickListener itemClickListener = new ItemClickListener(this);

	/**
	 * from is the tapped row's view id and picks the prompt. An unknown id leaves the layout's
	 * default text, yet the confirm button still carries that id, and ConfirmClickListener then
	 * does nothing for it.
	 */
	final void showConfirmDialog(int from) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View s = inflater.inflate(R.layout.find_tips, null);
		TextView tv_tips_text = (TextView) s.findViewById(R.id.tv_tips_text);
		switch (from) {
		case R.id.backup_book_layout:
			tv_tips_text.setText("您确认备份本地通讯录到云端？");

			break;

		case R.id.restore_book_layout:
			tv_tips_text.setText("您确认从云端恢复本地通讯录？");
			break;
		case R.id.backup_setting_layout:
			tv_tips_text.setText("您确认备份手机管家设置到云端？");
			break;
		case R.id.restore_setting_layout:
			tv_tips_text.setText("您确认从云端恢复手机管家的设置？");
			break;
		default:
			break;
		}

		TextView confirmBtn = (TextView) s.findViewById(R.id.confirm_btn);
		confirmBtn.setText("确认");
		confirmBtn.setOnClickListener(new ConfirmClickListener(this, dialog, from));

		TextView cancelBtn = (TextView) s.findViewById(R.id.cancel_btn);
		// The cancel button's text is not set here, so it keeps whatever the layout gives it.
		cancelBtn.setOnClickListener(new CancelClickListener(this, dialog));

		dialog.show();
		// The custom view is set after show(), since show() installs the AlertDialog's own layout,
		// which would otherwise replace it.
		dialog.getWindow().setContentView(s);
	}

	// 切换登录方式对话框
	final void showLoginSwitchDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// 加载自定义对话框
		View tipsView = inflater.inflate(R.layout.find_tips, null);

		// 设定提示信息文字
		TextView textWarning = (TextView) tipsView
				.findViewById(R.id.tv_tips_text);

		// 设定确定和切换按钮
		TextView confirmBtn = (TextView) tipsView.findViewById(R.id.confirm_btn);
		TextView cancelBtn = (TextView) tipsView.findViewById(R.id.cancel_btn);

		textWarning.setText("当前业务需要手机账号登录,是否切换登录方式?");
		// The labels are swapped against the ids: confirm_btn reads "cancel" and only closes the
		// dialog, while cancel_btn reads "switch login" and opens the login page.
		confirmBtn.setText(R.string.cancel);
		cancelBtn.setText("切换登录");

		// 设定按钮响应
		confirmBtn.setOnClickListener(new LoginSwitchClickListener(this));
		cancelBtn.setOnClickListener(new LoginSwitchCancelListener(this));

		builder.setView(tipsView);
		// Stored in the field so that LoginSwitchClickListener and LoginSwitchCancelListener can
		// dismiss this exact dialog.
		dialog = builder.show();

		// 点击对话框外部不关闭
		dialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * 点击备份、恢复的行时弹出确认框; 点击切换登录时弹出切换登录框
	 */
	static class ItemClickListener implements View.OnClickListener {
		private final BackUpActivity activity;

		ItemClickListener(BackUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The exit id opens the login-switch dialog. Any other id, meaning one of the four
			// backup or restore rows, goes to the confirm dialog.
			if (v.getId() == R.id.exit) {
				activity.showLoginSwitchDialog();
			} else {
				activity.showConfirmDialog(v.getId());
			}
		}
	}

	/**
	 * 确认后按所点的行备份或恢复
	 */
	static class ConfirmClickListener implements View.OnClickListener {
		private final BackUpActivity activity;
		private final AlertDialog dialog;
		private final int from;

		ConfirmClickListener(BackUpActivity activity, AlertDialog dialog, int from) {
			this.activity = activity;
			this.dialog = dialog;
			this.from = from;
		}

		@Override
		public void onClick(View v) {
			// The dialog closes before the business call starts. Each id then runs exactly one of
			// the four business objects, and unknown ids run none.
			dialog.dismiss();
			switch (from) {
			case R.id.backup_book_layout:
				activity.bookBackupManager.invokBusinss();
				break;
			case R.id.restore_book_layout:
				activity.bookRestoreManager.invokBusinss();
				break;
			case R.id.backup_setting_layout:
				activity.settingBackupManager.invokBusinss();
				break;
			case R.id.restore_setting_layout:
				activity.settingRestoreManager.invokBusinss();
				break;
			default:
				break;
			}
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		private final BackUpActivity activity;
		private final AlertDialog dialog;

		CancelClickListener(BackUpActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示"取消"的按钮: 关闭切换登录框
	 */
	static class LoginSwitchClickListener implements View.OnClickListener {
		private final BackUpActivity activity;

		LoginSwitchClickListener(BackUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Relies on showLoginSwitchDialog having stored its dialog in activity.dialog first.
			activity.dialog.dismiss();
		}
	}

	/**
	 * 显示"切换登录"的按钮: 关闭对话框并打开登录页
	 */
	static class LoginSwitchCancelListener implements View.OnClickListener {
		private final BackUpActivity activity;

		LoginSwitchCancelListener(BackUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dismissed before toLoginActivity, so the dialog is not left open over the activity
			// when the login page appears.
			activity.dialog.dismiss();
			activity.toLoginActivity();
		}
	}
}
