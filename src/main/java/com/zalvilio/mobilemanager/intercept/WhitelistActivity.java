/*
 * Shows the whitelist stored in the database and offers add, clear, edit, delete and
 * move-to-blacklist actions. loadWhitelist refills entries, which WhitelistAdapter shares, on
 * every onResume, so changes made in the add, edit and import screens appear on return. Each
 * change made here is written through WhiteListDao or BlackListDao. SafeService is then started
 * with a model extra naming the list that changed. A row tap and a long press both open the same
 * item dialog, whose buttons act on the entry and position captured when it opened.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.WhitelistAdapter;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.service.SafeService;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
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

	/**
	 * The adapter draws this same list object, so it is refilled, never replaced. Its indexes are
	 * the row positions the item dialogs use.
	 */
	List<WhiteList> entries = new ArrayList<WhiteList>();

	private View.OnClickListener clickListener = new WhitelistClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.whitelist);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading in onResume picks up rows written by AddWhitelistActivity and the import
		// screens after returning from them.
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

	private void loadWhitelist() {
		List<WhiteList> configsList = new ArrayList<WhiteList>();

		// Each load opens its own DataBase and closes it once queryAll returns.
		DataBase databaseHelper = new DataBase(this);

		WhiteListDao whitelistDao = new WhiteListDao(databaseHelper);
		configsList = whitelistDao.queryAll();
		databaseHelper.close();

		// Copied into entries in place, so the adapter keeps seeing the same list.
		entries.clear();
		entries.addAll(configsList);
		whitelistAdapter.notifyDataSetChanged();
	}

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

		// Each option listener passes a target screen and 2 to
		// BlacklistActivity.AddOptionListener. 2 is the value savePicked treats as the whitelist.
		manual.setOnClickListener(new ManualAddListener(this, dialog));
		fromContacts.setOnClickListener(new ImportContactListener(this, dialog));
		fromSms.setOnClickListener(new ImportSmsListener(this, dialog));
		fromCall.setOnClickListener(new ImportCallListener(this, dialog));

		// The custom layout is set after show, so it replaces the content AlertDialog installs
		// when shown.
		dialog.show();
		dialog.setContentView(layout);
	}

	final void showItemDialog(final int position) {
		// The entry and position are fixed when the dialog opens. Delete later removes that
		// position from entries, so entries must not change while the dialog is open.
		final WhiteList entry = entries.get(position);

		AlertDialog dialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.whitelist_item_dialog, null);

		TextView title = ((TextView) layout.findViewById(R.id.select_option_title));
		// The title shows the name when it is not empty, otherwise the number.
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
		// As in showAddDialog, the layout is set after show, here through the dialog's window.
		dialog.getWindow().setContentView(layout);
	}

	/**
	 * 白名单有变化时通知 SafeService 重新加载
	 */
	final void notifyService(String model) {
		// The model string tells SafeService which list changed, for example modifyWhiteList or
		// modifyBlackList.
		Intent intent = new Intent(this, SafeService.class);
		intent.putExtra("model", model);
		startService(intent);
	}

	/**
	 * 添加: 选择添加方式; 清空: 确认后删除全部白名单
	 */
	static class WhitelistClickListener implements View.OnClickListener {
		private final WhitelistActivity activity;

		WhitelistClickListener(WhitelistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.business_add) {
				activity.showAddDialog();
			} else if (!activity.entries.isEmpty()) {
				// The clear button is the only other view with this listener. It asks for
				// confirmation only when the list has rows, and does nothing on an empty list.
				new AlertDialog.Builder(activity).setTitle("操作确认").setMessage("您确认清空白名单?")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DataBase databaseHelper = new DataBase(activity);
								WhiteListDao whitelistDao = new WhiteListDao(databaseHelper);
								// Rows are deleted one by one using the ids held in entries. The
								// list is then reread from the database, so the screen shows
								// whatever rows remain.
								for (WhiteList entry : activity.entries) {
									whitelistDao.delete(entry.getId());
								}
								databaseHelper.close();
								activity.notifyService("modifyWhiteList");
								activity.loadWhitelist();
							}
						}).setNegativeButton("取消", null).show();
			}
		}
	}

	static class WhitelistItemClickListener implements AdapterView.OnItemClickListener {
		private final WhitelistActivity activity;

		WhitelistItemClickListener(WhitelistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showItemDialog(position);
		}
	}

	static class WhitelistItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final WhitelistActivity activity;

		WhitelistItemLongClickListener(WhitelistActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showItemDialog(position);
			// Returning true consumes the long press, so it is not also handled as a click.
			return true;
		}
	}

	static class ManualAddListener extends BlacklistActivity.AddOptionListener {
		ManualAddListener(WhitelistActivity activity, AlertDialog dialog) {
			// Each add option passes 2, matching the fromPage value for which savePicked writes to
			// the whitelist.
			super(activity, dialog, AddWhitelistActivity.class, 2);
		}
	}

	static class ImportContactListener extends BlacklistActivity.AddOptionListener {
		ImportContactListener(WhitelistActivity activity, AlertDialog dialog) {
			super(activity, dialog, SystemAddresslistActivity.class, 2);
		}
	}

	static class ImportSmsListener extends BlacklistActivity.AddOptionListener {
		ImportSmsListener(WhitelistActivity activity, AlertDialog dialog) {
			super(activity, dialog, SystemSmsActivity.class, 2);
		}
	}

	static class ImportCallListener extends BlacklistActivity.AddOptionListener {
		ImportCallListener(WhitelistActivity activity, AlertDialog dialog) {
			super(activity, dialog, SystemTelActivity.class, 2);
		}
	}

	/**
	 * 编辑: 带着号码、姓名和 id 打开 AddWhitelistActivity
	 */
	static class EditEntryListener implements View.OnClickListener {
		private final WhitelistActivity activity;
		private final AlertDialog dialog;
		private final WhiteList entry;

		EditEntryListener(WhitelistActivity activity, AlertDialog dialog, WhiteList entry) {
			this.activity = activity;
			this.dialog = dialog;
			this.entry = entry;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Intent intent = new Intent(activity, AddWhitelistActivity.class);
			intent.putExtra("whitelistNumber", entry.getNumber());
			intent.putExtra("name", entry.getName());
			intent.putExtra("id", entry.getId());
			activity.startActivity(intent);
		}
	}

	static class DeleteEntryListener implements View.OnClickListener {
		private final WhitelistActivity activity;
		private final AlertDialog dialog;
		private final WhiteList entry;
		private final int position;

		DeleteEntryListener(WhitelistActivity activity, AlertDialog dialog, WhiteList entry, int position) {
			this.activity = activity;
			this.dialog = dialog;
			this.entry = entry;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			DataBase databaseHelper = new DataBase(activity);
			int result = new WhiteListDao(databaseHelper).delete(entry.getId());
			databaseHelper.close();
			// delete returns a count. Above 0 means a row was removed; otherwise only a failure
			// toast is shown.
			if (result > 0) {
				MethodUtil.showToast(activity, "删除成功");
				activity.notifyService("modifyWhiteList");
				// On success the row is removed from entries by position and redrawn, without
				// rereading the database.
				activity.entries.remove(position);
				activity.whitelistAdapter.notifyDataSetChanged();
			} else {
				MethodUtil.showToast(activity, "删除失败");
			}
		}
	}

	/**
	 * 移到黑名单: 从白名单删除, 以拦截来电和短信加入黑名单
	 */
	static class BlockEntryListener implements View.OnClickListener {
		private final WhitelistActivity activity;
		private final AlertDialog dialog;
		private final WhiteList entry;

		BlockEntryListener(WhitelistActivity activity, AlertDialog dialog, WhiteList entry) {
			this.activity = activity;
			this.dialog = dialog;
			this.entry = entry;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			DataBase databaseHelper = new DataBase(activity);
			// The whitelist row is deleted first. The number is then added to the blacklist, with
			// calls and SMS blocked, only if isExist reports it absent.
			new WhiteListDao(databaseHelper).delete(entry.getId());
			BlackListDao blackListDao = new BlackListDao(databaseHelper);
			if (!blackListDao.isExist(entry.getNumber())) {
				BlackList black = new BlackList();
				black.setNumber(entry.getNumber());
				black.setName(entry.getName());
				black.setInterceptSms(true);
				black.setInterceptTel(true);
				blackListDao.insert(black);
			}
			databaseHelper.close();
			MethodUtil.showToast(activity, "已加入黑名单");
			// Both lists changed, so SafeService is told about each, and then the whitelist is
			// reread.
			activity.notifyService("modifyWhiteList");
			activity.notifyService("modifyBlackList");
			activity.loadWhitelist();
		}
	}

	static class DismissEntryListener implements View.OnClickListener {
		private final WhitelistActivity activity;
		private final AlertDialog dialog;
		private final WhiteList entry;

		DismissEntryListener(WhitelistActivity activity, AlertDialog dialog, WhiteList entry) {
			this.activity = activity;
			this.dialog = dialog;
			this.entry = entry;
		}

		@Override
		public void onClick(View v) {
			// Closes the dialog only and leaves the entry unchanged.
			dialog.dismiss();
		}
	}
}
