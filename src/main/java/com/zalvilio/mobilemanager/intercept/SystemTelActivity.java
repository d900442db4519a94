package com.zalvilio.mobilemanager.intercept;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.CallLogAdapter;
import com.zalvilio.mobilemanager.model.ContactInfo2;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the call log newest first, each entry labelled by call type.
 */
public class SystemTelActivity extends SuperActivity {

	private ListView listView;

	private Button addButton;
	private Button contactsButton;
	private Button cancelButton;
	private TextView titleText;
	CallLogAdapter callLogAdapter;
	int fromPage = 1;
	List<ContactInfo2> callList = new ArrayList<ContactInfo2>();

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

		callLogAdapter = new CallLogAdapter(this, callList);

		listView.setAdapter(callLogAdapter);

		listView.setOnItemClickListener(new TelItemClickListener(this));

	}

	public void loadCallLog() {
		List<ContactInfo2> configsList = new ArrayList<ContactInfo2>();

		ContentResolver cr = getContentResolver();
		// Column order here is NUMBER, CACHED_NAME, TYPE, DATE; the fixed indexes 0 to 3 below
		// depend on it.
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE }, null, null, "date"
				+ " DESC");

		// When there are no rows, callList is still cleared, so the screen shows an empty list.
		if (MethodUtil.judgeCursorIsNotNull(cursor)) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				ContactInfo2 log = new ContactInfo2();

				log.setNumber(cursor.getString(0));
				log.setName(cursor.getString(1));
				long business = cursor.getLong(3);
				log.setTime(business);
				log.setAttribution(getCallTypeLabel(cursor.getInt(2)));

				configsList.add(log);
			}
		}
		callList.clear();
		callList.addAll(configsList);
		callLogAdapter.notifyDataSetChanged();
	}

	/**
	 * Any type other than incoming, outgoing or missed falls back to the "来电" label.
	 */
	private String getCallTypeLabel(int type) {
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

}
