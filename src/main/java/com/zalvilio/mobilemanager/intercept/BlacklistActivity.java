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
import com.zalvilio.mobilemanager.adapter.BlacklistAdapter;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.report.BlackListDao;
import com.zalvilio.mobilemanager.report.DatabaseHelper;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing blacklist entries. The entries are reloaded from the database every time the
 * screen returns to the foreground.
 */
public class BlacklistActivity extends SuperActivity {
	
	private ListView blacklistView;
	BlacklistAdapter blacklistAdapter;
	/**
	 * The adapter holds this same list instance. Only clear and refill it, never reassign it, or
	 * the adapter keeps showing the old list.
	 */
	List<BlackList> blackLists = new ArrayList<BlackList>();
	
	private Button addButton;
	private Button deleteButton;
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
		
		// Reloading here rather than in onCreate picks up entries that other screens added or
		// removed while this one was in the background.
		loadBlacklist();
	}

	private void initViews() {
		addButton = (Button) findViewById(R.id.add_button);
		deleteButton = (Button) findViewById(R.id.delete_button);
		blacklistView = (ListView) findViewById(R.id.blacklist);
		addButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		blacklistAdapter = new BlacklistAdapter(this, blackLists);
		blacklistView.setAdapter(blacklistAdapter);
		blacklistView.setOnItemClickListener(new BlacklistItemClickListener(this));
		blacklistView.setOnItemLongClickListener(new BlacklistItemLongClickListener(this));

		// Requested size is the base size times the screen scale. With a scale of 1.5 the button
		// asks for 90 by 49.5.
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
		DatabaseHelper helper = new DatabaseHelper(this);
		BlackListDao blackListDao = new BlackListDao(helper);
		// getAll runs while the helper is open, and the helper is closed right after. Only the
		// returned list is used past this point.
		blackList = blackListDao.getAll();
		helper.close();
		
		// The list is refilled in place so the adapter sees the new rows once it is notified.
		blackLists.clear();
		blackLists.addAll(blackList);
		blacklistAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the add dialog from a custom layout. Each of the four option listeners is handed the
	 * same dialog instance.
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

		// The layout is set only after show(). An AlertDialog installs its own content when first
		// shown and would overwrite a layout set earlier.
		addDialog.show();
		addDialog.setContentView(dialog_layout);
	}

	/**
	 * index is used directly as a position in blackLists, since this list has no header. It is
	 * valid only while the list is unchanged.
	 */
	final void showItemDialog(int index) {
		BlackList blackList = blackLists.get(index);
		
		AlertDialog itemDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = LayoutInflater.from(this).inflate(
				R.layout.list_dialog_blacklist, null);
		
		TextView title = (TextView) dialog_layout.findViewById(R.id.dialog_title);
		// Entries without a name are titled by their number instead.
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
		// The delete listener also gets the index, which points at the right entry only until the
		// list is reloaded.
		delOption.setOnClickListener(new ItemDeleteListener(this, itemDialog, blackList, index));
		makeOption.setOnClickListener(new ItemOptionThreeListener(this, itemDialog, blackList));
		copyOption.setOnClickListener(new ItemOptionFourListener(this, itemDialog, blackList));
		
		itemDialog.show();
		itemDialog.getWindow().setContentView(dialog_layout);
	}
}
