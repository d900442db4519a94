/*
 * Lists the history of past detections for the user passed in the intent. onCreate hands the
 * activity to Debug_History_Business_Ui and calls initView, initControl and getHistoryData in that
 * order. The controller can reach the public userInfo and records fields through that reference.
 * This activity receives the clicks and compares the clicked view against the controller's view
 * fields.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.peace.mobilemanager.business.ui.Debug_History_Business_Ui;
import com.zalvilio.peace.mobilemanager.entity.DetectRecor;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障历史
 */
public class DebugHistoryActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String logTag = "DebugHistoryActivity";

	public UserInfo userInfo = null;

	/**
	 * Starts as an empty list in onCreate, so the controller sees a list, not null, before any
	 * data arrives.
	 */
	public List<DetectRecor> records = null;

	Debug_History_Business_Ui historyController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_history);
		userInfo = (UserInfo) (this.getIntent().getExtras().getSerializable("UserInfo"));
		records = new ArrayList<DetectRecor>();
		historyController = new Debug_History_Business_Ui(this);
		historyController.initView();
		historyController.initControl();
		historyController.getHistoryData();
	}

	/**
	 * 点击监听
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the controller's fields; a click on any other
		// view does nothing.
		if (v == historyController.top_back_text) {// 点击返回
			finish();
		}else if(v==historyController.debug_history_text){
			historyController.clearRepariHistory();
		}
	}

	/**
	 * 选中历史记录
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


	}

}
