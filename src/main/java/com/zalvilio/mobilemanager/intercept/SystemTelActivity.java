/*
 * Shows the system call log, newest first, as checkable rows labelled incoming, outgoing or
 * missed. The ticked numbers are saved through SystemAddresslistActivity.savePicked to the list
 * that fromPage selects. loadCallLog refills callList, which SystemTelAdapter shares, on every
 * onStart. The buttons and row clicks work the same way as in the contact picker.
 */
package com.zalvilio.mobilemanager.intercept;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.SystemTelAdapter;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemTelActivity extends SuperActivity {

	private ListView listView;

	private Button addButton;
	private Button contactsButton;
	private Button cancelButton;
	private TextView titleText;
	SystemTelAdapter callLogAdapter;
	/**
	 * Stays 1 unless the fromPage extra sets it. Only 2 sends picks to the whitelist.
	 */
	int fromPage = 1;
	List<InterceptTel> callList = new ArrayList<InterceptTel>();

	private View.OnClickListener clickListener = new TelClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_contact);

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		loadCallLog();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key yields 0 here, which savePicked saves to the blacklist, the same as 1.
			fromPage = extras.getInt("fromPage");
		}

	}

	/**
	 * 创建UI
	 */
	private void initViews() {
		addButton = (Button) findViewById(R.id.business_sendafriend);
		titleText = (TextView) findViewById(R.id.business_title);
		listView = (ListView) findViewById(R.id.phone_inputBox_result);
		contactsButton = (Button) findViewById(R.id.add_contact);
		cancelButton = (Button) findViewById(R.id.cancel_contact);

		addButton.setLayoutParams(MethodUtil.getLinearLay_1(60
				* defineApp.getScreen_display().getScale(this), 33
				* defineApp.getScreen_display().getScale(this), this,
				R.drawable.f5_chang));

		titleText.setText("从通话记录添加");

		addButton.setOnClickListener(clickListener);
		contactsButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		callLogAdapter = new SystemTelAdapter(this, callList);

		listView.setAdapter(callLogAdapter);

		listView.setOnItemClickListener(new TelItemClickListener(this));

	}

	public void loadCallLog() {
		List<InterceptTel> configsList = new ArrayList<InterceptTel>();

		ContentResolver cr = getContentResolver();
		// The projection order fixes the column indexes read below: 0 is number, 1 is cached name,
		// 2 is type and 3 is date.
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE }, null, null, "date"
				+ " DESC");

		// If this check fails, nothing is added, and callList ends up empty after the refill
		// below.
		if (MethodUtil.judgeCursorIsNotNull(cursor)) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				InterceptTel log = new InterceptTel();

				log.setNumber(cursor.getString(0));
				log.setName(cursor.getString(1));
				long business = cursor.getLong(3);
				log.setTime(business);
				// The call-type label is stored in the attribution field.
				log.setAttribution(getCallTypeLabel(cursor.getInt(2)));

				configsList.add(log);
			}
		}
		// The cursor may be null here, so it is closed only when present, whether or not rows were
		// read.
		if (cursor != null) {
			cursor.close();
		}
		// Refilling in place keeps the adapter bound to callList.
		callList.clear();
		callList.addAll(configsList);
		callLogAdapter.notifyDataSetChanged();
	}

	private String getCallTypeLabel(int type) {
		// Any type other than incoming, outgoing or missed keeps this default. For example,
		// MISSED_TYPE gives 未接, while an unlisted type gives 来电.
		String typeString = "来电";
		switch (type) {
		case CallLog.Calls.INCOMING_TYPE:
			typeString = "来电";
			break;

		case CallLog.Calls.OUTGOING_TYPE:
			typeString = "去电";
			break;

		case CallLog.Calls.MISSED_TYPE:
			typeString = "未接";
			break;

		default:
			break;
		}
		return typeString;
	}

	/**
	 * 添加: 加入选中的号码; 全选: 选中所有行; 取消: 关闭
	 */
	static class TelClickListener implements View.OnClickListener {
		private final SystemTelActivity activity;

		TelClickListener(SystemTelActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			List<Integer> positions = activity.callLogAdapter.getmCheckedPos();
			switch (v.getId()) {
			case R.id.business_sendafriend:
				// Ticked positions map to callList rows, which must not have been reloaded since
				// they were ticked.
				SystemAddresslistActivity.savePicked(activity, activity.fromPage,
						SystemAddresslistActivity.checked(activity.callList, positions));
				break;
			case R.id.add_contact:
				// Select all sets the positions to 0 to size−1, then redraws.
				positions.clear();
				for (int i = 0; i < activity.callList.size(); i++) {
					positions.add(i);
				}
				activity.callLogAdapter.notifyDataSetChanged();
				break;
			default:
				activity.finish();
				break;
			}
		}
	}

	static class TelItemClickListener implements AdapterView.OnItemClickListener {
		private final SystemTelActivity activity;

		TelItemClickListener(SystemTelActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row click clicks its checkbox, so ticking is handled in one place.
			view.findViewById(R.id.tel_item_checkBox).performClick();
		}
	}
}
