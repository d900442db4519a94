package com.zalvilio.mobilemanager.intercept;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.WhitelistAdapter;
import com.zalvilio.mobilemanager.model.ContactInfo;
import com.zalvilio.mobilemanager.report.DatabaseHelper;
import com.zalvilio.mobilemanager.report.WhitelistDao;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 白名单列表
 * 
 */
public class WhitelistActivity extends SuperActivity {

	private Button addButton;

	private ListView listView;

	private Button clearButton;

	WhitelistAdapter whitelistAdapter;

	List<ContactInfo> entries = new ArrayList<ContactInfo>();

	private View.OnClickListener clickListener = new WhitelistClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.whitelist);

		initViews();
	}

	/**
	 * Reloaded on every resume, so entries changed on other screens are shown when the user comes
	 * back.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		loadWhitelist();
	}

	/**
	 * 创建UI
	 */
	private void initViews() {
		addButton = (Button) findViewById(R.id.business_add);
		clearButton = (Button) findViewById(R.id.business_clear);
		listView = (ListView) findViewById(R.id.blacklist);

		addButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);

		whitelistAdapter = new WhitelistAdapter(this, entries);

		listView.setAdapter(whitelistAdapter);

		listView.setOnItemClickListener(new WhitelistItemClickListener(this));
		listView.setOnItemLongClickListener(new WhitelistItemLongClickListener(
				this));

		addButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this), this,
				R.drawable.f5_chang));

		clearButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this), this,
				R.drawable.f3_chang));
	}

	/**
	 * A helper is opened for each load and closed after queryAll; the result replaces entries in
	 * place because the adapter holds that list.
	 */
	private void loadWhitelist() {
		List<ContactInfo> configsList = new ArrayList<ContactInfo>();

		DatabaseHelper databaseHelper = new DatabaseHelper(this);

		WhitelistDao whitelistDao = new WhitelistDao(databaseHelper);
		configsList = whitelistDao.queryAll();
		databaseHelper.close();

		entries.clear();
		entries.addAll(configsList);
		whitelistAdapter.notifyDataSetChanged();
	}

	/**
	 * All four options get the same dialog so each listener can dismiss it after it acts.
	 */
	final void showAddDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.select_option_dialog, null);

		((TextView) layout.findViewById(R.id.select_option_title))
				.setText("添加白名单");
		TextView manual = (TextView) layout
				.findViewById(R.id.select_option_button1);
		TextView fromContacts = (TextView) layout
				.findViewById(R.id.select_option_button2);
		TextView fromSms = (TextView) layout
				.findViewById(R.id.select_option_button3);
		TextView fromCall = (TextView) layout
				.findViewById(R.id.select_option_button4);

		manual.setOnClickListener(new ManualAddListener(this, dialog));
		fromContacts.setOnClickListener(new ImportContactListener(this, dialog));
		fromSms.setOnClickListener(new ImportSmsListener(this, dialog));
		fromCall.setOnClickListener(new ImportCallListener(this, dialog));

		// AlertDialog builds its own content when first shown, so the custom layout must be set
		// after show() or it would be replaced.
		dialog.show();
		dialog.setContentView(layout);
	}

	/**
	 * position must be a valid index into entries, or get throws.
	 */
	final void showItemDialog(final int position) {
		final ContactInfo entry = entries.get(position);

		AlertDialog dialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.whitelist_item_dialog, null);

		TextView title = ((TextView) layout.findViewById(R.id.select_option_title));
		// Falls back to the number when the name has no content.
		if(MethodUtil.judgeStringIsNotNull(entry.getName())){
			title.setText(entry.getName());
		}else {
			title.setText(entry.getNumber());
		}
		
		TextView edit = (TextView) layout.findViewById(R.id.whitelist_item_button1);
		TextView delete = (TextView) layout.findViewById(R.id.whitelist_item_button2);
		TextView addBlacklist = (TextView) layout.findViewById(R.id.whitelist_item_button3);
		TextView dismiss = (TextView) layout.findViewById(R.id.whitelist_item_button4);

		edit.setOnClickListener(new EditEntryListener(this, dialog, entry));
		delete.setOnClickListener(new DeleteEntryListener(this, dialog, entry, position));
		addBlacklist.setOnClickListener(new BlockEntryListener(this, dialog, entry));
		dismiss.setOnClickListener(new DismissEntryListener(this, dialog, entry));

		dialog.show();
		// Set after show() for the same reason as in showAddDialog.
		dialog.getWindow().setContentView(layout);
	}

}
