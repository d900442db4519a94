/*
 * Shows a fixed table of holiday destinations and how roaming works at each. onCreate sets the
 * toppage_layout and calls initViews, which binds the back control, sets the title, wraps the list
 * from createDestinationList in a TouristRoamAdapter and shows the hint view. The data is built in
 * code each time the activity is created, and no database or network is involved.
 */
package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.TouristRoamAdapter;
import com.zalvilio.mobilemanager.model.EmbassyTel;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for displaying the main tourist destinations and their roaming methods
 */
public class TouristRoamActivity extends SuperActivity {

	private ListView destinationList;
	private TouristRoamAdapter adapter;
	private TextView hintView;
	private TextView backView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.toppage_layout);
		initViews();
	}

	private void initViews()
	{
		backView = (TextView) findViewById(R.id.back_home);
		titleView = (TextView) findViewById(R.id.title);
		destinationList = (ListView) findViewById(R.id.list);
		hintView = (TextView) findViewById(R.id.hint);		
		backView.setOnClickListener(new TouristBackClickListener(this));
		// The title is set in code, which replaces whatever text the shared layout provides.
		titleView.setText("主要旅游胜地漫游方式");
		//build data set		
		adapter = new TouristRoamAdapter(this, createDestinationList());
		destinationList.setAdapter(adapter);
		// The hint view is shown explicitly because the reused layout may leave it hidden.
		hintView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns nine EmbassyTel rows with four strings each: place, country or region, roaming
	 * method and card type. The first row holds the column headings, so it must stay at index 0 to
	 * appear as the table header. Rows are displayed in the order they are added.
	 */
	private List<EmbassyTel> createDestinationList()
	{
		List<EmbassyTel> list = new ArrayList<EmbassyTel>();

		EmbassyTel code_1 = new EmbassyTel("旅游胜地","国家地区" ,"漫游方式","UIM卡类型");
		EmbassyTel code_2 = new EmbassyTel("巴厘岛" ,"印度尼西亚","C网和G网漫游方式","天翼UIM卡或天翼国际卡");
		EmbassyTel code_3 = new EmbassyTel("北海道" ,"日本"    ,"G网方式或C网方式漫游" ,"天翼UIM卡或天翼国际卡");
		EmbassyTel code_4 = new EmbassyTel("迪拜" ,"阿联酋"    ,"G网方式漫游" ,"天翼UIM卡或天翼国际卡");
		EmbassyTel code_5 = new EmbassyTel("济州岛" ,"韩国"    ,"G网方式或C网方式漫游","天翼UIM卡或天翼国际卡");
		EmbassyTel code_6 = new EmbassyTel("普吉岛" ,"泰国"    ,"G网方式漫游" ,"天翼UIM卡或天翼国际卡");
		EmbassyTel code_7 = new EmbassyTel("塔西提岛" ,"法属波利尼西亚" ,"G网方式漫游" ,"天翼UIM卡或天翼国际卡");
		EmbassyTel code_8 = new EmbassyTel("塞班岛" ,"北马里亚纳群岛" ,"G网方式漫游" ,"天翼UIM卡或天翼国际卡");
		EmbassyTel code_9 = new EmbassyTel("天宁岛" ,"北马里亚纳群岛" ,"G网方式漫游" ,"天翼UIM卡或天翼国际卡");
		
		list.add(code_1);
		list.add(code_2);
		list.add(code_3);		
		list.add(code_4);
		list.add(code_5);
		list.add(code_6);
		list.add(code_7);
		list.add(code_8);
		list.add(code_9);
		
		return list;
	}

	/** 返回 */
	static class TouristBackClickListener implements View.OnClickListener {
		private final TouristRoamActivity activity;

		TouristBackClickListener(TouristRoamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Any click on the back view simply closes the activity.
			activity.finish();
		}
	}
}
