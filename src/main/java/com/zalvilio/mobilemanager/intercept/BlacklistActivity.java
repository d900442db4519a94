/*
 * Shows the stored blacklist, lets the user add entries through one of four entry screens, and
 * acts on a single entry or clears all of them. The shared blackLists field is the adapter's
 * backing list. loadBlacklist refills that list in place from BlackListDao on every onResume, so
 * entries added or edited on other screens appear when the user returns. A tap on a row calls
 * showItemDialog with the row's position, and the dialog's option listeners edit, delete, dial or
 * copy that entry. Deleting one entry, or clearing them all, changes the database first and then
 * starts SafeService with the "modifyBlackList" model extra.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.BlacklistAdapter;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.service.SafeService;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends SuperActivity {
	
	private ListView blacklistView;
	BlacklistAdapter blacklistAdapter;
	/**
	 * The adapter is built on this exact list instance in initViews. loadBlacklist and
	 * ItemDeleteListener change its contents instead of replacing it, then call
	 * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
	 */
	List<BlackList> blackLists = new ArrayList<BlackList>();
	
	private Button addButton;
	private Button deleteButton;
	/**
	 * One listener serves both the add and delete buttons; BlacklistButtonListener tells them
	 * apart by view id.
	 */
	private View.OnClickListener clickListener = new BlacklistButtonListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blacklist);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is reloaded here rather than in onCreate, so every return from an add or edit
		// screen refreshes it from the database.
		loadBlacklist();
	}

	private void initViews() {
		addButton = (Button) findViewById(R.id.add_button);
		deleteButton = (Button) findViewById(R.id.delete_button);
		blacklistView = (ListView) findViewById(R.id.blacklist);
		addButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		// The adapter starts with an empty list; the first onResume fills it.
		blacklistAdapter = new BlacklistAdapter(this, blackLists);
		blacklistView.setAdapter(blacklistAdapter);
		blacklistView.setOnItemClickListener(new BlacklistItemClickListener(this));
		blacklistView.setOnItemLongClickListener(new BlacklistItemLongClickListener(this));

		// Both buttons get layout params built from the figures 60 and 33, each multiplied by the
		// scale from defineApp's screen display, together with the button's drawable.
		addButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.add));
		deleteButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.delete));
	}
		
	private void loadBlacklist() {
		List<BlackList> blackList = new ArrayList<BlackList>();
		DataBase helper = new DataBase(this);
		BlackListDao blackListDao = new BlackListDao(helper);
		// queryAll runs while the helper is open, and the helper is closed right after. Only the
		// returned list is used past this point.
		blackList = blackListDao.queryAll();
		helper.close();
		
		// The list is cleared and refilled rather than reassigned so the adapter keeps a valid
		// reference. An empty query result leaves the list showing no rows.
		blackLists.clear();
		blackLists.addAll(blackList);
		blacklistAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog offers four ways to add an entry, one per AddOption listener. Each listener
	 * receives the dialog so it can dismiss it before starting its screen.
	 */
	final void showAddDialog() {
		AlertDialog addDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = LayoutInflater.from(this).inflate(
				R.layout.list_dialog_custom, null);
		((TextView) dialog_layout.findViewById(R.id.dialog_title))
				.setText("添加黑名单");
		TextView one = (TextView) dialog_layout.findViewById(R.id.add_option_one);
		TextView two = (TextView) dialog_layout.findViewById(R.id.add_option_two);
		TextView three = (TextView) dialog_layout
				.findViewById(R.id.add_option_three);
		TextView four = (TextView) dialog_layout.findViewById(R.id.add_option_four);

		one.setOnClickListener(new AddOptionOneListener(this, addDialog));
		two.setOnClickListener(new AddOptionTwoListener(this, addDialog));
		three.setOnClickListener(new AddOptionThreeListener(this, addDialog));
		four.setOnClickListener(new AddOptionFourListener(this, addDialog));

		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is first shown and would replace a layout set earlier.
		addDialog.show();
		addDialog.setContentView(dialog_layout);
	}

	/**
	 * This list has no header view, so the ListView position indexes blackLists directly. The
	 * delete option also receives the index, so it can drop the same row from the local list.
	 */
	final void showItemDialog(int index) {
		BlackList blackList = blackLists.get(index);
		
		AlertDialog itemDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = LayoutInflater.from(this).inflate(
				R.layout.list_dialog_blacklist, null);
		
		TextView title = (TextView) dialog_layout.findViewById(R.id.dialog_title);
		// The title is the entry's name when MethodUtil.judgeStringIsNotNull accepts it, otherwise
		// the number; an entry saved without a name is titled by its number.
		if (MethodUtil.judgeStringIsNotNull(blackList.getName())) {
			title.setText(blackList.getName());
		} else {
			title.setText(blackList.getNumber());
		}
		
		TextView editOption = (TextView) dialog_layout.findViewById(R.id.option_one);
		TextView delOption = (TextView) dialog_layout.findViewById(R.id.option_two);
		TextView makeOption = (TextView) dialog_layout.findViewById(R.id.option_three);
		TextView copyOption = (TextView) dialog_layout.findViewById(R.id.option_four);
		
		editOption.setOnClickListener(new ItemOptionOneListener(this, itemDialog, blackList));
		delOption.setOnClickListener(new ItemDeleteListener(this, itemDialog, blackList, index));
		makeOption.setOnClickListener(new ItemOptionThreeListener(this, itemDialog, blackList));
		copyOption.setOnClickListener(new ItemOptionFourListener(this, itemDialog, blackList));
		
		itemDialog.show();
		// As in showAddDialog, the layout replaces the window content only after show().
		itemDialog.getWindow().setContentView(dialog_layout);
	}

	/**
	 * 清空黑名单并通知 SafeService 重新加载
	 */
	final void clearBlacklist() {
		// A single helper serves every delete. Each entry currently held in blackLists is deleted
		// by id, so only rows that were loaded are removed. The delete results are not inspected;
		// the reload at the end shows whatever remains in the database.
		DataBase helper = new DataBase(this);
		BlackListDao blackListDao = new BlackListDao(helper);
		for (BlackList black : blackLists) {
			blackListDao.delete(black.getId());
		}
		helper.close();
		// startService delivers the intent whether or not SafeService is already running, so the
		// "modifyBlackList" model reaches it in either case.
		Intent intent = new Intent(this, SafeService.class);
		intent.putExtra("model", "modifyBlackList");
		startService(intent);
		// The list is reloaded from the database instead of being cleared locally, so the screen
		// matches the stored state.
		loadBlacklist();
	}

	/**
	 * 添加: 选择添加方式; 删除: 确认后清空黑名单
	 */
	static class BlacklistButtonListener implements View.OnClickListener {
		private final BlacklistActivity activity;

		BlacklistButtonListener(BlacklistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Any view other than add_button is treated as the delete button. A clear only asks
			// for confirmation when the list has entries; with an empty list the tap does nothing.
			if (v.getId() == R.id.add_button) {
				activity.showAddDialog();
			} else if (!activity.blackLists.isEmpty()) {
				new AlertDialog.Builder(activity).setTitle("操作确认").setMessage("您确认清空黑名单?")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.clearBlacklist();
							}
						}).setNegativeButton("取消", null).show();
			}
		}
	}

	static class BlacklistItemClickListener implements AdapterView.OnItemClickListener {
		private final BlacklistActivity activity;

		BlacklistItemClickListener(BlacklistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showItemDialog(position);
		}
	}

	static class BlacklistItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final BlacklistActivity activity;

		BlacklistItemLongClickListener(BlacklistActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showItemDialog(position);
			// Returning true consumes the long press, so it opens the dialog once and does not
			// also fire the item click.
			return true;
		}
	}

	/**
	 * 添加方式: 关闭对话框后打开目标界面, 选中的号码加入黑名单(fromPage 1)或白名单(fromPage 2)
	 */
	static class AddOptionListener implements View.OnClickListener {
		private final Activity activity;
		private final AlertDialog dialog;
		private final Class<?> target;
		private final int fromPage;

		AddOptionListener(Activity activity, AlertDialog dialog, Class<?> target, int fromPage) {
			this.activity = activity;
			this.dialog = dialog;
			this.target = target;
			this.fromPage = fromPage;
		}

		@Override
		public void onClick(View v) {
			// The dialog is closed before the target screen starts. The fromPage extra carries the
			// value given by the subclass, and all four subclasses here pass 1.
			dialog.dismiss();
			Intent intent = new Intent(activity, target);
			intent.putExtra("fromPage", fromPage);
			activity.startActivity(intent);
		}
	}

	/** 手动添加 */
	static class AddOptionOneListener extends AddOptionListener {
		AddOptionOneListener(BlacklistActivity activity, AlertDialog dialog) {
			super(activity, dialog, AddBlacklistActivity.class, 1);
		}
	}

	/** 从通讯录添加 */
	static class AddOptionTwoListener extends AddOptionListener {
		AddOptionTwoListener(BlacklistActivity activity, AlertDialog dialog) {
			super(activity, dialog, SystemAddresslistActivity.class, 1);
		}
	}

	/** 从短信记录添加 */
	static class AddOptionThreeListener extends AddOptionListener {
		AddOptionThreeListener(BlacklistActivity activity, AlertDialog dialog) {
			super(activity, dialog, SystemSmsActivity.class, 1);
		}
	}

	/** 从通话记录添加 */
	static class AddOptionFourListener extends AddOptionListener {
		AddOptionFourListener(BlacklistActivity activity, AlertDialog dialog) {
			super(activity, dialog, SystemTelActivity.class, 1);
		}
	}

	/**
	 * 编辑: 带着这条黑名单打开 AddBlacklistActivity
	 */
	static class ItemOptionOneListener implements View.OnClickListener {
		private final BlacklistActivity activity;
		private final AlertDialog dialog;
		private final BlackList blackList;

		ItemOptionOneListener(BlacklistActivity activity, AlertDialog dialog, BlackList blackList) {
			this.activity = activity;
			this.dialog = dialog;
			this.blackList = blackList;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Intent intent = new Intent(activity, AddBlacklistActivity.class);
			// The BlackList object itself goes in as the "black" extra, which requires the model
			// to be Serializable or Parcelable. It is flagged with isUpdate true, unlike the plain
			// add path in AddOptionOneListener.
			intent.putExtra("black", blackList);
			intent.putExtra("isUpdate", true);
			activity.startActivity(intent);
		}
	}

	/**
	 * 删除这条黑名单
	 */
	static class ItemDeleteListener implements View.OnClickListener {
		private final BlacklistActivity activity;
		private final AlertDialog dialog;
		private final BlackList blackList;
		private final int index;

		ItemDeleteListener(BlacklistActivity activity, AlertDialog dialog, BlackList blackList, int index) {
			this.activity = activity;
			this.dialog = dialog;
			this.blackList = blackList;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			DataBase helper = new DataBase(activity);
			// delete returns a count, and only a positive count counts as success. Only then is
			// SafeService notified and the row removed, so a failed delete leaves both the
			// database and the view unchanged.
			int result = new BlackListDao(helper).delete(blackList.getId());
			helper.close();
			if (result > 0) {
				MethodUtil.showToast(activity, "删除成功");
				Intent intent = new Intent(activity, SafeService.class);
				intent.putExtra("model", "modifyBlackList");
				activity.startService(intent);
				// The row is removed by the position captured when the dialog opened. This relies
				// on blackLists not changing between opening the dialog and tapping delete.
				activity.blackLists.remove(index);
				activity.blacklistAdapter.notifyDataSetChanged();
			} else {
				MethodUtil.showToast(activity, "删除失败");
			}
		}
	}

	/**
	 * 拨打这个号码
	 */
	static class ItemOptionThreeListener implements View.OnClickListener {
		private final BlacklistActivity activity;
		private final AlertDialog dialog;
		private final BlackList blackList;

		ItemOptionThreeListener(BlacklistActivity activity, AlertDialog dialog, BlackList blackList) {
			this.activity = activity;
			this.dialog = dialog;
			this.blackList = blackList;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call,
			// so no call permission is involved.
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + blackList.getNumber())));
		}
	}

	/**
	 * 复制号码
	 */
	static class ItemOptionFourListener implements View.OnClickListener {
		private final BlacklistActivity activity;
		private final AlertDialog dialog;
		private final BlackList blackList;

		ItemOptionFourListener(BlacklistActivity activity, AlertDialog dialog, BlackList blackList) {
			this.activity = activity;
			this.dialog = dialog;
			this.blackList = blackList;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// The number goes onto the clipboard as plain text under the label "number".
			clipboard.setPrimaryClip(ClipData.newPlainText("number", blackList.getNumber()));
			MethodUtil.showToast(activity, "号码已复制");
		}
	}
}
