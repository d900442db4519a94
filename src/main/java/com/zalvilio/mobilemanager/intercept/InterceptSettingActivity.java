/*
 * Edits the interception settings, kept in PreferenceStore under isOpen, interceptType,
 * callRefusedType and isOpenOneRing. onStart reads them into the two switch images, the two
 * summary texts and the interceptType and callRefusedType fields, and the dialogs use those fields
 * to pre-check the current choice. RowClickListener handles the seven rows and the action button:
 * it toggles the two switches, opens the mode or refusal dialog, or starts the blacklist,
 * whitelist and keyword screens. Every change except the refusal type is followed by notifyService
 * with a model string naming the setting. Choosing a refusal type instead starts an ACTION_CALL
 * with that type's dial string. Types run from 1 to 4, and the name and code lookups treat any
 * other value as 1.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.service.SafeService;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

public class InterceptSettingActivity extends SuperActivity {
	private RelativeLayout rowOne;
	ImageView interceptSwitch;
	private RelativeLayout rowTwo;
	TextView interceptTypeText;
	private RelativeLayout rowThree;
	TextView refuseTypeText;
	private RelativeLayout rowFour;
	ImageView oneRingSwitch;
	private RelativeLayout rowFive;
	private RelativeLayout rowSix;
	private RelativeLayout rowSeven;
	private Button actionButton;
	AlertDialog modeDialog;
	private RelativeLayout modeRowOne;
	private RelativeLayout modeRowTwo;
	private RelativeLayout modeRowThree;
	private RelativeLayout modeRowFour;
	private CheckBox modeCheckOne;
	private CheckBox modeCheckTwo;
	private CheckBox modeCheckThree;
	private CheckBox modeCheckFour;
	AlertDialog refuseDialog;
	private RelativeLayout refuseRowOne;
	private RelativeLayout refuseRowTwo;
	private RelativeLayout refuseRowThree;
	private RelativeLayout refuseRowFour;
	private CheckBox refuseCheckOne;
	private CheckBox refuseCheckTwo;
	private CheckBox refuseCheckThree;
	private CheckBox refuseCheckFour;
	PreferenceStore preferences;
	
	/**
	 * These four strings are kept already URI-encoded because RefuseClickListener hands them
	 * straight to Uri.parse; getInterceptCode picks one per refusal type.
	 */
	private final String codeTypeOne = "tel:%23%2367%23";
	private final String codeTypeTwo = "tel:**67*13800000000%23";
	private final String codeTypeThree = "tel:**67*13000000001%23";
	private final String codeTypeFour = "tel:**67*13000000002%23";
	/**
	 * Both fields mirror the stored types. onStart and the dialog listeners set them, and
	 * showModeDialog and showRefuseDialog read them to check the current option without going back
	 * to the preferences.
	 */
	int interceptType;
	int callRefusedType;

	private View.OnClickListener rowClickListener = new RowClickListener(this);
	private View.OnClickListener modeClickListener = new ModeClickListener(this);
	private View.OnClickListener refuseClickListener = new RefuseClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intercept_settings);

		preferences = new PreferenceStore(this);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart, rather than onCreate, refreshes the switches and texts, so the screen shows the
		// stored values each time it becomes visible.
		if (preferences.getBoolean("isOpen", new Boolean[] { true })) {
			interceptSwitch.setBackgroundResource(R.drawable.on);
		} else {
			interceptSwitch.setBackgroundResource(R.drawable.off);
		}
		
		// The value is kept in the field for the dialog as well as turned into the summary text.
		interceptType = preferences.getInt("interceptType", 1);
		String typeName = getInterceptTypeName(interceptType);
		interceptTypeText.setText(typeName);
		
		callRefusedType = preferences.getInt("callRefusedType", 1);
		String val = getRefuseTypeName(callRefusedType);
		refuseTypeText.setText(val);
		
		if (preferences.getBoolean("isOpenOneRing", new Boolean[] { true })) {
			oneRingSwitch.setBackgroundResource(R.drawable.on);
		} else {
			oneRingSwitch.setBackgroundResource(R.drawable.off);
		}
	}

	private void initViews() {
		actionButton = (Button) findViewById(R.id.setting_action);
		rowOne = (RelativeLayout) findViewById(R.id.intercept_mode_row_one);
		interceptSwitch = (ImageView) findViewById(R.id.intercept_on_off);
		rowTwo = (RelativeLayout) findViewById(R.id.intercept_mode_row_two);
		interceptTypeText = (TextView) findViewById(R.id.intercept_mode);
		rowThree = (RelativeLayout) findViewById(R.id.intercept_mode_row_three);
		refuseTypeText = (TextView) findViewById(R.id.reject_sel);
		rowFour = (RelativeLayout) findViewById(R.id.intercept_mode_row_four);
		oneRingSwitch = (ImageView) findViewById(R.id.ring_on_off);
		rowFive = (RelativeLayout) findViewById(R.id.intercept_mode_row_five);
		rowSix = (RelativeLayout) findViewById(R.id.intercept_mode_row_six);
		rowSeven = (RelativeLayout) findViewById(R.id.intercept_mode_row_seven);
		
		// The action button and all seven rows share RowClickListener, which tells them apart by
		// view id.
		actionButton.setOnClickListener(rowClickListener);
		rowOne.setOnClickListener(rowClickListener);
		rowTwo.setOnClickListener(rowClickListener);
		rowThree.setOnClickListener(rowClickListener);
		rowFour.setOnClickListener(rowClickListener);
		rowFive.setOnClickListener(rowClickListener);
		rowSix.setOnClickListener(rowClickListener);
		rowSeven.setOnClickListener(rowClickListener);

		// The action button gets layout params from the 60 by 33 figures scaled by defineApp's
		// screen display, with the add drawable.
		actionButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.add));
	}

	/**
	 * Maps types 1 to 4 to their string resources. The default branch gives the same label as 1,
	 * so a stored 0 or 7 shows the smsintercept_all text.
	 */
	final String getInterceptTypeName(int paramsType) {
		String interceptTypeName;

		switch (paramsType) {
		case 1:
			interceptTypeName = getString(R.string.smsintercept_all);
			break;
			
		case 2:
			interceptTypeName = getString(R.string.smsintercept_black);
			break;
			
		case 3:
			interceptTypeName = getString(R.string.smsintercept_white);
			break;	
			
		case 4:
			interceptTypeName = getString(R.string.smsintercept_blackandwhite);
			break;
			
		default:
			interceptTypeName = getString(R.string.smsintercept_all);
		}

		return interceptTypeName;
	}
	
	/**
	 * Works like getInterceptTypeName; any value outside 1 to 4 shows the rejectintercept_numTip
	 * text.
	 */
	final String getRefuseTypeName(int paramsType) {
		String interceptTypeName;

		switch (paramsType) {
		case 1:
			interceptTypeName = getString(R.string.rejectintercept_numTip);
			break;
			
		case 2:
			interceptTypeName = getString(R.string.rejectintercept_voice);
			break;
			
		case 3:
			interceptTypeName = getString(R.string.rejectintercept_busy);
			break;	
			
		case 4:
			interceptTypeName = getString(R.string.rejectintercept_noanswer);
			break;
			
		default:
			interceptTypeName = getString(R.string.rejectintercept_numTip);
		}

		return interceptTypeName;
	}

	/**
	 * Example: type 3 returns codeTypeThree, and any value outside 1 to 4 returns codeTypeOne.
	 */
	final String getInterceptCode(int paramsType) {
		String codeType;

		switch (paramsType) {
		case 1:
			codeType = codeTypeOne;
			break;
			
		case 2:
			codeType = codeTypeTwo;
			break;
			
		case 3:
			codeType = codeTypeThree;
			break;
			
		case 4:
			codeType = codeTypeFour;
			break;
			
		default:
			codeType = codeTypeOne;
		}

		return codeType;
	}
	
	/**
	 * A fresh dialog is built on each call. Its rows and check boxes are stored in fields that
	 * ModeClickListener reaches through the activity, and modeDialog is kept so the listener can
	 * dismiss it. checkModeOption must run after the check-box fields are assigned.
	 */
	final void showModeDialog() {
		modeDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = LayoutInflater.from(this).inflate(
				R.layout.list_dialog_mode, null);
		((TextView) dialog_layout.findViewById(R.id.dialog_title))
				.setText("拦截模式设置");

		modeRowOne = (RelativeLayout) dialog_layout
				.findViewById(R.id.intercept_mode_one_row);
		modeRowTwo = (RelativeLayout) dialog_layout
				.findViewById(R.id.intercept_mode_two_row);
		modeRowThree = (RelativeLayout) dialog_layout
				.findViewById(R.id.intercept_mode_three_row);
		modeRowFour = (RelativeLayout) dialog_layout
				.findViewById(R.id.intercept_mode_four_row);
		
		modeCheckOne = (CheckBox) dialog_layout
				.findViewById(R.id.intercept_mode_one_sel);
		modeCheckTwo = (CheckBox) dialog_layout
				.findViewById(R.id.intercept_mode_two_sel);
		modeCheckThree = (CheckBox) dialog_layout
				.findViewById(R.id.intercept_mode_three_sel);
		modeCheckFour = (CheckBox) dialog_layout
				.findViewById(R.id.intercept_mode_four_sel);
		
		checkModeOption(interceptType);
		// Each row and its check box share one listener, so tapping either selects the same type.
		modeRowOne.setOnClickListener(modeClickListener);
		modeRowTwo.setOnClickListener(modeClickListener);
		modeRowThree.setOnClickListener(modeClickListener);
		modeRowFour.setOnClickListener(modeClickListener);
		modeCheckOne.setOnClickListener(modeClickListener);
		modeCheckTwo.setOnClickListener(modeClickListener);
		modeCheckThree.setOnClickListener(modeClickListener);
		modeCheckFour.setOnClickListener(modeClickListener);

		modeDialog.show();
		// The layout is set after show(), because AlertDialog installs its own content on first
		// show.
		modeDialog.setContentView(dialog_layout);
	}

	/**
	 * This dialog mirrors showModeDialog, storing its widgets in the refuse fields for
	 * RefuseClickListener.
	 */
	final void showRefuseDialog() {
		refuseDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = LayoutInflater.from(this).inflate(
				R.layout.list_dialog_refuse, null);
		((TextView) dialog_layout.findViewById(R.id.dialog_title))
				.setText("拦截来电拒接方式");

		refuseRowOne = (RelativeLayout) dialog_layout
				.findViewById(R.id.intercept_refuse_one_row);
		refuseRowTwo = (RelativeLayout) dialog_layout
				.findViewById(R.id.intercept_refuse_two_row);
		refuseRowThree = (RelativeLayout) dialog_layout
				.findViewById(R.id.intercept_refuse_three_row);
		refuseRowFour = (RelativeLayout) dialog_layout
				.findViewById(R.id.intercept_refuse_four_row);
		refuseCheckOne = (CheckBox) dialog_layout
				.findViewById(R.id.intercept_refuse_one_sel);
		refuseCheckTwo = (CheckBox) dialog_layout
				.findViewById(R.id.intercept_refuse_two_sel);
		refuseCheckThree = (CheckBox) dialog_layout
				.findViewById(R.id.intercept_refuse_three_sel);
		refuseCheckFour = (CheckBox) dialog_layout
				.findViewById(R.id.intercept_refuse_four_sel);
		
		checkRefuseOption(callRefusedType);
		
		refuseRowOne.setOnClickListener(refuseClickListener);
		refuseRowTwo.setOnClickListener(refuseClickListener);
		refuseRowThree.setOnClickListener(refuseClickListener);
		refuseRowFour.setOnClickListener(refuseClickListener);
		refuseCheckOne.setOnClickListener(refuseClickListener);
		refuseCheckTwo.setOnClickListener(refuseClickListener);
		refuseCheckThree.setOnClickListener(refuseClickListener);
		refuseCheckFour.setOnClickListener(refuseClickListener);

		refuseDialog.show();
		refuseDialog.setContentView(dialog_layout);
	}
	
	/**
	 * For 1 to 4, exactly one box ends up checked. Any other value leaves the boxes as inflated.
	 */
	final void checkModeOption(int type) {
		switch (type) {
		case 1:
			modeCheckOne.setChecked(true);
			modeCheckTwo.setChecked(false);
			modeCheckThree.setChecked(false);
			modeCheckFour.setChecked(false);
			break;
		case 2:
			modeCheckOne.setChecked(false);
			modeCheckTwo.setChecked(true);
			modeCheckThree.setChecked(false);
			modeCheckFour.setChecked(false);
			break;
		case 3:
			modeCheckOne.setChecked(false);
			modeCheckTwo.setChecked(false);
			modeCheckThree.setChecked(true);
			modeCheckFour.setChecked(false);
			break;
		case 4:
			modeCheckOne.setChecked(false);
			modeCheckTwo.setChecked(false);
			modeCheckThree.setChecked(false);
			modeCheckFour.setChecked(true);
			break;
		}
	}
	
	/**
	 * Same rule as checkModeOption, applied to the refusal check boxes.
	 */
	final void checkRefuseOption(int type) {
		switch (type) {
		case 1:
			refuseCheckOne.setChecked(true);
			refuseCheckTwo.setChecked(false);
			refuseCheckThree.setChecked(false);
			refuseCheckFour.setChecked(false);
			break;
		case 2:
			refuseCheckOne.setChecked(false);
			refuseCheckTwo.setChecked(true);
			refuseCheckThree.setChecked(false);
			refuseCheckFour.setChecked(false);
			break;
		case 3:
			refuseCheckOne.setChecked(false);
			refuseCheckTwo.setChecked(false);
			refuseCheckThree.setChecked(true);
			refuseCheckFour.setChecked(false);
			break;
		case 4:
			refuseCheckOne.setChecked(false);
			refuseCheckTwo.setChecked(false);
			refuseCheckThree.setChecked(false);
			refuseCheckFour.setChecked(true);
			break;
		}
	}

	/**
	 * 告诉 SafeService 哪项设置变了
	 */
	final void notifyService(String model) {
		// startService delivers the intent whether or not SafeService is already running; the
		// model extra names the setting that changed.
		Intent intent = new Intent(this, SafeService.class);
		intent.putExtra("model", model);
		startService(intent);
	}

	/**
	 * 设置各行: 拦截开关、拦截模式、拒接方式、响一声开关, 以及黑名单、白名单、关键字
	 */
	static class RowClickListener implements View.OnClickListener {
		private final InterceptSettingActivity activity;

		RowClickListener(InterceptSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_action:
				activity.finish();
				break;
			case R.id.intercept_mode_row_one:
				// The toggle reads the stored value, inverts it, writes it back, and then draws
				// the image from the new value. For example, a stored true writes false and shows
				// the off image.
				boolean isOpen = !activity.preferences.getBoolean("isOpen", new Boolean[] { true });
				activity.preferences.putBoolean("isOpen", isOpen);
				activity.interceptSwitch.setBackgroundResource(isOpen ? R.drawable.on : R.drawable.off);
				activity.notifyService("modifyIsOpen");
				break;
			case R.id.intercept_mode_row_two:
				activity.showModeDialog();
				break;
			case R.id.intercept_mode_row_three:
				activity.showRefuseDialog();
				break;
			case R.id.intercept_mode_row_four:
				boolean oneRing = !activity.preferences.getBoolean("isOpenOneRing", new Boolean[] { true });
				activity.preferences.putBoolean("isOpenOneRing", oneRing);
				activity.oneRingSwitch.setBackgroundResource(oneRing ? R.drawable.on : R.drawable.off);
				activity.notifyService("modifyOneRing");
				break;
			case R.id.intercept_mode_row_five:
				activity.startActivity(new Intent(activity, BlacklistActivity.class));
				break;
			case R.id.intercept_mode_row_six:
				activity.startActivity(new Intent(activity, WhitelistActivity.class));
				break;
			case R.id.intercept_mode_row_seven:
				activity.startActivity(new Intent(activity, KeywordActivity.class));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 选中一种拦截模式(行或勾选框), 保存并告诉 SafeService
	 */
	static class ModeClickListener implements View.OnClickListener {
		private final InterceptSettingActivity activity;

		ModeClickListener(InterceptSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int type;
			// Any id that matches none of the first three rows or boxes becomes type 4, which
			// covers the fourth row and its check box.
			if (id == R.id.intercept_mode_one_row || id == R.id.intercept_mode_one_sel) {
				type = 1;
			} else if (id == R.id.intercept_mode_two_row || id == R.id.intercept_mode_two_sel) {
				type = 2;
			} else if (id == R.id.intercept_mode_three_row || id == R.id.intercept_mode_three_sel) {
				type = 3;
			} else {
				type = 4;
			}
			// The field is updated first so the next showModeDialog checks the new type. The check
			// boxes, preference and summary follow, and the service is notified only after the
			// dialog closes.
			activity.interceptType = type;
			activity.checkModeOption(type);
			activity.preferences.putInt("interceptType", type);
			activity.interceptTypeText.setText(activity.getInterceptTypeName(type));
			activity.modeDialog.dismiss();
			activity.notifyService("modifyInterceptType");
		}
	}

	/**
	 * 选中一种拒接方式, 保存后拨出它的呼叫转移代码
	 */
	static class RefuseClickListener implements View.OnClickListener {
		private final InterceptSettingActivity activity;

		RefuseClickListener(InterceptSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int type;
			if (id == R.id.intercept_refuse_one_row || id == R.id.intercept_refuse_one_sel) {
				type = 1;
			} else if (id == R.id.intercept_refuse_two_row || id == R.id.intercept_refuse_two_sel) {
				type = 2;
			} else if (id == R.id.intercept_refuse_three_row || id == R.id.intercept_refuse_three_sel) {
				type = 3;
			} else {
				type = 4;
			}
			// The choice is saved the same way as a mode, but no notifyService follows. Instead
			// ACTION_CALL places a call to the selected dial string right away, which on Android
			// requires the CALL_PHONE permission.
			activity.callRefusedType = type;
			activity.checkRefuseOption(type);
			activity.preferences.putInt("callRefusedType", type);
			activity.refuseTypeText.setText(activity.getRefuseTypeName(type));
			activity.refuseDialog.dismiss();
			activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(activity.getInterceptCode(type))));
		}
	}
}
