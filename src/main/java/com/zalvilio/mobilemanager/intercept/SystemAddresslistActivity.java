package com.zalvilio.mobilemanager.intercept;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.ContactAdapter;
import com.zalvilio.mobilemanager.model.ContactInfo2;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every phone row of the device contacts, sorted by display name, so a contact with several
 * numbers appears once per number.
 */
public class SystemAddresslistActivity extends SuperActivity {

	private ListView contactListView;

	private Button addButton;
	private Button contactsButton;
	private Button cancelButton;
	private TextView titleText;
	ContactAdapter contactAdapter;
	/**
	 * Stays 1 when the starting intent has no extras; a bundle without "fromPage" sets it to 0,
	 * the Bundle.getInt default.
	 */
	int fromPage = 1;
	List<ContactInfo2> contactList = new ArrayList<ContactInfo2>();

	private View.OnClickListener clickListener = new AddressClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_contact);

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 加载通讯录数据
		loadContacts();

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
		contactListView = (ListView) findViewById(R.id.phone_inputBox_result);
		contactsButton = (Button) findViewById(R.id.add_contact);
		cancelButton = (Button) findViewById(R.id.cancel_contact);

		addButton.setLayoutParams(MethodUtil.getLinearLay_1(60
				* defineApp.getScreen_display().getScale(this), 33
				* defineApp.getScreen_display().getScale(this), this,
				R.drawable.f5_chang));

		titleText.setText("从通讯录添加");

		addButton.setOnClickListener(clickListener);
		contactsButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		// The adapter holds contactList itself, so loads must change that list in place rather
		// than assign a new one.
		contactAdapter = new ContactAdapter(this, contactList);

		contactListView.setAdapter(contactAdapter);

		contactListView.setOnItemClickListener(new AddressItemClickListener(
				this));

	}

	public void loadContacts() {
		List<ContactInfo2> contacts = new ArrayList<ContactInfo2>();

		ContentResolver cr = getContentResolver();
		// 取得电话本中所有号码的光标
		Cursor cursor = cr.query(Phone.CONTENT_URI, null, null, null,
				"display_name" + " ASC");

		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex(Phone.DISPLAY_NAME));
			String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

			ContactInfo2 ci = new ContactInfo2();
			ci.setNumber(number);
			ci.setName(name);
			contacts.add(ci);
		}

		// 加入元素
		contactList.clear();
		contactList.addAll(contacts);
		contactAdapter.notifyDataSetChanged();
	}

}
