/*
 * Collects a country, a start and end date-time, a remark and three check boxes, then saves them
 * as a Tip and schedules an alarm for the end time. The country comes from the auto-complete list,
 * a typed name or the RoamMain picker (request 1284). resolveCountry matches it into
 * selectedCountry, and queryRoaming asks the server for roaming info, which RoamingResponseHandler
 * stores in roamingInfo. submitTip saves only when roamingInfo belongs to the selected country and
 * its roaming value is 1; otherwise it re-queries, and the handler calls submitTip again once a
 * good reply arrives. An expired token triggers autoLogin, after which invokBusinss repeats the
 * query.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.ILogin;
import com.zalvilio.mobilemanager.business.LoginBusiness;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.Country;
import com.zalvilio.mobilemanager.model.CountryRoam2;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating a roaming reminder. The user picks a country and a start and end time, the
 * server is asked whether that country can be roamed, and on success a Tip is saved and an alarm
 * is scheduled for its end time. invokBusinss is the ILogin entry point.
 */
public class RoamTipCreate extends SuperActivity implements ILogin{

	/**
	 * Built with this activity as its ILogin, so a successful auto-login calls back into
	 * invokBusinss.
	 */
	private LoginBusiness confirmHelper;
	private final String tag = "RoamTipCreate";

	private EditText countryField;
	private EditText remarkField;
	private AlarmManager alarmManager = null;

	/**
	 * Read by CountryItemClickListener to turn a clicked drop-down position into a Country.
	 */
	AutoCompleteAdapter countryAdapter = null;
	/**
	 * Passed to the adapter once; it stays 0 in this class.
	 */
	private int selectionIndex = 0;
	private String account;
	Button startDateButton, startTimeButton, endDateButton,
			endTimeButton;
	private Button pickerButton;
	/**
	 * Keys for showDialog and the cases of onCreateDialog, so the four values must stay distinct.
	 */
	final int startDateDialogId = 0, startTimeDialogId = 1,
			endDateDialogId = 2, endTimeDialogId = 3;

	/**
	 * Incremented by every queryRoaming call.
	 */
	int requestCount = 0;
	/**
	 * Copied from RoamingResponseHandler's submitting flag just before autoLogin, so the query
	 * repeated by invokBusinss resumes a submit only if the lost query was part of one.
	 */
	boolean retrySubmitting = true;

	private CheckBox firstCheckBox, secondCheckBox, thirdCheckBox;
	private RelativeLayout pickerRow;
	/**
	 * Seed the picker dialogs and are updated by the set listeners; submitTip replaces both with
	 * values parsed from the button texts.
	 */
	Calendar startCalendar, endCalendar;
	MyAutoCompleteTextView countryAutoComplete;
	/**
	 * The last matched country; its code is compared with roamingInfo's to decide whether the
	 * cached reply is still valid.
	 */
	Country selectedCountry;
	ArrayList<Country> countries;

	/**
	 * Last successful server reply, written only by RoamingResponseHandler; null until the first
	 * one.
	 */
	CountryRoam2 roamingInfo;
	private TextView headerView, hiddenViewOne, hiddenViewTwo;

	private Button submitButton;

	/**
	 * Read once in onCreate; while null, resolveCountry handles every input like an empty name.
	 */
	private Location location;
	private View.OnClickListener headerClickListener = new HeaderClickListener(this);
	private View.OnClickListener pickerClickListener = new PickerClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_tip_create);

		confirmHelper = new LoginBusiness(this, this);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PreferenceStore ps = new PreferenceStore(this);
		// Falls back to the given default when no account is stored.
		account = ps.getString("account", new String[]{"13800000000"});

		location = UIApplication.getInstance().getLocation();

		initHeaderViews();

		// Views must be found here before bindButtonListeners and initDateTimeButtons use them.
		initFormViews();

		bindButtonListeners();

		initDateTimeButtons();

	}

	private void initHeaderViews() {
		headerView = (TextView) findViewById(R.id.top_title);
		hiddenViewOne = (TextView) findViewById(R.id.append_tv);
		hiddenViewTwo = (TextView) findViewById(R.id.append_tv2);
		headerView.setOnClickListener(headerClickListener);
		hiddenViewOne.setOnClickListener(headerClickListener);
		hiddenViewTwo.setOnClickListener(headerClickListener);
		TextView backButton = (TextView) findViewById(R.id.leftbutton);
		backButton.setText(getString(R.string.main_tip));

		hiddenViewOne.setVisibility(View.GONE);
		hiddenViewTwo.setVisibility(View.GONE);
	}

	private void initFormViews() {

		submitButton = (Button) findViewById(R.id.confirm_btn);

		countryField = (EditText) findViewById(R.id.country_field);
		remarkField = (EditText) findViewById(R.id.country_remark);
		firstCheckBox = (CheckBox) findViewById(R.id.country_checkBox_1);
		secondCheckBox = (CheckBox) findViewById(R.id.country_checkBox_2);
		thirdCheckBox = (CheckBox) findViewById(R.id.country_checkBox_3);
		pickerRow = (RelativeLayout) findViewById(R.id.country_picker_row);
		pickerRow.setOnClickListener(pickerClickListener);
		pickerButton = (Button) findViewById(R.id.country_picker_button);
		pickerButton.setOnClickListener(pickerClickListener);

		countryField.setOnClickListener(pickerClickListener);
		countryField.setOnFocusChangeListener(new CountryFieldFocusListener(
				this));
		startDateButton = (Button) findViewById(R.id.starttime_set_btn);
		startTimeButton = (Button) findViewById(R.id.endtime_set_btn);
		endDateButton = (Button) findViewById(R.id.stoptime_set_btn);
		endTimeButton = (Button) findViewById(R.id.stoptime_set_btn2);

		countries = UIApplication.getInstance().getCountrys();
		// Without the application's country list there is nothing to match against, so the screen
		// closes.
		if(countries == null) {
			Toast.makeText(this, "全局数据故障，请重新登录。。。", Toast.LENGTH_LONG).show();
			finish();
		}
		countryAutoComplete = (MyAutoCompleteTextView) findViewById(R.id.country_autocomplete_tv);

		countryAdapter = new AutoCompleteAdapter(this, countries, selectionIndex);
		countryAutoComplete.setAdapter(countryAdapter);
		countryAutoComplete.setThreshold(0);

		// Gaining focus opens the suggestion list; losing it resolves the typed name.
		countryAutoComplete
				.setOnFocusChangeListener(new AutoCompleteFocusListener(this));

		countryAutoComplete.setOnItemClickListener(new CountryItemClickListener(
				this));
		countryAutoComplete.setDropDownBackgroundResource(R.drawable.tip_item);
		countryAutoComplete.clearListSelection();
	}

	public void bindButtonListeners() {

		submitButton.setOnClickListener(new SubmitClickListener(this));

		startDateButton.setOnClickListener(new StartDateClickListener(this));

		startTimeButton.setOnClickListener(new StartTimeClickListener(this));

		endDateButton.setOnClickListener(new EndDateClickListener(this));

		endTimeButton.setOnClickListener(new EndTimeClickListener(this));

		startDateButton.setOnFocusChangeListener(new StartDateFocusListener(
				this));
		startTimeButton.setOnFocusChangeListener(new StartTimeFocusListener(
				this));
		endDateButton
				.setOnFocusChangeListener(new EndDateFocusListener(this));
		endTimeButton
				.setOnFocusChangeListener(new EndTimeFocusListener(this));

	}

	final void submitTip() {

		// Clearing focus fires AutoCompleteFocusListener with hasFocus false, which runs
		// resolveCountry(false) and may already start a query with the device location.
		if (countryAutoComplete.hasFocus()) {
			Log.i("autoCompleteTextView", "autoCompleteTextView get focus...");
			countryAutoComplete.clearFocus();
		} else {
			Log.i("autoCompleteTextView", "autoCompleteTextView lose focus...");
		}
		// With true, resolveCountry only matches and never queries; -1 means an empty or unknown
		// name or no location, and its message is already shown.
		int result = resolveCountry(true);

		if (result == -1) {
			return;
		}
		// No reply yet: ask again with "0" coordinates and submitting true, so the handler
		// re-enters submitTip when the reply comes.
		if (roamingInfo == null) {
			Toast.makeText(this, "正在重新请求确认中...", Toast.LENGTH_LONG).show();
			queryRoaming(account, selectedCountry.getCountryCode(), "0", "0",
					true);
			return;
		}

		// A reply for an earlier country cannot be used for this tip, so it is requested again the
		// same way.
		if (!roamingInfo.getCountryCode()
				.equals(selectedCountry.getCountryCode())) {

			Toast.makeText(this, "正在重新请求确认中...", Toast.LENGTH_LONG).show();
			queryRoaming(account, selectedCountry.getCountryCode(), "0", "0",
					true);
			return;

		}

		// Only roaming value 1 continues to saving; 0, 2, 3 and any other value show a message and
		// stop.
		switch (roamingInfo.getRoaming()) {

		case 0:
			Toast.makeText(this, "服务器返回参数错误0...", Toast.LENGTH_SHORT).show();
			return;
		case 1:
			break; // can roam
		case 2:
			Toast.makeText(this, "支持漫游但未开通服务", Toast.LENGTH_SHORT).show();
			return;
		case 3:
			Toast.makeText(this, "不支持漫游", Toast.LENGTH_SHORT).show();
			return;
		default:
			Toast.makeText(this, "服务器返回参数错误3...", Toast.LENGTH_SHORT).show();
			return;
		}

		TipDatabaseHelper tbase = new TipDatabaseHelper(this);
		tbase.open();
		Tip tip = new Tip();
		tip.setCountryName(countryAutoComplete.getText().toString());
		tip.setCountryName(selectedCountry.getCountryName());
		tip.setRemark(remarkField.getText().toString());

		// Button texts are joined into the parse pattern's shape; a time button showing "9:5"
		// contributes "9:5:00".
		String tempString = endDateButton.getText().toString() + " "
				+ endTimeButton.getText().toString() + ":" + "00";

		endCalendar = MethodUtil.strToCalendar("yyyy-MM-dd HH:mm:ss", tempString);
		tempString = startDateButton.getText().toString() + " "
				+ startTimeButton.getText().toString() + ":" + "00";
		startCalendar = MethodUtil.strToCalendar("yyyy-MM-dd HH:mm:ss", tempString);

		tip.setStartTime(startCalendar.getTimeInMillis());
		tip.setEndTime(endCalendar.getTimeInMillis());

		// The whole reply is kept as JSON in the tip, and RoamTipDetail parses it back.
		tip.setOther(CountryRoam2.CountryRoamToJson(roamingInfo));

		// Each box adds its own decimal digit: first and third checked give 1 + 100 = 101.
		int status = 0;
		if (firstCheckBox.isChecked()) {
			status += 1;
		}
		if (secondCheckBox.isChecked()) {
			status += 10;
		}
		if (thirdCheckBox.isChecked()) {
			status += 100;
		}
		tip.setStatus(status);

		Log.v("tester: tip.toString()->:", tip.toString());

		// 插入数据
		long id = tbase.insertData(tip);
		Log.v("tag:", "save->insertData->id: " + id);

		tbase.close();
		// The database id must be set before scheduling, because scheduleAlarm uses it as the
		// PendingIntent request code.
		tip.setId(id);
		scheduleAlarm(tip, endCalendar.getTimeInMillis());

		finish();

	}

	/**
	 * The request code is the tip's id, so each tip keeps its own PendingIntent and alarm. The
	 * broadcast names this app's package, as a receiver declared in the manifest gets no implicit
	 * broadcast.
	 */
	private void scheduleAlarm(Tip tip, long eTime) {

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.putExtra("ACTION", "set");
		intent.putExtra("model", tip);
		intent.setAction("com.zalvilio.mobilemanager.roam.ALARMRECEIVER");
		intent.setPackage(getPackageName());

		// Fires 59 s after the end minute begins, e.g. an end time of 9:05:00 triggers at 9:05:59.
		am.set(AlarmManager.RTC_WAKEUP, eTime + 59000L,
				PendingIntent.getBroadcast(this, (int) tip.getId(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/**
	 * 
	 * 初始化两个时间点按钮
	 */
	private void initDateTimeButtons() {

		// The calendars that seed the pickers hold the current moment, while the buttons below
		// show one day later.
		startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(System.currentTimeMillis());

		endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(System.currentTimeMillis());

		Calendar tempCalendar = Calendar.getInstance();
		// Calendar.add rolls the month and year over when the next day crosses them.
		tempCalendar.add(Calendar.DAY_OF_MONTH, 1);

		// MONTH is zero-based, hence + 1; fields are not zero-padded, so hour 9 minute 5 shows as
		// "9:5".
		startDateButton.setText(tempCalendar.get(Calendar.YEAR) + "-"
				+ (tempCalendar.get(Calendar.MONTH) + 1) + "-"
				+ tempCalendar.get(Calendar.DAY_OF_MONTH));

		startTimeButton.setText(tempCalendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ tempCalendar.get(Calendar.MINUTE));

		endDateButton.setText(tempCalendar.get(Calendar.YEAR) + "-"
				+ (tempCalendar.get(Calendar.MONTH) + 1) + "-"
				+ tempCalendar.get(Calendar.DAY_OF_MONTH));

		endTimeButton.setText(tempCalendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ tempCalendar.get(Calendar.MINUTE));

	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {

		// showDialog calls this only the first time for each id and then reuses the dialog, so its
		// initial values come from the calendars at that first call; MONTH stays zero-based as
		// DatePickerDialog expects.
		switch (id) {
		case startDateDialogId:
			return new DatePickerDialog(this, new StartDateSetListener(this),
					startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH),
					startCalendar.get(Calendar.DAY_OF_MONTH));

		case startTimeDialogId:
			return new TimePickerDialog(this, new StartTimeSetListener(this),
					startCalendar.get(Calendar.HOUR_OF_DAY),
					startCalendar.get(Calendar.MINUTE), true);
		case endDateDialogId:
			return new DatePickerDialog(this, new EndDateSetListener(this),
					endCalendar.get(Calendar.YEAR),
					endCalendar.get(Calendar.MONTH),
					endCalendar.get(Calendar.DAY_OF_MONTH));
		case endTimeDialogId:
			return new TimePickerDialog(this, new EndTimeSetListener(this),
					endCalendar.get(Calendar.HOUR_OF_DAY),
					endCalendar.get(Calendar.MINUTE), true);
		}
		// Any id outside the four constants yields no dialog.
		return null;
	}

	// 查找国家
	public int resolveCountry(boolean async_query) {
		// Returns 0 when a country was matched and stored, -1 when async_query is true and the
		// name is empty or unknown or there is no location, and -1011 in every other case,
		// including an unchanged country whose roamingInfo still matches. With async_query false a
		// fresh match also starts queryRoaming with the device coordinates.
		String countryNameText = countryAutoComplete.getText().toString()
				.trim();
		int result = -1011;

		if (countryNameText != null && !countryNameText.equals("")
				&& this.location != null) {
			LogUtil.log("autoCompleteTextView>>countryNameText:" + countryNameText);
			Country country = null;
			// An unchanged name reuses selectedCountry; otherwise the list is searched by exact
			// name and the first match wins.
			if (selectedCountry != null
					&& selectedCountry.getCountryName().equals(countryNameText)) {
				country = selectedCountry;
			} else if (selectedCountry == null
					|| !selectedCountry.getCountryName().equals(
							countryNameText)) {
				if (this.countries == null) {
					
					country = null;
				} else {
					LogUtil.log("全局数据正在匹配中...");
					for (Country c : countries) {
						if (c.getCountryName().equals(countryNameText)) {
							country = c;
							break;
						}
					}
				}

			}

			// 国家没有变，且结果不为空
			if (selectedCountry != null
					&& selectedCountry.getCountryName().equals(countryNameText)
					&& roamingInfo != null
					&& roamingInfo.getCountryCode().equals(
							selectedCountry.getCountryCode())) {

				// Same country with a matching reply: nothing to store or query.
				result = -1011;
			} else {
				if (country != null) {

					LogUtil.log("最终找出来的country:\n" + country.toString());

					// Stored before querying so the reply and submitTip are compared against this
					// country.
					selectedCountry = country;
					// With async_query true the query is left to submitTip, which sends "0"
					// coordinates.
					if (!async_query) {
						queryRoaming(
								this.account,
								country.getCountryCode(),
								this.location.getLongitude() + "",
								this.location.getLatitude() + "",
								async_query);
					}

					result = 0;
				} else {
					if (!async_query) {
						Toast.makeText(this, "请确认输入正确的国家名称...",
								Toast.LENGTH_LONG).show();
						result = -1011;
					} else {
						Toast.makeText(this, "请确认输入正确的国家名称...",
								Toast.LENGTH_LONG).show();
						result = -1;
					}
				}
			}
		} else {
			if (!async_query) {
				Toast.makeText(this, "请选择国家名称...", Toast.LENGTH_LONG).show();
				result = -1011;
			} else {
				Toast.makeText(this, "请输入国家名称...", Toast.LENGTH_LONG).show();
				result = -1;
			}
		}

		return result;
	}

	public void queryRoaming(String account, String country_code,
			String longitude, String latitude, boolean asyn_query) {
		// The handler receives asyn_query as its submitting flag, which decides whether a good
		// reply continues submitTip.
		RequestDao requestDao = new RequestDao(this,
				new RoamingResponseHandler(this, asyn_query));

		List keyValuePairs = new ArrayList();
		keyValuePairs = RequestData.getCountryRoaming(
				new PreferenceStore(this), account, country_code, longitude,
				latitude);

		LogUtil.log("请求的result:" + keyValuePairs.toString());

		requestCount++;

		requestDao.requestUrlAsync(Constants.URL_COUNTRY_ROAMING,
				keyValuePairs, asyn_query, false);
	}

	public void showExitDialog() {

		AlertDialog exitDialog = new AlertDialog.Builder(this).create();

		View root = LayoutInflater.from(this).inflate(
				R.layout.flip_dialog, null);
		((TextView) root
				.findViewById(R.id.exit_dialog_tableTitleTextView)).setText(getString(R.string.exit_dialog_title));
		((TextView) root
				.findViewById(R.id.exit_dialog_tableTextView))
				.setText(getString(R.string.exit_dialog_content));

		Button confirmBtn = (Button) root
				.findViewById(R.id.flip_dialog_confirmBtn);

		confirmBtn.setText("确认");
		confirmBtn.setOnClickListener(new ExitConfirmListener(this, exitDialog));

		Button cancelBtn = (Button) root
				.findViewById(R.id.flip_dialog_cancelBtn);

		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new ExitCancelListener(this, exitDialog));

		// The custom layout is set after show(), because AlertDialog builds its own content when
		// first shown and would replace a view set earlier.
		exitDialog.show();
		Window w = exitDialog.getWindow();
		w.setContentView(root);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of leaving; super is not called for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Result of PickerClickListener's startActivityForResult with the same code.
			case 1284:
				Country country = (Country) intent
						.getSerializableExtra("country");
				if (country != null) {

					LogUtil.log("IS_search_SUCCESSED:->country"
							+ country.toString());

					selectedCountry = country;

					LogUtil.log(selectedCountry.toString());

					countryAutoComplete.setText(selectedCountry
							.getCountryName());
					countryField.setText(selectedCountry.getCountryName());

					// getCurrentFocus may return null once focus is cleared; the exception is
					// caught and printed.
					try {
						countryAutoComplete.clearFocus();
						Log.i("RoamTipCreate", "..lose focus ... hiding...");

						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The name now equals selectedCountry, so it is reused and a query is sent
					// unless the cached reply already matches.
					resolveCountry(false);

				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void invokBusinss() {
		// Called after autoLogin succeeds; selectedCountry is set by then, since the failed query
		// was built from it.
		queryRoaming(account, selectedCountry.getCountryCode(), "0", "0", retrySubmitting);
	}

	public void autoLogin() {
		confirmHelper.autologIn();
	}

	/** 标题栏: 与返回键相同, 先确认再离开 */
	static class HeaderClickListener implements View.OnClickListener {
		private final RoamTipCreate activity;

		HeaderClickListener(RoamTipCreate activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showExitDialog();
		}
	}

	/** 从国家列表选择国家(结果由 onActivityResult 的 1284 接收) */
	static class PickerClickListener implements View.OnClickListener, View.OnFocusChangeListener {
		private final RoamTipCreate activity;

		PickerClickListener(RoamTipCreate activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, RoamMain.class);
			intent.putExtra("isComingFromSearch", true);
			activity.startActivityForResult(intent, 1284);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus behaves like a click and opens the picker.
			if (hasFocus) {
				onClick(v);
			}
		}
	}

	/**
	 * Same behaviour as its parent, opening the picker on click or focus.
	 */
	static class CountryFieldFocusListener extends PickerClickListener {
		CountryFieldFocusListener(RoamTipCreate activity) {
			super(activity);
		}
	}

	/** 输入框获得焦点时列出候选国家, 失去焦点时按输入的国家查询漫游业务 */
	static class AutoCompleteFocusListener implements View.OnFocusChangeListener {
		private final RoamTipCreate activity;

		AutoCompleteFocusListener(RoamTipCreate activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				activity.countryAutoComplete.showDropDown();
			} else {
				// A typed name is matched and, if new, queried with the device location.
				activity.resolveCountry(false);
			}
		}
	}

	/** 选中候选国家 */
	static class CountryItemClickListener implements AdapterView.OnItemClickListener {
		private final RoamTipCreate activity;

		CountryItemClickListener(RoamTipCreate activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the adapter's current list, so the item comes from the adapter.
			Country country = activity.countryAdapter.getItem(position);
			activity.selectedCountry = country;
			activity.countryAutoComplete.setText(country.getCountryName());
			activity.countryAutoComplete.dismissDropDown();
			activity.countryField.setText(country.getCountryName());
			// The name now equals selectedCountry, so this only queries when the cached reply is
			// for another country.
			activity.resolveCountry(false);
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		private final RoamTipCreate activity;

		SubmitClickListener(RoamTipCreate activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same path as the submit button described in submitTip.
			activity.submitTip();
		}
	}

	/** 日期、时间按钮被点击或获得焦点时打开 onCreateDialog 中对应的选择框 */
	static class PickerDialogListener implements View.OnClickListener, View.OnFocusChangeListener {
		private final RoamTipCreate activity;
		private final int dialogId;

		PickerDialogListener(RoamTipCreate activity, int dialogId) {
			this.activity = activity;
			this.dialogId = dialogId;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Opens or re-shows the dialog built by onCreateDialog for this id.
			activity.showDialog(dialogId);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				onClick(v);
			}
		}
	}

	/**
	 * The four subclasses below only fix the dialog id for their button.
	 */
	static class StartDateClickListener extends PickerDialogListener {
		StartDateClickListener(RoamTipCreate activity) {
			super(activity, activity.startDateDialogId);
		}
	}

	static class StartTimeClickListener extends PickerDialogListener {
		StartTimeClickListener(RoamTipCreate activity) {
			super(activity, activity.startTimeDialogId);
		}
	}

	static class EndDateClickListener extends PickerDialogListener {
		EndDateClickListener(RoamTipCreate activity) {
			super(activity, activity.endDateDialogId);
		}
	}

	static class EndTimeClickListener extends PickerDialogListener {
		EndTimeClickListener(RoamTipCreate activity) {
			super(activity, activity.endTimeDialogId);
		}
	}

	/**
	 * Focus subclasses add nothing; PickerDialogListener already handles both click and focus.
	 */
	static class StartDateFocusListener extends StartDateClickListener {
		StartDateFocusListener(RoamTipCreate activity) {
			super(activity);
		}
	}

	static class StartTimeFocusListener extends StartTimeClickListener {
		StartTimeFocusListener(RoamTipCreate activity) {
			super(activity);
		}
	}

	static class EndDateFocusListener extends EndDateClickListener {
		EndDateFocusListener(RoamTipCreate activity) {
			super(activity);
		}
	}

	static class EndTimeFocusListener extends EndTimeClickListener {
		EndTimeFocusListener(RoamTipCreate activity) {
			super(activity);
		}
	}

	/** 选定的日期写回日历与按钮, 格式同 initDateTimeButtons */
	static class DateSetListener implements DatePickerDialog.OnDateSetListener {
		private final Calendar calendar;
		private final Button button;

		DateSetListener(Calendar calendar, Button button) {
			this.calendar = calendar;
			this.button = button;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Keeps the hour and minute already in the calendar; month arrives zero-based, so the
			// button shows month + 1.
			calendar.set(year, month, day);
			button.setText(year + "-" + (month + 1) + "-" + day);
		}
	}

	static class StartDateSetListener extends DateSetListener {
		StartDateSetListener(RoamTipCreate activity) {
			// Captures the calendar object existing when the dialog is first created.
			super(activity.startCalendar, activity.startDateButton);
		}
	}

	static class EndDateSetListener extends DateSetListener {
		EndDateSetListener(RoamTipCreate activity) {
			super(activity.endCalendar, activity.endDateButton);
		}
	}

	/** 选定的时间(24小时制)写回日历与按钮 */
	static class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
		private final Calendar calendar;
		private final Button button;

		TimeSetListener(Calendar calendar, Button button) {
			this.calendar = calendar;
			this.button = button;
		}

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			// Unpadded like initDateTimeButtons, e.g. 9 and 5 give "9:5".
			button.setText(hour + ":" + minute);
		}
	}

	static class StartTimeSetListener extends TimeSetListener {
		StartTimeSetListener(RoamTipCreate activity) {
			super(activity.startCalendar, activity.startTimeButton);
		}
	}

	static class EndTimeSetListener extends TimeSetListener {
		EndTimeSetListener(RoamTipCreate activity) {
			super(activity.endCalendar, activity.endTimeButton);
		}
	}

	/**
	 * 国家漫游业务的回复. 提交时发出的查询(asyn_query)得到回复后继续提交; 登录失效时先自动登录,
	 * 登录后由 invokBusinss 重新查询.
	 */
	static class RoamingResponseHandler implements UICallBackDao {
		private final RoamTipCreate activity;
		private final boolean submitting;

		RoamingResponseHandler(RoamTipCreate activity, boolean submitting) {
			this.activity = activity;
			this.submitting = submitting;
		}

		@Override
		public void callBack(Object response) {
			// No response means the request failed; an error is shown and roamingInfo stays
			// unchanged.
			if (response == null) {
				ResponseData.showError(activity);
				return;
			}
			try {
				JSONObject json = new JSONObject(response.toString());
				// Expired token: the flag is saved first, because invokBusinss reads
				// retrySubmitting after login.
				if (!ResponseData.isTokenAlive(json)) {
					activity.retrySubmitting = submitting;
					activity.autoLogin();
					return;
				}
				if (!ResponseData.responseStatus(json)) {
					ResponseData.showResponseError(json, activity);
					return;
				}
				// submitTip runs only for a submit query with a parsed reply, which avoids looping
				// on an unparsable reply.
				activity.roamingInfo = CountryRoam2.JsonToCountryRoam(response.toString());
				if (submitting && activity.roamingInfo != null) {
					activity.submitTip();
				}
			} catch (JSONException e) {
				// Malformed JSON is logged and leaves the screen as it was.
				LogUtil.logError("RoamTipCreate", e);
			}
		}
	}

	static class ExitConfirmListener implements View.OnClickListener {
		private final RoamTipCreate activity;
		private final AlertDialog dialog;

		ExitConfirmListener(RoamTipCreate activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Dismiss before finishing so the dialog is not left attached to a closing activity.
			dialog.dismiss();
			activity.finish();
		}
	}

	static class ExitCancelListener implements View.OnClickListener {
		private final AlertDialog dialog;

		ExitCancelListener(RoamTipCreate activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Closes the dialog and stays on the form.
			dialog.dismiss();
		}
	}
}
