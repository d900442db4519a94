/*
 * Lists up to 500 recent inbox text messages and offers two actions: sending a fixed unsubscribe
 * message through the system SMS composer, or forwarding checked messages to a fixed number and
 * recording them as reports. onCreate builds the adapter, registers a receiver for the two
 * send-result actions and calls initViews, which ends in updateLayout; that layout switch starts
 * LoadSmsTask whenever the list tab shows with an empty smsList. The flags showSpHint and
 * showEmptyTip hold the current tab and mode, and they change only through showMode, which the
 * click listener calls. Reports are inserted through InterceptSmsDao with reason 6 and then
 * deleted from the system store by _id, and every composer result is saved with reason 7.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.BatchSmsAdapter;
import com.zalvilio.mobilemanager.adapter.BatchSmsAdapter.CheckBoxChangeListener;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.view.NoDataView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmsManagerActivity extends SuperActivity {
	private String logTag = "SmsManagerActivity";
	Context context = null;
	/**
	 * Request code for the composer that sendCancelSms opens; onActivityResult compares against
	 * it.
	 */
	private int requestCode = 50000;

	// views
	TextView tvTitle = null;
	private TextView tvStatus = null;
	TextView tvPrimaryAction = null;
	TextView tvSecondaryAction = null;
	private TextView tvThirdAction = null;
	LinearLayout layoutList = null;
	private ScrollView scrollContent = null;
	Button btnSend = null;
	private ListView listSms = null;
	private LinearLayout layoutActions = null;
	ImageView ivIcon = null;

	Button btnLeft = null;
	Button btnRight = null;

	RelativeLayout layoutLeftTab = null;
	RelativeLayout layoutRightTab = null;

	private NoDataView noDataView = null;

	// flags
	boolean showEmptyTip = true;
	/**
	 * showSpHint goes to updateLayout as its first argument (true shows the message list tab) and
	 * showEmptyTip as its second (true is unsubscribe mode, false is forward-report mode); both
	 * start true.
	 */
	boolean showSpHint = true;

	// list-data
	List<InterceptSms> smsList = new ArrayList<InterceptSms>();
	/**
	 * Built in onCreate over smsList; the adapter's checked positions are used as indexes into
	 * smsList by checkedSms.
	 */
	BatchSmsAdapter smsAdapter = null;

	// send prefs
	private String spCancelPrefsFile = "spCancelFile";

	// others
	String actionSmsSend = "com.zalvilio.mobilemanager.intercept.smssend";
	/**
	 * Actions the result receiver listens for; SendSmsTask builds its PendingIntent from the same
	 * two strings.
	 */
	String actionSmsDeliver = "com.zalvilio.mobilemanager.intercept.smsdeliver";
	private SmsSendResultReceiver resultReceiver = null;
	SmsManager smsManager = null;
	/**
	 * When true, LoadSmsTask skips the contacts lookup and uses the raw number as the display
	 * name.
	 */
	private boolean isMiDevice = false;

	// Listeners
	private View.OnClickListener clickListener = new SmsManagerClickListener(this);
	/**
	 * Created by field initializers before onCreate runs; each listener keeps a reference to this
	 * activity and calls back into its fields and methods.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new SmsManagerItemClickListener(this);
	private CheckBoxChangeListener adapterListener = new SmsManagerAdapterListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intercept_managers);
		context = this;
		// The adapter has to exist before initViews, because initViews attaches it to the list and
		// updateLayout may start a load that fills it.
		smsAdapter = new BatchSmsAdapter(context, smsList);
		smsAdapter.setmCheckChange(adapterListener);
		// Runs before initViews because the load that initViews may start reads isMiDevice.
		checkMiDevice();
		initViews();

		// init receiver
		resultReceiver = new SmsSendResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(actionSmsSend);
		filter.addAction(actionSmsDeliver);
		// 应用自己的广播: Android 13 起须注明不导出
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(resultReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate so it is not left registered after the
		// activity is gone.
		if (null != resultReceiver) {
			unregisterReceiver(resultReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Looks up the views, fills the empty-state view, hides the secondary and third actions and
	 * routes all clicks to the one shared listener. It then applies the starting layout from the
	 * two flags, which with their defaults is the list tab in unsubscribe mode.
	 */
	private void initViews() {
		layoutList = (LinearLayout) findViewById(R.id.layout_loading);
		tvTitle = (TextView) findViewById(R.id.tv_header_title);
		tvStatus = (TextView) findViewById(R.id.tv_header_status);
		tvPrimaryAction = (TextView) findViewById(R.id.tv_action_primary);
		tvSecondaryAction = (TextView) findViewById(R.id.tv_action_secondary);
		tvThirdAction = (TextView) findViewById(R.id.tv_action_third);
		scrollContent = (ScrollView) findViewById(R.id.scroll_intercept_guide);
		btnSend = (Button) findViewById(R.id.btn_send);
		listSms = (ListView) findViewById(R.id.list_intercept_managers);

		layoutActions = (LinearLayout) findViewById(R.id.layout_action);
		ivIcon = (ImageView) findViewById(R.id.iv_status_icon);

		btnLeft = (Button) findViewById(R.id.btn_manager_left);
		btnRight = (Button) findViewById(R.id.btn_manager_right);

		layoutLeftTab = (RelativeLayout) findViewById(R.id.btn_tab_left);
		layoutRightTab = (RelativeLayout) findViewById(R.id.btn_tab_right);

		noDataView = (NoDataView) findViewById(R.id.view_nodata);
		noDataView.setImage(R.drawable.ic_nomessage);
		noDataView.setTitle("暂无短信");
		noDataView.setMessage("您的信箱暂时没有短信哦!");
		noDataView.setButtonVisible(false);

		tvThirdAction.setVisibility(View.GONE);
		tvSecondaryAction.setVisibility(View.GONE);

		tvPrimaryAction.setOnClickListener(clickListener);
		tvSecondaryAction.setOnClickListener(clickListener);
		tvTitle.setOnClickListener(clickListener);
		tvThirdAction.setOnClickListener(clickListener);
		btnSend.setOnClickListener(clickListener);

		btnLeft.setOnClickListener(clickListener);
		btnRight.setOnClickListener(clickListener);

		layoutLeftTab.setOnClickListener(clickListener);
		layoutRightTab.setOnClickListener(clickListener);

		listSms.setAdapter(smsAdapter);
		listSms.setOnItemClickListener(itemClickListener);
		ivIcon.setOnClickListener(clickListener);

		updateLayout(showSpHint, showEmptyTip);
	}

	/**
	 * The first argument picks the tab. True shows the action bar and the message list, loading
	 * the inbox if smsList is empty. False shows the guide scroll view with only the history
	 * action. The second argument matters only on the list tab: true shows a single unsubscribe
	 * action, false shows send, save report and select all. Example: (true, false) sets the
	 * primary text to send, the secondary to save report, and makes the third visible.
	 */
	private void updateLayout(boolean hasSms, boolean spMode) {
		if (hasSms) {
			// Loads only when the list is empty, so switching back to this tab keeps the messages
			// already loaded; once every message has been reported and removed, the next switch
			// reloads.
			if (smsList.size() <= 0) {
				noDataView.setVisibility(View.GONE);
				loadInboxSms();
			}
			layoutActions.setVisibility(View.VISIBLE);
			scrollContent.setVisibility(View.GONE);

			layoutLeftTab.setBackgroundResource(R.drawable.ripple_item_bg_black);
			layoutRightTab.setBackgroundDrawable(null);

			tvStatus.setText(R.string.msg_sub);

			if (spMode) {
				tvPrimaryAction.setVisibility(View.VISIBLE);
				tvPrimaryAction.setText(R.string.action_send_sp_cancel);
				tvSecondaryAction.setVisibility(View.GONE);
				tvThirdAction.setVisibility(View.GONE);
			} else {
				tvPrimaryAction.setVisibility(View.VISIBLE);
				tvPrimaryAction.setText(R.string.action_send);
				tvSecondaryAction.setVisibility(View.VISIBLE);
				tvSecondaryAction.setText(R.string.action_save_report);
				tvThirdAction.setVisibility(View.VISIBLE);
			}

		} else {
			tvStatus.setText(R.string.title_sms_report);
			layoutActions.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);

			scrollContent.setVisibility(View.VISIBLE);
			// Scrolls the guide content to its bottom each time this tab opens.
			scrollContent.fullScroll(View.FOCUS_DOWN);

			layoutRightTab.setBackgroundResource(R.drawable.ripple_item_bg_black);
			layoutLeftTab.setBackgroundDrawable(null);

			tvPrimaryAction.setVisibility(View.GONE);
			tvThirdAction.setVisibility(View.GONE);
			tvSecondaryAction.setVisibility(View.VISIBLE);
			tvSecondaryAction.setText(R.string.action_report_history);
		}
	}

	/**
	 * load sms
	 */
	private void loadInboxSms() {
		// Clearing first keeps the task's results from being appended after old entries.
		smsList.clear();
		new LoadSmsTask(context).execute();
	}

	/**
	 * Returns the display name of the first contact matching address. It returns null when nothing
	 * matches, the cursor is null or the provider throws IllegalStateException; callers then fall
	 * back to the number.
	 */
	private String getContactName(String address) {
		try {
			Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(address));
			Cursor cursor = getContentResolver().query(lookupUri, null, null, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("display_name"));
				cursor.close();
				return name;
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}

	// send sms-related start
	final void initSmsManager() {
		smsManager = SmsManager.getDefault();
	}

	/**
	 * Opens the system composer prefilled with a fixed recipient and body rather than sending
	 * directly, so the user confirms the send. The outcome comes back in onActivityResult under
	 * requestCode. Nothing opens when the SIM is not ready.
	 */
	final void sendCancelSms() {
		if (!isSimReady()) {
			myToastShort("请确认手机有插SIM卡或者卡插紧");
			return;
		}
		Uri uri = Uri.parse("smsto:106596600");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", "00000");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Sends number*content split by divideMessage, each part going to the fixed number with the
	 * same PendingIntent, then records the message through reportSms. Example: number 123 and
	 * content hi produce the text 123*hi.
	 */
	private void sendSms(PendingIntent pendingIntent, InterceptSms sms) {
		if (isSimReady()) {
			if (null == smsManager) {
				initSmsManager();
			}
			String message = String.format("%s*%s", sms.getNumber(), sms.getContent());
			List<String> texts = smsManager.divideMessage(message);
			for (int j = 0; j < texts.size(); j++) {
				smsManager.sendTextMessage("10000999", null, texts.get(j), pendingIntent, null);
			}
			reportSms(sms);
		} else {
			myToastShort("请确认手机有插SIM卡或者卡没插好");
		}

	}

	final boolean isSimReady() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Method method;
		try {
			// The reflective calls for slots 0 and 1 run only where getSimStateGemini exists;
			// otherwise the lookup throws and a catch below prints the exception and execution
			// continues.
			method = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });

			method.invoke(tm, Integer.valueOf(0));
			method.invoke(tm, Integer.valueOf(1));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The returned value depends only on getSimState reporting SIM_STATE_READY.
		return TelephonyManager.SIM_STATE_READY == tm.getSimState();

	}

	/**
	 * Marks the message reported with reason 6 and inserts it. Only when insert does not return -1
	 * does it delete the matching system message by _id (if a system id is set) and return true,
	 * so a failed insert leaves the inbox message in place.
	 */
	private boolean reportSms(InterceptSms report) {
		boolean ret = false;
		DataBase databaseHelper = new DataBase(context);
		InterceptSmsDao reportDao = new InterceptSmsDao(databaseHelper);
		report.setIsReported(true);
		report.setReason(6);
		long lRet = reportDao.insert(report);
		if (-1 != lRet) {
			if (MethodUtil.judgeStringIsNotNull(report.getSystemId())) {
				Uri uri = Uri.parse("content://sms/");
				getContentResolver().delete(uri, "_id=?", new String[] { report.getSystemId() });
			}
			ret = true;
		}
		return ret;
	}

	// send sms-rrlated stop

	// insert database
	private void saveInterceptRecord(String name, String number, String content) {
		// Builds a record stamped with the current time and reason 7, the reason that
		// SmsSpHistoryActivity queries.
		InterceptSms p = new InterceptSms();
		p.setName(name);
		p.setNumber(number);
		p.setContent(content);
		p.setTime(Calendar.getInstance().getTimeInMillis());
		p.setReason(7);
		DataBase databaseHelper = new DataBase(context);
		InterceptSmsDao reportDao = new InterceptSmsDao(databaseHelper);
		reportDao.insert(p);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every path saves the same fixed unsubscribe record, whatever the request or result code;
		// only a matching request with RESULT_OK also shows a toast and logs the returned data.
		if (this.requestCode == requestCode) {
			if (resultCode == RESULT_OK) {
				myToastLong("sp退订短信发送成功" + String.valueOf(data));
				Log.i(logTag, String.valueOf(data));
				saveInterceptRecord("10000", "10000", "00000");
			} else {
				saveInterceptRecord("10000", "10000", "00000");
			}
		} else {
			saveInterceptRecord("10000", "10000", "00000");
		}

	}

	private void checkMiDevice() {
		isMiDevice = false;
		Log.i("---->", "---->" + Build.MODEL + "===" + Build.BRAND);
		// Case-sensitive substring test, so a model string containing MI anywhere, not only at the
		// start, sets the flag.
		if (-1 != Build.MODEL.indexOf("MI")) {
			isMiDevice = true;
		}
	}

	// inner classes
	private class LoadSmsTask extends AsyncTask {
		/**
		 * LoadSmsTask reads the inbox on a background thread into its own smsResults list; smsList
		 * and the views are touched only in onPostExecute, on the UI thread.
		 */
		private ProgressDialog progressDialog = null;
		private Context context = null;
		private List<InterceptSms> smsResults = new ArrayList<InterceptSms>();

		public LoadSmsTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// get content resolver
				ContentResolver contentResolver = getContentResolver();
				String[] fieldArray = new String[] { "_id", "address",
						"person", "body", "date", "type" };
				// The sort string carries a limit clause, so at most the 500 newest inbox messages
				// are read.
				String order = "date desc limit 500 offset 0";
				Cursor result = contentResolver.query(Uri.parse("content://sms/inbox"), fieldArray,
						null, null, order);

				// A null cursor makes this call throw; the catch below ends the load with whatever
				// smsResults holds.
				if (result.moveToFirst()) {
					do {
						String id = result.getString(result.getColumnIndex("_id"));
						String fromNumber = result.getString(result.getColumnIndex("address"));
						String body = result.getString(result.getColumnIndex("body"));
						// A date that does not parse as a long throws and ends the whole loop in
						// the catch, keeping only the messages added before it.
						long time = Long.parseLong(result.getString(result.getColumnIndex("date")));

						if (null != fromNumber) {
							// Strips a leading +86 only from numbers of at least 3 characters; for
							// example, +86123 becomes 123, while a number shorter than 3
							// characters is left as it is.
							if (fromNumber.length() > 2) {
								if (fromNumber.substring(0, 3).equals("+86")) {
									fromNumber = fromNumber.substring(3);
								}
							}
						}

						// Messages with an empty body are skipped; continue inside a do-while
						// still evaluates moveToNext, so the loop advances.
						if (!MethodUtil.judgeStringIsNotNull(body)) {
							continue;
						}

						String fromName;
						if (!isMiDevice) {
							// One contacts query per message.
							String name = getContactName(fromNumber);
							fromName = name == null ? fromNumber : name;
						} else {
							fromName = fromNumber;
						}

						InterceptSms p = new InterceptSms();
						p.setSystemId(id);
						p.setContent(body);
						p.setName(fromName);
						p.setNumber(fromNumber);
						p.setTime(time);
						// Reason 6 marks the entry as a report candidate, the same value reportSms
						// and SendSmsTask store.
						p.setReason(6);

						smsResults.add(p);

					} while (result.moveToNext());
				}
				if (null != result) {
					result.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在获取短信,请稍等...");
			progressDialog.setTitle("提示");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismisses the dialog, then appends the results and refreshes the adapter; with no
			// results it hides the list and the action bar and shows the empty view.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (null != smsResults && smsResults.size() > 0) {
				layoutList.setVisibility(View.VISIBLE);
				smsList.addAll(smsResults);
				noDataView.setVisibility(View.GONE);
				smsAdapter.notifyDataSetChanged();
			} else {
				layoutList.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				layoutActions.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

	}

	class SendSmsTask extends AsyncTask {
		/**
		 * SendSmsTask forwards each record in the background and then inserts all of them in one
		 * call. Deleting them from the inbox and removing them from smsList wait for
		 * onPostExecute, which runs on the UI thread.
		 */
		private String sendAction = "com.zalvilio.mobilemanager.intercept.smssend";
		private String deliverAction = "com.zalvilio.mobilemanager.intercept.smsdeliver";
		private ProgressDialog progressDialog = null;
		private Context context = null;
		private List<InterceptSms> records = null;
		private SmsManager smsManager = null;

		public SendSmsTask(Context context, SmsManager smsManager, List<InterceptSms> records) {
			this.context = context;
			this.records = records;
			this.smsManager = smsManager;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// No manager or no records means nothing is sent, and nothing is inserted either.
			if (null == smsManager) {
				return null;
			}
			if (null == records || records.size() <= 0) {
				return null;
			}

			Intent sendIntent = new Intent(sendAction);
			// setAction replaces the action passed to the constructor, so the broadcast carries
			// deliverAction, which the receiver also listens for.
			sendIntent.setAction(deliverAction);
			// One immutable PendingIntent, request code 1001, is reused for every part of every
			// record.
			PendingIntent sendPendingIntent = PendingIntent.getBroadcast(context, 1001,
					sendIntent, PendingIntent.FLAG_IMMUTABLE);

			int recordSize = records.size();
			for (int i = 0; i < recordSize; i++) {
				InterceptSms sms = records.get(i);
				// Same number*content format as sendSms, split into parts that each go to the
				// fixed number.
				String message = String.format("%s*%s", sms.getNumber(), sms.getContent());
				List<String> texts = smsManager.divideMessage(message);
				int textSize = texts.size();
				for (int j = 0; j < textSize; j++) {
					smsManager.sendTextMessage("10000999", null, texts.get(j), sendPendingIntent,
							null);
				}

				// Marking each record reported is what lets onPostExecute drop it from smsList;
				// the records come from checkedSms, which takes its elements from smsList.
				sms.setIsReported(true);
				sms.setReason(6);
				// Pauses 300 ms between records, so sending n records takes at least 300·n ms on
				// the background thread.
				SystemClock.sleep(300);
			}
			// Uses the outer activity's context field rather than the task's own.
			DataBase databaseHelper = new DataBase(SmsManagerActivity.this.context);
			InterceptSmsDao smsDao = new InterceptSmsDao(databaseHelper);
			smsDao.insertAll(records);

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在发送短信,请稍等...");
			progressDialog.setTitle("请稍等...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Deletes each sent record's system message by _id; records without a system id are
			// left alone.
			for (int i = 0; i < records.size(); i++) {
				InterceptSms smsInfo = records.get(i);
				String systemId = smsInfo.getSystemId();
				if (MethodUtil.judgeStringIsNotNull(systemId)) {
					Uri uri = Uri.parse("content://sms/");
					getContentResolver().delete(uri, "_id=?", new String[] { systemId });
				}
			}

			// Walks backwards so that removing an index does not shift entries that have not been
			// checked yet.
			for (int j = smsList.size() - 1; j >= 0; j--) {
				if (smsList.get(j).getIsReported()) {
					smsList.remove(j);
				}
			}
			// Clears the checks because the stored positions no longer match the shortened list.
			smsAdapter.cancelCheckAll();
			smsAdapter.notifyDataSetChanged();
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}

	}

	private class SmsSendResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only RESULT_OK produces feedback; any other result code, such as a failed send, is
			// ignored. Broadcasts for both the send and the deliver action arrive here.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				myToastShort("短信发送成功");
				break;
			}
		}

	}

	/**
	 * 勾选的短信
	 */
	final List<InterceptSms> checkedSms() {
		// Maps the adapter's checked positions to smsList entries in the order getmCheckedPos
		// yields them; each position must still be a valid index into smsList.
		List<InterceptSms> checked = new ArrayList<InterceptSms>();
		for (Integer position : smsAdapter.getmCheckedPos()) {
			checked.add(smsList.get(position));
		}
		return checked;
	}

	/**
	 * 切换页签或模式后刷新界面; 转发模式显示勾选框
	 */
	final void showMode(boolean hasSms, boolean spMode) {
		// Stores hasSms in showSpHint and spMode in showEmptyTip so later clicks reuse them, and
		// hides the check boxes in unsubscribe mode.
		showSpHint = hasSms;
		showEmptyTip = spMode;
		smsAdapter.setCheckHidden(spMode);
		updateLayout(hasSms, spMode);
	}

	/**
	 * 返回; 左右页签; 退订/转发/保存/全选; 举报记录
	 */
	static class SmsManagerClickListener implements View.OnClickListener {
		private final SmsManagerActivity activity;

		SmsManagerClickListener(SmsManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_header_title:
				activity.finish();
				break;
			case R.id.btn_tab_left:
			case R.id.btn_manager_left:
				// Switches tab but keeps the current mode.
				activity.showMode(true, activity.showEmptyTip);
				break;
			case R.id.btn_tab_right:
			case R.id.btn_manager_right:
				activity.showMode(false, activity.showEmptyTip);
				break;
			case R.id.btn_send:
			case R.id.iv_status_icon:
				// 在退订与转发举报之间切换
				activity.showMode(true, !activity.showEmptyTip);
				break;
			case R.id.tv_action_primary:
				// In unsubscribe mode this opens the composer; otherwise it forwards the checked
				// messages, but only once something is checked and the SIM is ready.
				if (activity.showEmptyTip) {
					activity.sendCancelSms();
				} else if (activity.checkedSms().isEmpty()) {
					activity.myToastShort("请选择短信");
				} else if (!activity.isSimReady()) {
					activity.myToastShort("请确认手机有插SIM卡或者卡插紧");
				} else {
					activity.initSmsManager();
					// SendSmsTask is a non-static inner class, so it is created through the
					// activity instance.
					activity.new SendSmsTask(activity, activity.smsManager, activity.checkedSms()).execute();
				}
				break;
			case R.id.tv_action_secondary:
				// On the guide tab this opens the report history. On the list tab it saves the
				// checked messages as reports without sending anything.
				if (!activity.showSpHint) {
					activity.startActivity(new Intent(activity, SmsReportHistoryActivity.class));
				} else {
					List<InterceptSms> checked = activity.checkedSms();
					for (InterceptSms sms : checked) {
						activity.reportSms(sms);
					}
					activity.smsList.removeAll(checked);
					activity.smsAdapter.cancelCheckAll();
					// The count shown is the number of checked messages.
					activity.myToastShort("已保存 " + checked.size() + " 条举报");
				}
				break;
			case R.id.tv_action_third:
				// All rows checked means the tap unchecks everything; any other count checks all.
				// The listener call updates the button label to match.
				if (activity.smsAdapter.getmCheckedPos().size() == activity.smsList.size()) {
					activity.smsAdapter.cancelCheckAll();
					activity.adapterListener.checkChange(false);
				} else {
					activity.smsAdapter.checkAll();
					activity.adapterListener.checkChange(true);
				}
				break;
			default:
				break;
			}
		}
	}

	static class SmsManagerItemClickListener implements AdapterView.OnItemClickListener {
		private final SmsManagerActivity activity;

		SmsManagerItemClickListener(SmsManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			View checkBox = view.findViewById(R.id.id_img_select);
			// While the row's check box is visible, a row tap toggles it; otherwise the adapter
			// handles the tap through setItemReport.
			if (checkBox.getVisibility() == View.VISIBLE) {
				checkBox.performClick();
			} else {
				activity.smsAdapter.setItemReport(position);
			}
		}
	}

	/**
	 * 全选状态变化时更新"全选"的文字
	 */
	static class SmsManagerAdapterListener implements CheckBoxChangeListener {
		private final SmsManagerActivity activity;

		SmsManagerAdapterListener(SmsManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void checkChange(boolean value) {
			// The label offers the opposite action to the current selection state.
			activity.tvThirdAction.setText(value ? "取消全选" : "全选");
		}

		@Override
		public void clickReport(int position) {
		}
	}
}
