/*
 * Lists the stored roaming reminders and lets the user open, create or delete them. loadTips reads
 * every Tip through TipDatabaseHelper, builds one text label per tip and hands the labels, icons
 * and Tip list to TipListAdapter. It runs from both onCreate and onResume, so the list is rebuilt
 * whenever the activity returns to the foreground, for example after RoamTipCreate or
 * RoamTipDetail closes. A tap opens RoamTipDetail, and a long press opens an operations dialog
 * that leads to the detail screen or to a delete confirmation. Confirming deletes the row, asks
 * AlarmService to cancel its alarm and calls loadTips again.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity for managing and displaying roaming tips
 */
public class RoamTips extends SuperActivity {
	
	MyDragListView tipListView;
	AlertDialog.Builder dialogBuilder;
	
	private TextView cancelView;
	private TextView reminderView;
	private TextView backView;
	private TipListAdapter adapter;

	/** View click listener */
	private View.OnClickListener clickListener = new TipClickListener(this);
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.roamtips);
		
		dialogBuilder = new AlertDialog.Builder(this);
		loadTips();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		loadTips();
	}

	/**
	 * Looks up the title-bar views and attaches the shared listener; TipClickListener compares the
	 * clicked view with these fields, so they must be assigned before any click arrives. Because
	 * loadTips calls this on every reload, the lookups and bindings are simply repeated each time.
	 */
	private void initViews() {
		backView = (TextView) findViewById(R.id.back_home);
		cancelView = (TextView) findViewById(R.id.cancel_tip);
		reminderView = (TextView) findViewById(R.id.create_tip);
		
		backView.setOnClickListener(clickListener);		
		cancelView.setOnClickListener(clickListener);		
		reminderView.setOnClickListener(clickListener);	
		
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(getString(R.string.roamalarm));
		
		cancelView.setVisibility(View.GONE);
		reminderView.setText("提醒");
	}
	
	/**
	 * Rebuilds the whole list from the database. The helper is opened before selectAll and closed
	 * only after the adapter is set. Each row label has the form "title---name".
	 */
	final void loadTips() 
	{
		initViews();
		tipListView = (MyDragListView) findViewById(R.id.tipListView);
		final List<String> tips = new ArrayList<String>();
		final List<Integer> images = new ArrayList<Integer>();
		final List<Integer> priorities = new ArrayList<Integer>();
		Log.v("show", "init");
		TipDatabaseHelper database = new TipDatabaseHelper(this);
		database.open();
		List<Tip> list = database.selectAll();		
		
		tipListView = (MyDragListView) this.findViewById(R.id.tipListView);
		
		List<Integer> images2 = new ArrayList<Integer>();
		
		int i = 0;
		
		Calendar calendar = Calendar.getInstance();
		
		for (Tip tip : list)
		{
			// The tip's end time in milliseconds sets the Calendar that the date text below reads
			// from.
			calendar.setTimeInMillis(tip.getEndTime());	
			String name = tip.getContent().toString();
			// long contents are cut to 10 characters; only short ones get the end time appended
			if(name.length()>10)
			{
				// A 12-character content keeps characters 0 to 9 only; a content of exactly 10
				// characters goes to the else branch.
				name=name.substring(0,10);
			}
			else{
				// Calendar.MONTH counts from 0, hence the +1: an end time in January prints month
				// 1. The fields are joined with slashes and are not zero-padded, so 9:05 prints as
				// 9/5.
				name=name+"..."+"\n结束时间："+ (calendar.get(Calendar.YEAR))+"/"+ (calendar.get(Calendar.MONTH)+1)+"/"+(calendar.get(Calendar.DAY_OF_MONTH))+"/"+ (calendar.get(Calendar.HOUR_OF_DAY))+"/"+(calendar.get(Calendar.MINUTE));
			}
			String text = String.valueOf(tip.getTitle())+"---"+name;
			tips.add(text);
			Log.v("tag", calendar.getTimeInMillis()+ "value");
			images.add(R.drawable.door_open);	
			priorities.add((int)tip.getPriority());
			images2.add(i);
			i++;
		}
		
		// The labels, the icons and the Tip list stay in the order selectAll returned them, so
		// position n in each list describes the same tip.
		adapter = new TipListAdapter(this, tips, images,list);
		tipListView.setOnItemClickListener(new TipItemClickListener(this));
		tipListView.setOnItemLongClickListener(new TipItemLongClickListener(this));
		tipListView.setOnItemLongClickListener(new TipMenuLongClickListener(this));
		tipListView.setAdapter(adapter);
		Log.v("for", "-");
		database.close();	
	}

	/**
	 * Opens the operations dialog for a row; the row view's tag must hold its Tip, or the cast
	 * fails. Both action handlers receive the dialog so they can dismiss it before acting.
	 */
	private void onTipClick(View view) 
	{
		Tip tip = (Tip) view.getTag();
		
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		
		View dialogView = inflater.inflate(R.layout.tipoperations, null);
		
		//handler button event
		TextView message = (TextView) dialogView.findViewById(R.id.dialog_message);
		TextView updateAction = (TextView) dialogView.findViewById(R.id.update_tip);
		TextView deleteAction = (TextView) dialogView.findViewById(R.id.delete_tip);

		updateAction.setOnClickListener(new TipEditClickListener(this, dialog, tip));
		deleteAction.setOnClickListener(new TipCancelClickListener(this, dialog, tip));
		
		// The custom layout is set after show() because an AlertDialog installs its own layout
		// when it is first shown, which would replace content set earlier.
		dialog.show();
		dialog.setContentView(dialogView);	
		
	}

	
	/**
	 * Shows a dialog asking to confirm the deletion of a tip
	 */
	public void showDeleteConfirm(long view)
	{
		// The long argument is a tip id; it reaches DeleteConfirmClickListener unchanged, and
		// nothing is deleted until the confirm button is pressed.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		
		View dialogView = inflater.inflate(R.layout.dialogconfirm, null);
		
		//Handle user selection
		TextView titleText = (TextView) dialogView.findViewById(R.id.dialog_title);
		titleText.setText(getString(R.string.edit));
		
		TextView messageText = (TextView) dialogView.findViewById(R.id.dialog_message2);
		messageText.setText(getString(R.string.delete_confirm_message));
		Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
		confirmButton.setText("确认");
		confirmButton.setOnClickListener(new DeleteConfirmClickListener(this, dialog, view));
		Button cancelButton = (Button) dialogView.findViewById(R.id.CancelButton);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new DeleteCancelClickListener(this, dialog));
			
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(dialogView);
	}

	/** 标题栏: 返回, 新建提醒 */
	static class TipClickListener implements View.OnClickListener {
		/**
		 * Reacts only to the back and create views; a click on any other view does nothing.
		 */
		private final RoamTips activity;

		TipClickListener(RoamTips activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v == activity.backView) {
				activity.finish();
			} else if (v == activity.reminderView) {
				activity.startActivity(new Intent(activity, RoamTipCreate.class));
			}
		}
	}

	/** 点击提醒: 打开提醒详情 */
	static class TipItemClickListener implements AdapterView.OnItemClickListener {
		private final RoamTips activity;

		TipItemClickListener(RoamTips activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, RoamTipDetail.class);
			// The row's Tip travels to RoamTipDetail as the "tip" extra.
			intent.putExtra("tip", (Tip) view.getTag());
			activity.startActivity(intent);
		}
	}

	/** 长按提醒: 确认删除 */
	static class TipItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final RoamTips activity;

		TipItemLongClickListener(RoamTips activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showDeleteConfirm(((Tip) view.getTag()).getId());
			return true;
		}
	}

	/** 长按提醒: 查看或删除的操作框 */
	static class TipMenuLongClickListener implements AdapterView.OnItemLongClickListener {
		private final RoamTips activity;

		TipMenuLongClickListener(RoamTips activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.onTipClick(view);
			return true;
		}
	}

	/** 操作框中的“查看” */
	static class TipEditClickListener implements View.OnClickListener {
		private final RoamTips activity;
		private final AlertDialog dialog;
		private final Tip tip;

		TipEditClickListener(RoamTips activity, AlertDialog dialog, Tip tip) {
			this.activity = activity;
			this.dialog = dialog;
			this.tip = tip;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Intent intent = new Intent(activity, RoamTipDetail.class);
			intent.putExtra("tip", tip);
			activity.startActivity(intent);
		}
	}

	/** 操作框中的“删除” */
	static class TipCancelClickListener implements View.OnClickListener {
		private final RoamTips activity;
		private final AlertDialog dialog;
		private final Tip tip;

		TipCancelClickListener(RoamTips activity, AlertDialog dialog, Tip tip) {
			this.activity = activity;
			this.dialog = dialog;
			this.tip = tip;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Deleting from the menu still goes through the confirmation dialog rather than
			// removing the row at once.
			activity.showDeleteConfirm(tip.getId());
		}
	}

	/** 确认删除: 删除提醒, 由 AlarmService 取消它的闹钟, 重新载入列表 */
	static class DeleteConfirmClickListener implements View.OnClickListener {
		private final RoamTips activity;
		private final AlertDialog dialog;
		private final long id;

		DeleteConfirmClickListener(RoamTips activity, AlertDialog dialog, long id) {
			this.activity = activity;
			this.dialog = dialog;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			TipDatabaseHelper database = new TipDatabaseHelper(activity);
			database.open();
			// The Tip is read before deleteById so it can still be sent to AlarmService; swapping
			// the two calls would look up a row that is already gone.
			Tip tip = database.selectById(id);
			database.deleteById(id);
			database.close();
			Intent intent = new Intent(activity, AlarmService.class);
			intent.putExtra("ACTION", "cancel");
			intent.putExtra("model", tip);
			activity.startService(intent);
			// Reloading the list makes the deleted row disappear from the screen.
			activity.loadTips();
		}
	}

	/**
	 * Closing the confirmation this way leaves the database and alarms untouched.
	 */
	static class DeleteCancelClickListener implements View.OnClickListener {
		private final AlertDialog dialog;

		DeleteCancelClickListener(RoamTips activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
}
