/*
 * Runs a two-tab screen. The first tab lists intercepted SMS records from InterceptSmsDao under a
 * header that shows their count, and the second lists refused calls from InterceptTelDao; both
 * lists are reloaded on every onStart. tabIndex and tabFlipper together record which tab is
 * showing, and updateTabBackground must follow any change to tabIndex so the tab labels match.
 * Tapping or long-pressing a row opens a dialog whose options are RecordOptionListener subclasses.
 * Each one dismisses the dialog, then runs act() on the number and name copied from the record:
 * add to the blacklist, whitelist or contacts, copy, send an SMS, view the message, or delete a
 * refused call. A guide image stays visible until tapped, tracked by the isInterceptFirstUsed
 * preference.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.SmsInterceptAdapter;
import com.zalvilio.mobilemanager.adapter.TelInterceptAdapter;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.database.InterceptTelDao;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class InterceptActivity extends SuperActivity {

	/**
	 * 0 means the SMS tab and 1 the refused-call tab; updateTabBackground and the flipper child
	 * index both follow this numbering.
	 */
	int tabIndex = 0;
	private ListView interceptListView;
	private ListView refusedListView;
	private List<InterceptSms> interceptRecords = new ArrayList<InterceptSms>();
	/**
	 * This field and refusedRecordAdapter are package-private so RefusedDeleteListener can remove
	 * a row and refresh the list directly.
	 */
	List<InterceptTel> refusedRecords = new ArrayList<InterceptTel>();
	private SmsInterceptAdapter interceptRecordAdapter;
	TelInterceptAdapter refusedRecordAdapter;
	
	private TextView countView;
	private LinearLayout headerView;
	LayoutInflater inflater;
	private Button editButton;
	private Button removeButton;
	private Button settingButton;
	private Button addButton;
	ViewFlipper tabFlipper;
	private Button interceptTabButton;
	private Button refusedTabButton;
	private TextView interceptTabText;
	private TextView refusedTabText;
	ImageView guideImage;

	private View.OnClickListener clickListener = new InterceptClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intercept);
		inflater = LayoutInflater.from(this);	
		
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Both lists load in onStart, so records changed while another screen was in front are
		// picked up when this one becomes visible again.
		loadInterceptRecords();
		loadRefusedRecords();
	}
	
	private void initViews() {
		addButton = (Button) findViewById(R.id.add);
		interceptTabButton = (Button) findViewById(R.id.intercept_tab);
		refusedTabButton = (Button) findViewById(R.id.refused_tab);
		tabFlipper = (ViewFlipper) findViewById(R.id.tab_flipper);
		interceptListView = (ListView) findViewById(R.id.intercept_list);
		refusedListView = (ListView) findViewById(R.id.refused_list);
		interceptTabText = (TextView) findViewById(R.id.intercept_tab_text);
		refusedTabText = (TextView) findViewById(R.id.refused_tab_text);
		// The header is added with isSelectable false, so it is not reported as a list item click,
		// while its own HeaderClickListener still responds. It shifts every SMS row's position by
		// one, which showInterceptDialog undoes.
		headerView = (LinearLayout) inflater.inflate(R.layout.intercept_header, null);
		interceptListView.addHeaderView(headerView, null, false);
		countView = (TextView) headerView.findViewById(R.id.record_count);
		editButton = (Button) findViewById(R.id.intercept_tab_edit);
		removeButton = (Button) findViewById(R.id.refused_tab_edit);
		settingButton = (Button) findViewById(R.id.setting);
		guideImage = (ImageView) findViewById(R.id.guide);

		PreferenceStore preferences = new PreferenceStore(this);
		// The guide shows while isInterceptFirstUsed reads true. The guide case of
		// InterceptClickListener writes false, so after one tap the guide stays hidden on later
		// launches.
		boolean guideVisible = preferences.getBoolean("isInterceptFirstUsed", new Boolean[]{true});
		if(guideVisible == true) {
			guideImage.setVisibility(View.VISIBLE);
		} else {
			guideImage.setVisibility(View.GONE);
		}
		
		// All of these views share InterceptClickListener, which dispatches on view id; only the
		// header has a separate listener.
		addButton.setOnClickListener(clickListener);
		interceptTabButton.setOnClickListener(clickListener);
		refusedTabButton.setOnClickListener(clickListener);
		interceptTabText.setOnClickListener(clickListener);
		refusedTabText.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
		guideImage.setOnClickListener(clickListener);
		headerView.setOnClickListener(new HeaderClickListener(this));
		
		interceptRecordAdapter = new SmsInterceptAdapter(this, interceptRecords);
		refusedRecordAdapter = new TelInterceptAdapter(this, refusedRecords);
		interceptListView.setAdapter(interceptRecordAdapter);
		refusedListView.setAdapter(refusedRecordAdapter);
		interceptListView.setOnItemClickListener(new InterceptItemClickListener(this));
		interceptListView.setOnItemLongClickListener(new InterceptItemLongClickListener(this));
		refusedListView.setOnItemClickListener(new RefusedItemClickListener(this));
		refusedListView.setOnItemLongClickListener(new RefusedItemLongClickListener(this));
		
		// The screen starts on the SMS tab, matching tabIndex's initial 0, and the label
		// backgrounds are set to agree.
		tabFlipper.setDisplayedChild(0);
		updateTabBackground();

		// All three buttons get layout params from the 60 by 33 figures scaled by defineApp's
		// screen display, each with its own drawable.
		addButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.add));
		interceptTabButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.list_tab_intercept));
		refusedTabButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.list_tab_add));
	}

	/**
	 * Both label backgrounds are set so exactly one tab looks selected. Any tabIndex other than 0
	 * or 1 leaves the backgrounds unchanged.
	 */
	final void updateTabBackground() {
		switch(tabIndex){
		case 0:
			interceptTabText.setBackgroundResource(R.drawable.intercept_tab_left);
			refusedTabText.setBackgroundResource(R.drawable.intercept_tab_right_normal);
			break;
		case 1:
			interceptTabText.setBackgroundResource(R.drawable.intercept_tab_left_normal);
			refusedTabText.setBackgroundResource(R.drawable.intercept_tab_right);
			break;
		}
	}

	final void loadInterceptRecords(){
		List<InterceptSms> records = new ArrayList<InterceptSms>();
		DataBase helper = new DataBase(this);
		InterceptSmsDao smsDao = new InterceptSmsDao(helper);
		records = smsDao.queryAll();
		helper.close();
		
		// The list is refilled in place because interceptRecordAdapter holds this same list
		// object.
		interceptRecords.clear();
		interceptRecords.addAll(records);
		
		interceptRecordAdapter.notifyDataSetChanged();
		// The header count is the number of records loaded, or 0 when there are none; five stored
		// messages show "5".
		if(records != null && records.size() > 0){
			setCount(records.size());
		}else{
			setCount(0);
		}
	}
	
	public void setCount(int count){
		// The count is shown as its decimal string.
		countView.setText(new StringBuilder(String.valueOf(count)).toString());
	}
	
	final void loadRefusedRecords() {
		List<InterceptTel> records = new ArrayList<InterceptTel>();
		DataBase helper = new DataBase(this);
		InterceptTelDao telDao = new InterceptTelDao(helper);
		records = telDao.queryAll();
		helper.close();
		
		refusedRecords.clear();
		refusedRecords.addAll(records);
		
		refusedRecordAdapter.notifyDataSetChanged();
	}

	/**
	 * The refused list has no header, so the position indexes refusedRecords directly.
	 */
	final void showRefusedDialog(int index){
		final InterceptTel record = refusedRecords.get(index);
		
		AlertDialog refusedDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = inflater.inflate(R.layout.list_dialog_refused, null);
		((TextView) dialog_layout.findViewById(R.id.dialog_title)).setText(record.getNumber());
		
		TextView addBlack = (TextView) dialog_layout.findViewById(R.id.add_refused_black);
		TextView addWhite = (TextView) dialog_layout.findViewById(R.id.add_contact);
		TextView copyOption = (TextView) dialog_layout.findViewById(R.id.option_five);
		TextView deleteOption = (TextView) dialog_layout.findViewById(R.id.option_two);
		TextView editOption = (TextView) dialog_layout.findViewById(R.id.option_four);
		TextView moreOption = (TextView) dialog_layout.findViewById(R.id.add_white);
		
		// The listener class, not the variable name, decides each option's action. The view found
		// at add_contact runs addContact, the one at add_white runs addWhite, and option_four
		// sends an SMS.
		addBlack.setOnClickListener(new RefusedOptionOneListener(this, refusedDialog, record));
		addWhite.setOnClickListener(new RefusedOptionTwoListener(this, refusedDialog, record));
		moreOption.setOnClickListener(new RefusedOptionThreeListener(this, refusedDialog, record));
		copyOption.setOnClickListener(new RefusedOptionFiveListener(this, refusedDialog, record));
		// The delete option receives the index so it can remove the same row from refusedRecords
		// after a successful delete.
		deleteOption.setOnClickListener(new RefusedDeleteListener(this, refusedDialog, record, index));
		editOption.setOnClickListener(new RefusedOptionSixListener(this, refusedDialog, record));
		
		refusedDialog.show();
		// The layout is set after show(), because AlertDialog installs its own content on first
		// show and would overwrite an earlier layout.
		refusedDialog.getWindow().setContentView(dialog_layout);
	}

	public void showInterceptDialog(int index) {
		// the list has a header view, so the position is shifted by one
		index--;
		// Example: the header sits at position 0 and the first SMS at position 1, which becomes
		// index 0. A position of 0 is clamped to the first record instead of going negative.
		if (index < 0) {
			index = 0;
		}
		final InterceptSms smsToUpdate = interceptRecords.get(index);
		
		AlertDialog interceptDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = inflater.inflate(R.layout.list_dialog_intercept, null);
		((TextView) dialog_layout.findViewById(R.id.dialog_title)).setText(smsToUpdate.getNumber());
		
		TextView addBlack = (TextView) dialog_layout.findViewById(R.id.add_black);
		TextView addContact = (TextView) dialog_layout.findViewById(R.id.add_contact);
		TextView addWhite = (TextView) dialog_layout.findViewById(R.id.add_white);
		TextView copyOption = (TextView) dialog_layout.findViewById(R.id.option_five);
		TextView viewOption = (TextView) dialog_layout.findViewById(R.id.option_view);
		TextView editOption = (TextView) dialog_layout.findViewById(R.id.option_four);
		
		// There are six options on one record; each listener copies the record's number and name
		// when it is built.
		addBlack.setOnClickListener(new InterceptOptionOneListener(this, interceptDialog, smsToUpdate));
		addContact.setOnClickListener(new InterceptOptionTwoListener(this, interceptDialog, smsToUpdate));
		addWhite.setOnClickListener(new InterceptOptionThreeListener(this, interceptDialog, smsToUpdate));
		copyOption.setOnClickListener(new InterceptOptionFourListener(this, interceptDialog, smsToUpdate));
		viewOption.setOnClickListener(new InterceptOptionFiveListener(this, interceptDialog, smsToUpdate));
		editOption.setOnClickListener(new InterceptOptionSixListener(this, interceptDialog, smsToUpdate));
		
		interceptDialog.show();
		interceptDialog.getWindow().setContentView(dialog_layout);
	}

	/**
	 * 标题栏与两个页签的按钮
	 */
	static class InterceptClickListener implements View.OnClickListener {
		private final InterceptActivity activity;

		InterceptClickListener(InterceptActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add:
				activity.startActivity(new Intent(activity, AddBlacklistActivity.class));
				break;
			case R.id.intercept_tab:
			case R.id.intercept_tab_text:
				// The tab index, the flipper child and the backgrounds are updated together; the
				// flipper child number always equals tabIndex.
				activity.tabIndex = 0;
				activity.tabFlipper.setDisplayedChild(0);
				activity.updateTabBackground();
				break;
			case R.id.refused_tab:
			case R.id.refused_tab_text:
				activity.tabIndex = 1;
				activity.tabFlipper.setDisplayedChild(1);
				activity.updateTabBackground();
				break;
			case R.id.intercept_tab_edit:
				activity.startActivity(new Intent(activity, BatchOperationSmsActivity.class));
				break;
			case R.id.refused_tab_edit:
				activity.startActivity(new Intent(activity, BatchOperationTelActivity.class));
				break;
			case R.id.setting:
				activity.startActivity(new Intent(activity, InterceptSettingActivity.class));
				break;
			case R.id.guide:
				// 引导图只在第一次使用时出现
				activity.guideImage.setVisibility(View.GONE);
				// Writing false here is what keeps initViews from showing the guide on later
				// visits.
				new PreferenceStore(activity).putBoolean("isInterceptFirstUsed", false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 短信列表头: 打开短信举报
	 */
	static class HeaderClickListener implements View.OnClickListener {
		private final InterceptActivity activity;

		HeaderClickListener(InterceptActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, SmsManagerActivity.class));
		}
	}

	static class InterceptItemClickListener implements AdapterView.OnItemClickListener {
		private final InterceptActivity activity;

		InterceptItemClickListener(InterceptActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showInterceptDialog(position);
		}
	}

	static class InterceptItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final InterceptActivity activity;

		InterceptItemLongClickListener(InterceptActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showInterceptDialog(position);
			// Returning true consumes the long press, so it opens the dialog once and does not
			// also fire the item click.
			return true;
		}
	}

	static class RefusedItemClickListener implements AdapterView.OnItemClickListener {
		private final InterceptActivity activity;

		RefusedItemClickListener(InterceptActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showRefusedDialog(position);
		}
	}

	static class RefusedItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final InterceptActivity activity;

		RefusedItemLongClickListener(InterceptActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showRefusedDialog(position);
			return true;
		}
	}

	/**
	 * 记录对话框的一项: 关闭对话框后对这条记录的号码执行 act
	 */
	abstract static class RecordOptionListener implements View.OnClickListener {
		/**
		 * activity, number and name are package-private so the subclasses' act() and the shared
		 * helpers can use them. They are copied at construction, so an option acts on the record
		 * as it was when the dialog opened.
		 */
		final InterceptActivity activity;
		private final AlertDialog dialog;
		final String number;
		final String name;

		RecordOptionListener(InterceptActivity activity, AlertDialog dialog, String number, String name) {
			this.activity = activity;
			this.dialog = dialog;
			this.number = number;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			// The option dialog is closed before act runs, so a screen or dialog opened by act
			// appears without it behind.
			dialog.dismiss();
			act();
		}

		/**
		 * act() is each subclass's single action, run after the dismiss.
		 */
		abstract void act();

		/** 加入黑名单 */
		final void addBlack() {
			// A new BlackList is built from the number and name and passed as the "black" extra,
			// with no isUpdate flag, so AddBlacklistActivity receives it the same way as the add
			// path in BlacklistActivity.
			BlackList black = new BlackList();
			black.setNumber(number);
			black.setName(name);
			activity.startActivity(new Intent(activity, AddBlacklistActivity.class).putExtra("black", black));
		}

		/** 加入白名单 */
		final void addWhite() {
			// The whitelist screen receives the number and the name as two separate string extras.
			activity.startActivity(new Intent(activity, AddWhitelistActivity.class).putExtra("whitelistNumber", number)
					.putExtra("name", name));
		}

		/** 存为联系人 */
		final void addContact() {
			// ACTION_INSERT on the Contacts URI opens the system contact editor with the phone
			// field filled in; the name is not passed.
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			activity.startActivity(intent);
		}

		/** 复制号码 */
		final void copyNumber() {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("number", number));
			MethodUtil.showToast(activity, "号码已复制");
		}

		/** 发短信 */
		final void sendSms() {
			// The smsto: URI opens a messaging app addressed to the number; nothing is sent until
			// the user sends it.
			activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
		}
	}

	/**
	 * Every subclass below copies the number and name from its record and maps act() to one
	 * helper. The Intercept ones take an InterceptSms and the Refused ones an InterceptTel.
	 */
	static class InterceptOptionOneListener extends RecordOptionListener {
		InterceptOptionOneListener(InterceptActivity activity, AlertDialog dialog, InterceptSms sms) {
			super(activity, dialog, sms.getNumber(), sms.getName());
		}

		@Override
		void act() {
			addBlack();
		}
	}

	static class InterceptOptionTwoListener extends RecordOptionListener {
		InterceptOptionTwoListener(InterceptActivity activity, AlertDialog dialog, InterceptSms sms) {
			super(activity, dialog, sms.getNumber(), sms.getName());
		}

		@Override
		void act() {
			addContact();
		}
	}

	static class InterceptOptionThreeListener extends RecordOptionListener {
		InterceptOptionThreeListener(InterceptActivity activity, AlertDialog dialog, InterceptSms sms) {
			super(activity, dialog, sms.getNumber(), sms.getName());
		}

		@Override
		void act() {
			addWhite();
		}
	}

	static class InterceptOptionFourListener extends RecordOptionListener {
		InterceptOptionFourListener(InterceptActivity activity, AlertDialog dialog, InterceptSms sms) {
			super(activity, dialog, sms.getNumber(), sms.getName());
		}

		@Override
		void act() {
			copyNumber();
		}
	}

	/**
	 * 查看短信全文
	 */
	static class InterceptOptionFiveListener extends RecordOptionListener {
		private final InterceptSms sms;

		InterceptOptionFiveListener(InterceptActivity activity, AlertDialog dialog, InterceptSms sms) {
			super(activity, dialog, sms.getNumber(), sms.getName());
			this.sms = sms;
		}

		@Override
		void act() {
			// The full stored content is shown in a plain dialog titled with the number; the "确认"
			// button only closes it.
			new AlertDialog.Builder(activity).setTitle(number).setMessage(sms.getContent())
					.setPositiveButton("确认", null).show();
		}
	}

	static class InterceptOptionSixListener extends RecordOptionListener {
		InterceptOptionSixListener(InterceptActivity activity, AlertDialog dialog, InterceptSms sms) {
			super(activity, dialog, sms.getNumber(), sms.getName());
		}

		@Override
		void act() {
			sendSms();
		}
	}

	static class RefusedOptionOneListener extends RecordOptionListener {
		RefusedOptionOneListener(InterceptActivity activity, AlertDialog dialog, InterceptTel tel) {
			super(activity, dialog, tel.getNumber(), tel.getName());
		}

		@Override
		void act() {
			addBlack();
		}
	}

	static class RefusedOptionTwoListener extends RecordOptionListener {
		RefusedOptionTwoListener(InterceptActivity activity, AlertDialog dialog, InterceptTel tel) {
			super(activity, dialog, tel.getNumber(), tel.getName());
		}

		@Override
		void act() {
			addContact();
		}
	}

	static class RefusedOptionThreeListener extends RecordOptionListener {
		RefusedOptionThreeListener(InterceptActivity activity, AlertDialog dialog, InterceptTel tel) {
			super(activity, dialog, tel.getNumber(), tel.getName());
		}

		@Override
		void act() {
			addWhite();
		}
	}

	static class RefusedOptionFiveListener extends RecordOptionListener {
		RefusedOptionFiveListener(InterceptActivity activity, AlertDialog dialog, InterceptTel tel) {
			super(activity, dialog, tel.getNumber(), tel.getName());
		}

		@Override
		void act() {
			copyNumber();
		}
	}

	static class RefusedOptionSixListener extends RecordOptionListener {
		RefusedOptionSixListener(InterceptActivity activity, AlertDialog dialog, InterceptTel tel) {
			super(activity, dialog, tel.getNumber(), tel.getName());
		}

		@Override
		void act() {
			sendSms();
		}
	}

	/**
	 * 删除这条拒接记录
	 */
	static class RefusedDeleteListener extends RecordOptionListener {
		private final InterceptTel tel;
		private final int index;

		RefusedDeleteListener(InterceptActivity activity, AlertDialog dialog, InterceptTel tel, int index) {
			super(activity, dialog, tel.getNumber(), tel.getName());
			this.tel = tel;
			this.index = index;
		}

		@Override
		void act() {
			// The same success rule applies as for blacklist deletes: only a positive count
			// removes the row at the captured index. No SafeService notification is sent for
			// refused-call records.
			DataBase helper = new DataBase(activity);
			int result = new InterceptTelDao(helper).delete(tel.getId());
			helper.close();
			if (result > 0) {
				MethodUtil.showToast(activity, "删除成功");
				activity.refusedRecords.remove(index);
				activity.refusedRecordAdapter.notifyDataSetChanged();
			} else {
				MethodUtil.showToast(activity, "删除失败");
			}
		}
	}
}
