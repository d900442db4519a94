/*
 * Lists every phone number in the contacts provider as a checkable row and saves the ticked ones
 * to the blacklist or the whitelist, depending on the fromPage extra. onStart refills contactList
 * in place. The adapter draws that list and tracks which positions are ticked. The add button
 * turns those positions back into rows through checked and hands them to savePicked. savePicked
 * and checked are static and package-visible, so the SMS and call-log pickers reuse the same save
 * path.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.adapter.SystemAddresslistAdapter;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.service.SafeService;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemAddresslistActivity extends SuperActivity {

	private ListView contactListView;

	private Button addButton;
	private Button contactsButton;
	private Button cancelButton;
	private TextView titleText;
	SystemAddresslistAdapter contactAdapter;
	/**
	 * Starts at 1 and is replaced in onStart. Only the value 2 sends picks to the whitelist.
	 */
	int fromPage = 1;
	/**
	 * The adapter is given this exact list object in initViews, so each load must refill it rather
	 * than assign a new list.
	 */
	List<InterceptTel> contactList = new ArrayList<InterceptTel>();

	private View.OnClickListener clickListener = new AddressClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_contact);

		initViews();
	}

	@Override
	protected void onStart() {
		// onStart runs each time the screen becomes visible, so the contacts are reread on every
		// return. fromPage is only needed when a button is clicked, so reading it after the load
		// is enough.
		super.onStart();
		// 加载通讯录数据
		loadContacts();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the extras lack the fromPage key, getInt yields 0, and savePicked treats 0 like
			// 1, saving to the blacklist.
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

		contactAdapter = new SystemAddresslistAdapter(this, contactList);

		contactListView.setAdapter(contactAdapter);

		contactListView.setOnItemClickListener(new AddressItemClickListener(
				this));

	}

	public void loadContacts() {
		List<InterceptTel> contacts = new ArrayList<InterceptTel>();

		ContentResolver cr = getContentResolver();
		// 取得电话本中所有号码的光标
		Cursor cursor = cr.query(Phone.CONTENT_URI, null, null, null,
				"display_name" + " ASC");

		// Phone.CONTENT_URI holds one row per phone number, so a contact with two numbers appears
		// as two rows, ordered by display name.
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex(Phone.DISPLAY_NAME));
			String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

			InterceptTel ci = new InterceptTel();
			ci.setNumber(number);
			ci.setName(name);
			contacts.add(ci);
		}
		cursor.close();

		// 加入元素
		contactList.clear();
		// Clearing and refilling keeps the adapter bound to contactList. Assigning a new list
		// would leave the adapter drawing the old one.
		contactList.addAll(contacts);
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * 把选中的号码加入黑名单(fromPage 1, 拦截来电和短信)或白名单(fromPage 2), 已有的号码跳过, 然后告诉
	 * SafeService 并关闭选择页
	 */
	static void savePicked(Activity activity, int fromPage, List<InterceptTel> picked) {
		// With nothing ticked, only a toast is shown. The database is untouched and the screen
		// stays open.
		if (picked.isEmpty()) {
			MethodUtil.showToast(activity, "请选择号码");
			return;
		}
		DataBase db = new DataBase(activity);
		String model;
		// Any other fromPage value falls to the blacklist branch, including 1 and the 0 that a
		// missing extra gives.
		if (fromPage == 2) {
			List<WhiteList> whites = new ArrayList<WhiteList>();
			for (InterceptTel tel : picked) {
				WhiteList white = new WhiteList();
				white.setNumber(tel.getNumber());
				white.setName(tel.getName());
				whites.add(white);
			}
			new WhiteListDao(db).insertAll(whites);
			model = "modifyWhiteList";
		} else {
			List<BlackList> blacks = new ArrayList<BlackList>();
			for (InterceptTel tel : picked) {
				BlackList black = new BlackList();
				black.setNumber(tel.getNumber());
				black.setName(tel.getName());
				// Numbers added from these pickers have both calls and SMS intercepted.
				black.setInterceptSms(true);
				black.setInterceptTel(true);
				blacks.add(black);
			}
			new BlackListDao(db).insertAll(blacks);
			model = "modifyBlackList";
		}
		db.close();
		MethodUtil.showToast(activity, "添加成功");
		// The model extra tells SafeService which list changed, modifyWhiteList or
		// modifyBlackList.
		Intent intent = new Intent(activity, SafeService.class);
		intent.putExtra("model", model);
		activity.startService(intent);
		activity.finish();
	}

	/**
	 * 选中的行
	 */
	static List<InterceptTel> checked(List<InterceptTel> rows, List<Integer> positions) {
		List<InterceptTel> picked = new ArrayList<InterceptTel>();
		// Positions are read in the order the adapter returns them, and each must be a valid index
		// into rows. The rows therefore must not be reloaded between ticking and saving.
		for (Integer position : positions) {
			picked.add(rows.get(position));
		}
		return picked;
	}

	/**
	 * 添加: 加入选中的号码; 全选: 选中所有行; 取消: 关闭
	 */
	static class AddressClickListener implements View.OnClickListener {
		private final SystemAddresslistActivity activity;

		AddressClickListener(SystemAddresslistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			List<Integer> positions = activity.contactAdapter.getmCheckedPos();
			switch (v.getId()) {
			case R.id.business_sendafriend:
				savePicked(activity, activity.fromPage, checked(activity.contactList, positions));
				break;
			case R.id.add_contact:
				// Select all rebuilds the position list as 0 to size−1. For example, 3 rows give
				// [0, 1, 2]. The list is cleared first so no index appears twice.
				positions.clear();
				for (int i = 0; i < activity.contactList.size(); i++) {
					positions.add(i);
				}
				activity.contactAdapter.notifyDataSetChanged();
				break;
			// The only other view with this listener is the cancel button, which closes the screen
			// without saving.
			default:
				activity.finish();
				break;
			}
		}
	}

	/**
	 * 点一行即勾选或取消勾选它
	 */
	static class AddressItemClickListener implements AdapterView.OnItemClickListener {
		private final SystemAddresslistActivity activity;

		AddressItemClickListener(SystemAddresslistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row click clicks the row's checkbox, so row taps and checkbox taps go through one
			// tick handler.
			view.findViewById(R.id.tel_item_checkBox).performClick();
		}
	}
}
