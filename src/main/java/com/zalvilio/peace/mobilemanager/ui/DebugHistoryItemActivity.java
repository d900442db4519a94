/*
 * Shows the items of one detection record passed in the intent under "DetectRecor". onCreate
 * copies the record's items into the list given to DetectItemAdapter, then initViews binds the
 * list view and the back text. The back text only closes the page.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.DetectItemAdapter;
import com.zalvilio.peace.mobilemanager.entity.DetectRecor;
import com.zalvilio.peace.mobilemanager.entity.DetecteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障历史详情
 */
public class DebugHistoryItemActivity extends SuperActivity {
	private Context context = null;

	
	TextView backText = null;

	private ListView itemList = null;

	private DetectRecor detectRecord = null;

	private List<DetecteItem> items = null;
	private DetectItemAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_history_detail);
		context = this;
		items = new ArrayList<DetecteItem>();
		adapter=new DetectItemAdapter(context, items);
		// The intent and its extras are both null-checked, so opening this page without a record
		// leaves items empty instead of throwing here.
		if (getIntent() != null && getIntent().getExtras() != null) {
			detectRecord = (DetectRecor) getIntent().getExtras().getSerializable("DetectRecor");
		}
		if (detectRecord != null) {
			// Items are copied in before initViews attaches the adapter to the list view.
			items.addAll(detectRecord.getDetectItems());
		}
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backText = (TextView) findViewById(R.id.back);
		backText.setOnClickListener(backListener);
		itemList=(ListView) findViewById(R.id.noaccess_list);
		itemList.setAdapter(adapter);
	}


	/**
	 * Field initializers run at construction, so this listener already exists when initViews
	 * registers it.
	 */
	private View.OnClickListener backListener = new DebugHistoryItemBackListener(this);

	/** 返回 */
	static class DebugHistoryItemBackListener implements View.OnClickListener {
		final DebugHistoryItemActivity activity;

		DebugHistoryItemBackListener(DebugHistoryItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
