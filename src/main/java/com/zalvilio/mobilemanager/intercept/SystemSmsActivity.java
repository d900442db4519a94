package com.zalvilio.mobilemanager.intercept;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.SystemSmsAdapter;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SystemSmsActivity extends SuperActivity {

	private ListView listView;

	private Button addButton;
	private Button contactsButton;
	private Button cancelButton;
	private TextView titleText;
	SystemSmsAdapter smsAdapter;
	int fromPage = 1;
	List<InterceptSms> smsList = new ArrayList<InterceptSms>();

	private View.OnClickListener clickListener = new SmsClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_contact);

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Any failure while reading the providers is printed and swallowed, so the screen still
		// opens. fromPage is read afterwards either way.
		try {
			loadSms();
		} catch (Exception e) {
			e.printStackTrace();
		}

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

		titleText.setText("从短信记录添加");

		addButton.setOnClickListener(clickListener);
		contactsButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		smsAdapter = new SystemSmsAdapter(this, smsList);

		listView.setAdapter(smsAdapter);

		listView.setOnItemClickListener(new SmsItemClickListener(this));

	}

	public void loadSms() throws Exception {
		smsList.clear();
		List<InterceptSms> smss = new ArrayList<InterceptSms>();

		ContentResolver cr = getContentResolver();
		// The projection text turns this into a read of conversation threads, newest first. That
		// is why the loop reads thread columns such as date, _id, snippet_cs and snippet.
		Cursor cursor = cr.query(Uri.parse("content://sms/"), new String[] { "* from threads order by date desc--" },
				null, null, null);

		while (cursor.moveToNext()) {
			InterceptSms sms = new InterceptSms();
			long time = cursor.getLong(cursor.getColumnIndex("date"));
			// The variable snippet_cs holds the row's _id, which lookupAddress then uses as the
			// thread_id.
			String snippet_cs = cursor.getString(cursor.getColumnIndex("_id"));
			String body = "";
			long type = cursor.getLong(cursor.getColumnIndex("snippet_cs"));
			// When the snippet_cs column equals 106, the snippet's characters are turned back into
			// bytes as ISO8859_1 and decoded as UTF-8. Any other value keeps the snippet as
			// stored.
			if (type == 106) {
				String temp = cursor.getString(cursor.getColumnIndex("snippet"));
				try {
					body = new String(temp.getBytes("ISO8859_1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				body = cursor.getString(cursor.getColumnIndex("snippet"));
			}

			// This runs one extra query per thread, so load time grows with the number of
			// conversations.
			String address = lookupAddress(snippet_cs);

			// 电话号码为空则跳过
			if (address.equals("")) {
				continue;
			}
			// A second query per thread goes to the contacts provider. Unknown numbers get an
			// empty name.
			String name = lookupContactName(this, address);

			sms.setContent(body);
			sms.setName(name);
			sms.setNumber(address);
			sms.setTime(time);
			smss.add(sms);
		}
		cursor.close();
		// Rows are added only after the whole cursor has been read. If reading throws, smsList
		// stays empty from the clear at the top.
		smsList.addAll(smss);
		smsAdapter.notifyDataSetChanged();
	}

	private String lookupContactName(Context context, String address) {
		String name = "";
		// The phone_lookup path matches the address against contact numbers. With no match, the
		// name stays empty.
		Uri personUri = Uri.parse("content://com.android.contacts/phone_lookup/" + address);
		Cursor cur = getContentResolver().query(personUri, null, null, null, null);
		if (cur.moveToFirst()) {
			name = cur.getString(cur.getColumnIndex("display_name"));
			if ("" != "") {
				name = "" + "," + name;
			}
		}
		cur.close();
		return name;
	}

	private String lookupAddress(String id) {
		String address = "";

		// 得到该会话中的手机号码
		String[] projection = new String[] { "thread_id", "address", "person", "body", "date" };

		Uri uri = Uri.parse("content://sms/");

		Cursor cursor = getContentResolver().query(uri, projection, "thread_id=?", new String[] { id }, null);

		// Every message of the thread is visited and the address of the last one read wins. A
		// thread with no messages gives the empty string, and the caller skips that thread.
		while (cursor.moveToNext()) {
			address = cursor.getString(cursor.getColumnIndex("address"));
		}
		cursor.close();

		return address;
	}

	/**
	 * 添加: 加入选中短信的号码; 全选: 选中所有行; 取消: 关闭
	 */
	static class SmsClickListener implements View.OnClickListener {
		private final SystemSmsActivity activity;

		SmsClickListener(SystemSmsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			List<Integer> positions = activity.smsAdapter.getmCheckedPos();
			switch (v.getId()) {
			case R.id.business_sendafriend:
				// Only number and name carry over, because savePicked copies nothing else into the
				// stored entries.
				List<InterceptTel> picked = new ArrayList<InterceptTel>();
				for (Integer position : positions) {
					InterceptSms sms = activity.smsList.get(position);
					InterceptTel tel = new InterceptTel();
					tel.setNumber(sms.getNumber());
					tel.setName(sms.getName());
					picked.add(tel);
				}
				SystemAddresslistActivity.savePicked(activity, activity.fromPage, picked);
				break;
			case R.id.add_contact:
				// Select all sets the positions to 0 to size−1, then redraws.
				positions.clear();
				for (int i = 0; i < activity.smsList.size(); i++) {
					positions.add(i);
				}
				activity.smsAdapter.notifyDataSetChanged();
				break;
			default:
				activity.finish();
				break;
			}
		}
	}

	static class SmsItemClickListener implements AdapterView.OnItemClickListener {
		private final SystemSmsActivity activity;

		SmsItemClickListener(SystemSmsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row click clicks the row's checkbox, so ticking is handled in one place.
			view.findViewById(R.id.sms_item_checkBox).performClick();
		}
	}
}
