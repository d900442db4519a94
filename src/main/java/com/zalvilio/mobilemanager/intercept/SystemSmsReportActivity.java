/*
 * Lists inbox messages from senders who are not saved contacts, and lets the user tick some of
 * them and report them to a server. loadInboxSms fills smsList, which BatchSmsAdapter shows and
 * ticks. The report button copies the ticked rows into selectedList and calls reloadData, which
 * starts ConfirmHelper's confirm. onSubmit sends selectedList through uploadReport. On a good
 * reply, ReportRequestCallback stores the messages as reported, removes them from the list and
 * clears all ticks. checkChange keeps the select-all label and the allSelected flag in step,
 * whether the adapter or the buttons call it.
 */
package com.zalvilio.mobilemanager.intercept;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.BatchSmsAdapter;
import com.zalvilio.mobilemanager.adapter.BatchSmsAdapter.CheckBoxChangeListener;
import com.zalvilio.mobilemanager.business.ConfirmHelper;
import com.zalvilio.mobilemanager.business.FlowBalanceCallback;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.RequestData;

public class SystemSmsReportActivity extends SuperActivity implements CheckBoxChangeListener, FlowBalanceCallback {

	private ListView listView;

	private Button reportButton;
	private Button clearButton;
	Button selectAllButton;
	LayoutInflater inflater;
	BatchSmsAdapter reportAdapter;
	private ConfirmHelper reportHelper;
	/**
	 * Set by the report button just before confirmation is asked. onSubmit sends whatever this
	 * holds at that moment.
	 */
	List<InterceptSms> selectedList;
	String reportSource;
	/**
	 * Mirrors the last value passed to checkChange and decides what the select-all button does
	 * next.
	 */
	boolean allSelected = false;

	List<InterceptSms> smsList = new ArrayList<InterceptSms>();

	private View.OnClickListener clickListener = new SmsReportClickListener2(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.batch_report);

        // Created once here, with this activity as context and callback. reloadData reuses it for
        // every report.
        reportHelper = new ConfirmHelper(this, this);
		inflater = LayoutInflater.from(this);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The inbox is reread each time the screen becomes visible.
		loadInboxSms();
	}

	/**
	 * 创建UI
	 */
	private void initViews() {
		reportButton = (Button) findViewById(R.id.business_sendafriend);
		listView = (ListView) findViewById(R.id.phone_inputBox_result);
		clearButton = (Button) findViewById(R.id.task_clear);
		selectAllButton = (Button) findViewById(R.id.task_select_all_button);

		reportButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		selectAllButton.setOnClickListener(clickListener);

		reportAdapter = new BatchSmsAdapter(this, smsList);
		// Lets the adapter report tick changes back through checkChange.
		reportAdapter.setmCheckChange(this);

		listView.setAdapter(reportAdapter);

		listView.setOnItemClickListener(new SmsReportItemClickListener(this));

		reportButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this), this,
				R.drawable.f5_chang));

	}

	private void loadInboxSms() {
		smsList.clear();
		List<InterceptSms> smss = new ArrayList<InterceptSms>();

		try {
			ContentResolver contentResolver = getContentResolver();
			String[] projection = new String[] { "_id", "address", "person", "body", "date", "type" };

			// 得到收件箱中的短信
			Cursor cursor = contentResolver.query(Uri.parse("content://sms/inbox"), projection, null, null,
					"date desc");

			// If moveToFirst returns false, the inbox is empty and nothing is added.
			if (cursor.moveToFirst()) {
				do {
					String systemId = cursor.getString(cursor.getColumnIndex("_id"));
					String number = cursor.getString(cursor.getColumnIndex("address"));
					String content = cursor.getString(cursor.getColumnIndex("body"));
					long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));

					// 把+86去掉
					if (number != null && number.length() > 2) {
						// Only numbers at least three characters long are checked. For example,
						// "+8612345" becomes "12345", while shorter or null numbers pass
						// unchanged.
						if (number.substring(0, 3).equals("+86")) {
							number = number.substring(3);
						}
					}

					// 判断内容是否存在
					if (!MethodUtil.judgeStringIsNotNull(content)) {
						continue;
					}

					// 如果已经在联系人中，则不加入举报
					if (isContact(number)) {
						// This costs one contacts lookup per message.
						continue;
					}

					InterceptSms sms = new InterceptSms();
					sms.setSystemId(systemId);
					sms.setContent(content);
					sms.setNumber(number);
					sms.setTime(time);
					// Every row is tagged with reason 6, and the tag stays on the record saved
					// after a successful report.
					sms.setReason(6);
					smss.add(sms);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		smsList.addAll(smss);
		reportAdapter.notifyDataSetChanged();
	}

	final void uploadReport(List<InterceptSms> list, String source) {
		RequestDao reportDao;

		// The callback keeps this exact list, so the rows it later saves and removes are the ones
		// that were sent.
		reportDao = new RequestDao(this, new ReportRequestCallback(this, list));

		// Request parameters are built from the message list and the stored preferences.
		List<NameValuePair> params = RequestData.reportSms(list, null, new PreferenceStore(this));

		reportDao.requestUrl(Constants.URL_REPORT_SMS, params, true, false);
	}

	private boolean isContact(String number) {
		boolean isContact = false;
		// Any row returned by phone_lookup for the number counts as a contact.
		Uri personUri = Uri.parse("content://com.android.contacts/phone_lookup/" + number);
		Cursor cur = getContentResolver().query(personUri, null, null, null, null);
		if (cur.moveToFirst()) {
			isContact = true;
		}
		cur.close();

		return isContact;
	}

	/**
	 * Sends selectedList and reportSource as they are at call time; the report button sets
	 * selectedList to the ticked messages before asking for confirmation.
	 */
	@Override
	public void onSubmit() {
		uploadReport(selectedList, reportSource);
	}

	public void reloadData() {
        // Only starts the confirmation, so selectedList must already hold the ticked messages.
        reportHelper.confirm();

	}

	@Override
	public void checkChange(boolean allSelected) {
		// The label becomes 取消全选 when every row is ticked, and goes back to the select_all string
		// otherwise.
		if (allSelected) {
			selectAllButton.setText("取消全选");
		} else {
			selectAllButton.setText(R.string.select_all);
		}
		this.allSelected = allSelected;

	}

	@Override
	public void clickReport(int position) {
	}

	/**
	 * 举报: 勾选的短信确认后上报; 清除: 取消勾选; 全选
	 */
	static class SmsReportClickListener2 implements View.OnClickListener {
		private final SystemSmsReportActivity activity;

		SmsReportClickListener2(SystemSmsReportActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.business_sendafriend:
				List<InterceptSms> checked = new ArrayList<InterceptSms>();
				// Positions map to rows in the order the adapter returns them, and each must be a
				// valid index into smsList.
				for (Integer position : activity.reportAdapter.getmCheckedPos()) {
					checked.add(activity.smsList.get(position));
				}
				// With nothing ticked, only a toast shows and no confirmation is asked.
				if (checked.isEmpty()) {
					MethodUtil.showToast(activity, "请选择短信");
					break;
				}
				activity.selectedList = checked;
				activity.reloadData();
				break;
			case R.id.task_select_all_button:
				// When all rows are ticked, this unticks them all. Otherwise it calls
				// setCheckHidden(false) on the adapter. Either way, checkChange then flips the
				// flag and the label.
				if (activity.allSelected) {
					activity.reportAdapter.cancelCheckAll();
				} else {
					activity.reportAdapter.setCheckHidden(false);
				}
				activity.checkChange(!activity.allSelected);
				break;
			default:
				// The clear button unticks every row and resets the select-all state.
				activity.reportAdapter.cancelCheckAll();
				activity.checkChange(false);
				break;
			}
		}
	}

	static class SmsReportItemClickListener implements AdapterView.OnItemClickListener {
		private final SystemSmsReportActivity activity;

		SmsReportItemClickListener(SystemSmsReportActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			View checkBox = view.findViewById(R.id.id_img_select);
			// If the row's checkbox is visible, the click ticks it. Otherwise the row's position
			// goes to the adapter's setItemReport.
			if (checkBox.getVisibility() == View.VISIBLE) {
				checkBox.performClick();
			} else {
				activity.reportAdapter.setItemReport(position);
			}
		}
	}

	/**
	 * 上报的回复: 成功后把这些短信存为已举报(原因6), 并从列表中去掉
	 */
	static class ReportRequestCallback implements UICallBackDao {
		private final SystemSmsReportActivity activity;
		private final List<InterceptSms> list;

		ReportRequestCallback(SystemSmsReportActivity activity, List<InterceptSms> list) {
			this.activity = activity;
			this.list = list;
		}

		@Override
		public void callBack(Object data) {
			// A null reply shows a generic error and leaves the list and the ticks as they are.
			if (data == null) {
				ResponseData.showError(activity);
				return;
			}
			JSONObject json = (JSONObject) data;
			// If the status check on the reply fails, the server's error is shown and nothing is
			// saved.
			if (!ResponseData.responseStatus(json)) {
				ResponseData.showResponseError(json, activity);
				return;
			}
			// Each message is flagged before insertAll, so the stored rows carry the reported
			// flag.
			for (InterceptSms sms : list) {
				sms.setIsReported(true);
			}
			DataBase db = new DataBase(activity);
			new InterceptSmsDao(db).insertAll(list);
			db.close();
			MethodUtil.showToast(activity, "举报成功");
			// removeAll drops these same objects from smsList. Ticks are then cleared because
			// removal shifts the positions of the remaining rows. For example, removing row 1 of 3
			// moves the old row 2 to position 1.
			activity.smsList.removeAll(list);
			activity.reportAdapter.cancelCheckAll();
			activity.checkChange(false);
		}
	}
}
