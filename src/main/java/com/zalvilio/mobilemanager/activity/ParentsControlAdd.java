/*
 * Runs a screen for creating or editing a mode made of selected weekdays and up to four time
 * ranges, then saving or deleting it through a network request. Intent extras are read in
 * initViews, where applyWeekParam sets the seven day flags and icons and parseTimeParam fills
 * timeList. TimeAdapter draws timeList in a SwipeListView, and TimePickerDialog2 receives the same
 * list and adapter to add or edit entries. On save the click handler checks the input, joins the
 * times and weekdays into semicolon-terminated strings and sends them. A successful save or delete
 * returns RESULT_OK with a "success" extra and closes the screen.
 */
package com.zalvilio.mobilemanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.AccountSettings;
import com.zalvilio.mobilemanager.model.ModelTime;
import com.zalvilio.mobilemanager.model.RespMsg;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.view.TimePickerDialog2;
import com.zalvilio.mobilemanager.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.util.Utils;

/**
 * Holds the day-selection state and the editable time list for one mode; the activity result tells
 * the caller whether a save or delete succeeded.
 */
public class ParentsControlAdd extends SuperActivity {

	View backButton;

	TextView titleView;
	TextView timeHintView;

	View headerBar;
	View editButton;

	View saveButton;
	View addTimeButton;
	View footerView;

	View addTimeRow;

	ImageView sunIcon;
	ImageView monIcon;
	ImageView tueIcon;
	ImageView wedIcon;
	ImageView thuIcon;
	ImageView friIcon;
	ImageView satIcon;

	View sunRow;
	View monRow;
	View tueRow;
	View wedRow;
	View thuRow;
	View friRow;
	View satRow;

	TextView sunText;
	TextView monText;
	TextView tueText;
	TextView wedText;
	TextView thuText;
	TextView friText;
	TextView satText;

	/**
	 * One flag per weekday, true when selected; applyWeekParam and the toggle methods set them,
	 * and buildWeekParam reads them to build the week string.
	 */
	boolean sunSelected;
	boolean monSelected;
	boolean tueSelected;
	boolean wedSelected;
	boolean thuSelected;
	boolean friSelected;
	boolean satSelected;

	PreferenceStore dbHelper;
	UserInfo userInfo;
	AccountSettings accountSettings;

	TextView modelNameView;

	SwipeListView timeListView;
	/**
	 * Rows shown by TimeAdapter and shared with TimePickerDialog2; resetTimeList swaps in a new
	 * list object rather than editing this one.
	 */
	List<ModelTime> timeList;
	TimeAdapter timeAdapter;

	/**
	 * Text colour of an unselected day; a selected day uses white.
	 */
	final int grayColor = Color.GRAY;	

	public String modelKey = null;
	String modelType = "4";
	/**
	 * Empty when adding a mode; when an intent "code" is present it is kept here, makes addTimeRow
	 * visible, and is sent as the code in save and delete requests.
	 */
	String modelCode = "";
	String modelName = null;
	/**
	 * Semicolon-separated day tokens taken from the intent, such as "1;3;5", read once by
	 * applyWeekParam.
	 */
	String weekParam = null;
	/**
	 * Semicolon-separated time values taken from the intent, read once by parseTimeParam.
	 */
	String timeParam = null;
	
	/**
	 * Read from the intent only when no code is passed, and then only logged.
	 */
	ArrayList<String> modelNames=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_parents_control_add_view);

		// The list must exist before initViews, because parseTimeParam inside it appends the
		// loaded times to this list.
		this.timeList = new ArrayList<ModelTime>();

		dbHelper = new PreferenceStore(this);

		// The field starts null in a new activity, so the stored user info is loaded from the
		// preference store here.
		if (userInfo == null)
			userInfo = UserInfoLoader.load(dbHelper);

		saveButton = findViewById(R.id.saveButtonView);
		saveButton.setOnClickListener(actionClickListener);

		// 初始化按钮状态
		this.sunSelected = false;
		this.monSelected = false;
		this.tueSelected = false;
		this.wedSelected = false;
		this.thuSelected = false;
		this.friSelected = false;
		this.satSelected = false;

		// Must follow the flag reset above: applyWeekParam inside initViews sets flags to true,
		// and running the reset afterwards would clear the loaded days while their icons still
		// showed as checked.
		initViews();

		// A fresh settings object whose getDevid value is sent as the device id in both save and
		// delete requests.
		accountSettings = new AccountSettings();
	}

	/**
	 * Binds the layout views and their listeners, reads the intent extras, loads the week and time
	 * parameters, then attaches the adapter, so the first draw of the list already holds the
	 * loaded rows.
	 */
	private void initViews() {
		sunIcon = (ImageView) findViewById(R.id.sunIcon);
		monIcon = (ImageView) findViewById(R.id.monIcon);
		tueIcon = (ImageView) findViewById(R.id.tueIcon);
		wedIcon = (ImageView) findViewById(R.id.wedIcon);
		thuIcon = (ImageView) findViewById(R.id.thuIcon);
		friIcon = (ImageView) findViewById(R.id.friIcon);
		satIcon = (ImageView) findViewById(R.id.satIcon);

		sunText = (TextView) findViewById(R.id.sunText);
		monText = (TextView) findViewById(R.id.monText);
		tueText = (TextView) findViewById(R.id.tueText);
		wedText = (TextView) findViewById(R.id.wedText);
		thuText = (TextView) findViewById(R.id.thuText);
		friText = (TextView) findViewById(R.id.friText);
		satText = (TextView) findViewById(R.id.satText);

		sunRow = findViewById(R.id.sunRow);
		monRow = findViewById(R.id.monRow);
		tueRow = findViewById(R.id.tueRow);
		wedRow = findViewById(R.id.wedRow);
		thuRow = findViewById(R.id.thuRow);
		friRow = findViewById(R.id.friRow);
		satRow = findViewById(R.id.satRow);

		sunRow.setOnClickListener(dayClickListener);
		monRow.setOnClickListener(dayClickListener);
		tueRow.setOnClickListener(dayClickListener);
		wedRow.setOnClickListener(dayClickListener);
		thuRow.setOnClickListener(dayClickListener);
		friRow.setOnClickListener(dayClickListener);
		satRow.setOnClickListener(dayClickListener);

		backButton = findViewById(R.id.action_bar_left);

		editButton = findViewById(R.id.parentscontrol_action_bar_edit);
		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDeleteModelDialog();
			}
		});

		titleView = (TextView) findViewById(R.id.common_action_bar_title);

		headerBar = findViewById(R.id.fmheaderBar);
		headerBar.setOnClickListener(actionClickListener);

		// A non-empty "code" extra means an existing mode is being edited; otherwise the title is
		// set for a new mode and the list of existing names is read.
		if (!Utils.isEmpty(getIntent().getStringExtra("code")))
			modelCode = getIntent().getStringExtra("code");
		else {
			titleView.setText("新增模式");
			modelNames= getIntent().getStringArrayListExtra("arrModelname");
			Log.i("arrModelname", String.valueOf(modelNames));
		}

		if (!Utils.isEmpty(getIntent().getStringExtra("modelType")))
			modelType = getIntent().getStringExtra("modelType");

		modelName = getIntent().getStringExtra("modelName");
		weekParam = getIntent().getStringExtra("weekParam");
		timeParam = getIntent().getStringExtra("timeParam");

		modelNameView = (TextView) findViewById(R.id.famnameView);

		if (!Utils.isEmpty(modelName))
			modelNameView.setText(modelName);

		addTimeRow = findViewById(R.id.famaddTimeRow);
		if (!Utils.isEmpty(modelCode))
			addTimeRow.setVisibility(View.VISIBLE);
		addTimeRow.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showStartTimePicker();
			}

		});

		// Both parsers run before the adapter is created, so the first getView call sees the
		// restored days and times.
		applyWeekParam();
		parseTimeParam();

		timeAdapter = new TimeAdapter();
		timeListView = (SwipeListView) findViewById(R.id.timeListView);
		timeListView.setAdapter(timeAdapter);
		footerView = findViewById(R.id.footerView);
		addTimeButton = findViewById(R.id.footerButton);
		addTimeButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				showStartTimePicker();
			}
		});
		modelNameView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showModelNameDialogSafe();
			}
		});

		timeHintView = (TextView) findViewById(R.id.common_2_items_edit_item_2_view);

		// The label is built from HTML so the note after it is drawn in a smaller grey font.
		timeHintView.setText(Html.fromHtml("上网时段 "
				+ "<font size='14' color='#cccccc'>(最多能添加4段)</font>"));
		

	}

	/**
	 * Asks for confirmation before deleting; only the confirm button sends the request, and both
	 * buttons dismiss the dialog.
	 */
	public void showDeleteModelDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = LayoutInflater.from(this);
		View addListName_view = inflater.inflate(
				R.layout.common_2_items_dialog, null);

		TextView title = (TextView) addListName_view
				.findViewById(R.id.common_dialog_title_change_view);
		title.setText("提示");

		TextView txt = (TextView) addListName_view
				.findViewById(R.id.common_dialog_item_1_text_view);
		txt.setText("您确认删除该模式？");

		TextView confirmButton = (TextView) addListName_view
				.findViewById(R.id.action_dialog_accept_button);
		confirmButton.setText(R.string.dialog_confirm);

		TextView cancelButton = (TextView) addListName_view
				.findViewById(R.id.action_dialog_cancel_button);
		cancelButton.setText(R.string.dialog_cancel);

		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Delete reuses the save parameter builder, passing "0" for the week and time
				// fields alongside the code, name and device id.
				deleteFamilyModel(modelCode, "0", modelName, "0",
						ParentsControlAdd.this.accountSettings.getDevid());
				dialog.dismiss();

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// A touch outside the dialog does not close it, so the user must choose one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		// show() runs before setContentView so the dialog window already exists; the inflated
		// layout then replaces the default dialog content.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(addListName_view);
	}

	/**
	 * Opens the name dialog; any exception it throws is caught and nothing further happens.
	 */
	public void showModelNameDialogSafe() {
		try {
			showModelNameDialog();
		} catch (Exception ex) {

		}

	}

	/**
	 * Edits the mode name in a dialog prefilled with the current label and limited to 8
	 * characters. Confirm only updates the on-screen label; the name reaches the server only when
	 * the save button is pressed.
	 */
	void showModelNameDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.device_rename_dialog, null);
		final TextView txtFamName = (TextView) view
				.findViewById(R.id.device_rename_editText);
		txtFamName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				8) });
		txtFamName.setText(modelNameView.getText().toString());

		TextView confirmbtn = (TextView) view
				.findViewById(R.id.action_dialog_accept_button);
		confirmbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty name shows a toast and leaves the dialog open.
				if (txtFamName.getText().toString().isEmpty()) {
					myToastShort("模式名称不能为空！");
					return;
				}

				ParentsControlAdd.this.modelNameView.setText(txtFamName
						.getText().toString());

				dialog.dismiss();
			}
		});
		((TextView) view.findViewById(R.id.device_rename_cancle_button))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(view);

		// AlertDialog windows block the soft keyboard by default; clearing this flag lets the
		// keyboard open for the text field.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Turns each non-empty token of timeParam into a row named by its 1-based index. For "a;;b"
	 * the split gives ["a","","b"]; the blank is skipped, giving rows named "时段1" and "时段3".
	 * refreshTimeList later renumbers all rows by their position.
	 */
	private void parseTimeParam() {

		if (timeParam == null)
			return;
		String[] ary = timeParam.split(";");

		// String.split drops trailing empty strings, so a value made only of separators such as
		// ";;" yields an empty array and no rows.
		if (ary.length > 0) {
			for (int i = 0; i < ary.length; i++)
				if (!Utils.isEmpty(ary[i])) {
					ModelTime tm = new ModelTime();
					tm.setTimeName("时段" + (i + 1));
					tm.setTimeValue(ary[i]);
					timeList.add(tm);
				}

		} else {
			return;
		}
	}

	/**
	 * Marks one day as selected from a digit 0 to 6 (0 is Sunday) or the matching Chinese day
	 * character. Unknown tokens are ignored, and this method never clears a selection.
	 */
	private void selectWeekDay(String p)
	{
		if (p.equals("0") || p.equals("日")) {
			sunSelected = true;

			sunIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			sunText.setTextColor(Color.WHITE);

		} else if (p.equals("1") || p.equals("一")) {
			monSelected = true;

			monIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			monText.setTextColor(Color.WHITE);

		} else if (p.equals("2") || p.equals("二")) {
			tueSelected = true;

			tueIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			tueText.setTextColor(Color.WHITE);
		}

		else if (p.equals("3") || p.equals("三")) {
			wedSelected = true;

			wedIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			wedText.setTextColor(Color.WHITE);
		} else if (p.equals("4") || p.equals("四")) {
			thuSelected = true;

			thuIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			thuText.setTextColor(Color.WHITE);
		} else if (p.equals("5") || p.equals("五")) {
			friSelected = true;

			friIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			friText.setTextColor(Color.WHITE);
		} else if (p.equals("6") || p.equals("六")) {
			satSelected = true;

			satIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			satText.setTextColor(Color.WHITE);
		}
		
	}
	
	/**
	 * For "1;3;5" this selects Monday, Wednesday and Friday; days that are not listed keep their
	 * current state.
	 */
	private void applyWeekParam() {
		if (weekParam == null)
			return;

		String[] ary = weekParam.split(";");
		if (ary.length > 0) {
			String p;
			for (int i = 0; i < ary.length; i++) {
				p = ary[i];
				if (p != null)
					selectWeekDay(p);
			}

		} else
			return;
	}

	/**
	 * Flips the Sunday flag and its display together: selected shows the checked icon with white
	 * text, unselected the plain icon with grey text. The other six toggle methods follow the same
	 * pattern.
	 */
	final void toggleSunday() {

		if (!sunSelected) {
			sunIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			sunText.setTextColor(Color.WHITE);
			sunSelected = true;
			
		} else {
			sunIcon.setBackgroundResource(R.drawable.remind_check_icon);
			sunText.setTextColor(grayColor);			
			sunSelected = false;			

		}
	}

	final void toggleMonday() {

		if (!monSelected) {
			monIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			monText.setTextColor(Color.WHITE);
			monSelected = true;
			
		} else {
			monIcon.setBackgroundResource(R.drawable.remind_check_icon);
			monText.setTextColor(grayColor);
			monSelected = false;			
		}
	}

	final void toggleTuesday() {

		if (!tueSelected) {
			tueIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			tueText.setTextColor(Color.WHITE);
			tueSelected = true;			
		} else {
			tueIcon.setBackgroundResource(R.drawable.remind_check_icon);
			tueText.setTextColor(grayColor);
			tueSelected = false;			
		}
	}

	final void toggleWednesday() {

		if (!wedSelected) {
			wedIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			wedText.setTextColor(Color.WHITE);
			wedSelected = true;			
		} else {
			wedIcon.setBackgroundResource(R.drawable.remind_check_icon);
			wedText.setTextColor(grayColor);
			wedSelected = false;			
		}
	}

	final void toggleThursday() {

		if (!thuSelected) {
			thuIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			thuText.setTextColor(Color.WHITE);
			thuSelected = true;			
		} else {
			thuIcon.setBackgroundResource(R.drawable.remind_check_icon);
			thuText.setTextColor(grayColor);
			thuSelected = false;			
		}
	}

	final void toggleFriday() {

		if (!friSelected) {
			friIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			friText.setTextColor(Color.WHITE);
			friSelected = true;			
		} else {
			friIcon.setBackgroundResource(R.drawable.remind_check_icon);
			friText.setTextColor(grayColor);
			friSelected = false;			
		}
	}

	final void toggleSaturday() {

		if (!satSelected) {
			satIcon.setBackgroundResource(R.drawable.remind_checked_icon);
			satText.setTextColor(Color.WHITE);
			satSelected = true;			
		} else {
			satIcon.setBackgroundResource(R.drawable.remind_check_icon);
			satText.setTextColor(grayColor);
			satSelected = false;			
		}
	}

	/**
	 * Set as a side effect of joinTimeValues; the save handler reads it right after that call, so
	 * the call has to come first.
	 */
	boolean hasDuplicateTime;

	/**
	 * Joins every value with a trailing ";" and records whether a non-empty value appears twice.
	 * For values [a, b, a] it returns "a;b;a;" and sets hasDuplicateTime to true; repeated empty
	 * values never count as duplicates. A null or empty list gives "".
	 */
	private String joinTimeValues(List<ModelTime> list) {

		hasDuplicateTime = false;
		List<String> list1 = new ArrayList<String>();
		StringBuilder sBuilder = new StringBuilder();

		if (list != null && list.size() > 0) {
			for (ModelTime m : list) {
				if (!hasDuplicateTime && !Utils.isEmpty(m.getTimeValue())
						&& list1.contains(m.getTimeValue()))
					hasDuplicateTime = true;
				else
					list1.add(m.getTimeValue());

				sBuilder.append(m.getTimeValue());
				sBuilder.append(";");
			}
		}

		return sBuilder.toString();
	}

	/**
	 * Emits the selected days in ascending order from Sunday (0) to Saturday (6), each followed by
	 * ";". For Monday and Friday the result is "1;5;", and with no day selected it is "".
	 * applyWeekParam reads this same format.
	 */
	final String buildWeekParam() {
		String ret = "";

		if (sunSelected)
			ret += "0;";
		if (monSelected)
			ret += "1;";
		if (tueSelected)
			ret += "2;";
		if (wedSelected)
			ret += "3;";
		if (thuSelected)
			ret += "4;";
		if (friSelected)
			ret += "5;";
		if (satSelected)
			ret += "6;";

		return ret;
	}

	/**
	 * Sends a click on a day row to that day's toggle method, chosen by view id.
	 */
	private final OnClickListener dayClickListener = new OnClickListener() {

		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.sunRow:
				toggleSunday();
				break;

			case R.id.monRow:
				toggleMonday();
				break;
			case R.id.tueRow:
				toggleTuesday();
				break;
			case R.id.wedRow:
				toggleWednesday();
				break;
			case R.id.thuRow:
				toggleThursday();
				break;
			case R.id.friRow:
				toggleFriday();
				break;

			case R.id.satRow:
				toggleSaturday();
				break;
			}

		}
	};

	/**
	 * Shared by the save button and the header bar; a header bar click closes the screen without
	 * saving.
	 */
	private final OnClickListener actionClickListener = new View.OnClickListener() {
		@SuppressLint("DefaultLocale")
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.action_bar_left:
				finish();
				break;

			// Checks run in this order: name, at least one non-empty time, no duplicate times, at
			// least one day. The first failure shows a toast and returns without sending any
			// request.
			case R.id.saveButtonView:
				if (modelNameView.getText().toString().isEmpty()) {
					myToastShort("模式名不能为空！");
					return;
				}

				if (timeList == null || timeList.size() < 1 || !hasAnyTimeValue()) {
					myToastShort("您需要设置至少一段时间段！");
					return;
				}

				// This local string hides the timeList field, so the field is reached through
				// ParentsControlAdd.this.
				String timeList = joinTimeValues(ParentsControlAdd.this.timeList);
				if (hasDuplicateTime) {
					myToastShort("时间重复，请重新设置！");
					return;
				}

				// buildWeekParam never returns null; an empty string means no day is selected.
				String weekParam = buildWeekParam();
				if (weekParam == null || weekParam.length() < 1) {
					myToastShort("您需要选择至少一天！");
					return;
				}

				saveFamilyModel(
						ParentsControlAdd.this.modelCode,
						weekParam,
						modelNameView.getText().toString(),
						timeList,
						ParentsControlAdd.this.accountSettings
								.getDevid());

				break;

			case R.id.fmheaderBar:
				finish();
				break;
			}

		}
	};

	
	/**
	 * Placeholder rows have an empty value, so a list holding only placeholders counts as having
	 * no time.
	 */
	private boolean hasAnyTimeValue() {
		for (ModelTime m : timeList)
			if (!Utils.isEmpty(m.getTimeValue()))
				return true;
		return false;
	}

	/**
	 * Placeholder rows count toward the four-row limit; the picker gets the live list so it can
	 * add a new entry to it.
	 */
	public void showStartTimePicker() {

		if (this.timeList != null && this.timeList.size() < 4) {

			TimePickerDialog2 timePickerDialog = new TimePickerDialog2(this, 0,
					null, this.timeList, null, -100);
			
			timePickerDialog.setTitle("起始时间设置");
			timePickerDialog.show();
			
		} else
			myToastShort("上网时段最多能添加4段！");
	}

	/**
	 * Builds a new list of new ModelTime objects numbered from 1 by position, except that blank
	 * "[添加时段]" placeholders keep their name. After this call the
	 * timeList field points at a different list, so anything that kept the old reference no longer
	 * sees later changes.
	 */
	private void resetTimeList(List<ModelTime> ary1) {

		List<ModelTime> lst = new ArrayList<ModelTime>();

		if (ary1 != null && ary1.size() > 0) {
			int i = 1;
			for (ModelTime t : ary1) {

				ModelTime tm = new ModelTime();
				// For [("[添加时段]", ""), ("x", "t")] the result is [("[添加时段]", ""), ("时段 2", "t")];
				// the counter also advances for placeholder rows.
				tm.setTimeName("[添加时段]".equals(t.getTimeName())
						&& Utils.isEmpty(t.getTimeValue()) ? t.getTimeName() : "时段 " + i);
				tm.setTimeValue(t.getTimeValue());
				lst.add(tm);
				i++;
			}

		}
		if (lst != null)
			timeList = lst;
	}

	/**
	 * Renumbers every entry except blank placeholders by its position before redrawing. Names
	 * therefore always follow the current order.
	 */
	public void refreshTimeList() {
		resetTimeList(timeList);

		// TimeAdapter reads the timeList field on each call, so after the swap it draws the new
		// list.
		timeAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the mode to the save endpoint. On success the callback shows a toast, puts "success"
	 * true on the launching intent, sets RESULT_OK and finishes; on failure it passes the response
	 * to handleError.
	 */
	final void saveFamilyModel(String code, String week, String name,
			String time, String DeviceId) {

		RequestDao requestDao = new RequestDao(this,
				new RequestDao.RequestDaoBack() {

					public void onBack(RespMsg respMsg, int requestCode) {
						if (isDebugMode)
							System.out.printf("onBack:%s", respMsg.toString());

						if (respMsg.isSuccess()) {
							myToastShort("模式保存成功！");
							Intent intent = getIntent();
							intent.putExtra("success", true);
							setResult(RESULT_OK, intent);
							finish();
						} else
							handleError(respMsg);

					}
				});

		// User info is reloaded from the preference store for each request, and the band account
		// comes from its current account item.
		UserInfo userInfo = UserInfoLoader.load(dbHelper);

		List<NameValuePair> params = RequestParams.buildFamilyModelParams(userInfo, userInfo
				.getCurrentBrandAccountItem(dbHelper, userInfo).getBandAccount(),
				code, name, time, DeviceId, week);

		requestDao.requestUrlWithDefaultTimeout(Constants.URL_FAMILYSAVE, params, true,
				false, 0);
	}

	/**
	 * Same flow as saveFamilyModel, but sent to the delete endpoint with a delete success toast.
	 */
	final void deleteFamilyModel(String code, String week, String name,
			String time, String DeviceId) {
		RequestDao requestDao = new RequestDao(this,
				new RequestDao.RequestDaoBack() {

					public void onBack(RespMsg respMsg, int requestCode) {
						if (isDebugMode)
							System.out.printf("onBack:%s", respMsg.toString());

						if (respMsg.isSuccess()) {
							myToastShort("模式删除成功！");
							Intent intent = getIntent();
							intent.putExtra("success", true);
							setResult(RESULT_OK, intent);
							finish();
						} else
							handleError(respMsg);

					}
				});

		UserInfo userInfo = UserInfoLoader.load(dbHelper);

		List<NameValuePair> params = RequestParams.buildFamilyModelParams(userInfo, userInfo
				.getCurrentBrandAccountItem(dbHelper, userInfo).getBandAccount(),
				code, name, time, DeviceId, week);

		requestDao.requestUrlWithDefaultTimeout(Constants.URL_FAMILYDELETE, params, true,
				false, 0);
	}

	/**
	 * Collapses the row first, then edits the list when the animation ends. With four rows and a
	 * last row that is not a placeholder, the row at pos is blanked into a placeholder instead of
	 * removed. Example: four real rows, deleting pos 1 gives "时段 1", "[添加时段]", "时段 3", "时段 4"
	 * after the refresh.
	 */
	private void removeTimeItem(final View view, final int pos) {
		Animation.AnimationListener al = new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {

				ModelTime item;
				if (timeList.size() == 4) {
					item = timeList.get(timeList.size() - 1);
					if (item.getTimeName().equals("[添加时段]")) {
						timeList.remove(pos);
					} else {
						item = timeList.get(pos);
						item.setTimeName("[添加时段]");
						item.setTimeValue("");
					}

				} else
					timeList.remove(pos);

				// If the list becomes empty, one placeholder row is added so the list keeps a row
				// to show.
				if (timeList.size() == 0) {
					item = new ModelTime();
					item.setTimeName("[添加时段]");
					item.setTimeValue("");
					timeList.add(item);
				}
				refreshTimeList();

				// The collapsed view is GONE with a reduced height; marking it makes getView
				// inflate a new row instead of reusing this one.
				ViewHolder holder = (ViewHolder) view.getTag();

				holder.swipeView.scrollTo(0, 0);
				holder.needsRebuild = true;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		};

		animateCollapse(view, al);
	}

	/**
	 * Shrinks the view's height in a straight line over 500 ms, then hides it. With origHeight 120
	 * at interpolatedTime 0.25 the height is 120 - 30 = 90.
	 */
	private void animateCollapse(final View view,
			Animation.AnimationListener al) {
		final int origHeight = view.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = origHeight
							- (int) (origHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework that this animation changes the view's layout
				// bounds.
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(500);
		view.startAnimation(anim);
	}

	/**
	 * Caches the row's child views in its tag so getView can reach them without looking them up
	 * again; a new holder starts with needsRebuild false.
	 */
	private void attachHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.valueView = (TextView) convertView
				.findViewById(R.id.time_value_view);
		holder.nameView = (TextView) convertView
				.findViewById(R.id.time_name_view);
		holder.swipeView = (View) convertView
				.findViewById(R.id.time_swipe_view);
		holder.itemView = (View) convertView
				.findViewById(R.id.time_swipe_front);
		holder.deleteButton = (View) convertView
				.findViewById(R.id.time_swipe_back);
		holder.needsRebuild = false;

		convertView.setTag(holder);

	}

	/**
	 * needsRebuild is set by removeTimeItem after a row collapses, and tells getView to discard
	 * that recycled view.
	 */
	@SuppressWarnings("unused")
	static class ViewHolder {

		public TextView valueView;
		public TextView nameView;
		public View swipeView;
		public View itemView;
		public View deleteButton;
		public boolean needsRebuild;

	}

	/**
	 * Draws timeList rows. getItem returns the position rather than the row object, so callers
	 * take rows from timeList directly.
	 */
	public class TimeAdapter extends BaseAdapter {

		private int itemWidth = 0;

		public int getCount() {
			return timeList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			LayoutInflater layoutInflater = LayoutInflater
					.from(ParentsControlAdd.this);
			
			// The swipe view's width is read from the list for each row and applied to the hidden
			// action area below.
			itemWidth = timeListView.getRightViewWidth();

			if (convertView == null) {

				convertView = layoutInflater.inflate(R.layout.time_list_item,
						parent, false);

				attachHolder(convertView);

			} else {
			 
				ViewHolder holder = (ViewHolder) convertView.getTag();
				
				// A recycled view that was collapsed is replaced by a newly inflated row, so no
				// shrunken or hidden view is shown again.
				if(holder.needsRebuild) {
					convertView = layoutInflater.inflate(R.layout.time_list_item,
							parent, false);

					attachHolder(convertView);
				}
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			final ModelTime item = timeList.get(position);

			holder.nameView.setText(item.getTimeName());
			holder.valueView.setText(item.getTimeValue());

			// The front part fills the whole row; the swipe view next to it gets the width read
			// from the list.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			holder.itemView.setLayoutParams(lp);

			LinearLayout.LayoutParams lpOps = new LinearLayout.LayoutParams(
					itemWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);

			holder.swipeView.setLayoutParams(lpOps);

			holder.deleteButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
				}
			});

			final View rowView = convertView;
			// Tapping the swipe view deletes the row at the position captured when this row was
			// bound.
			holder.swipeView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					removeTimeItem(rowView, position);
				}
			});

			// Tapping the row opens the picker with the item, the list, the adapter and the
			// position, so the dialog can change that row and refresh the list.
			holder.itemView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					TimePickerDialog2 tp = new TimePickerDialog2(
							ParentsControlAdd.this, 0, item, timeList, timeAdapter, position);
					tp.setTitle("起始时段设置");
					tp.show();
				}
			});

			return convertView;
		}
	}
}
