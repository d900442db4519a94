/*
 * City picker that lists the entries from CityInfo.getCityList and returns the tapped city's name
 * and code to the caller through setResult. The activity and CityAdapter share one cityItems list,
 * so positions from the ListView index straight into it. The back button closes the screen without
 * a result.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.peace.mobilemanager.adapter.CityAdapter;
import com.zalvilio.peace.mobilemanager.business.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends SuperActivity {

	private TextView backView = null;
	private TextView titleView = null;

	private ListView cityList = null;
	private CityAdapter cityAdapter = null;
	List<CityInfo.CityItem> cityItems = null;
	private CityInfo cityInfo = null;
	int loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_layout);

		loginType = getIntent().getIntExtra("loginType",
				1);

		cityItems = new ArrayList<CityInfo.CityItem>();
		// The adapter holds this same list, which is filled on the next lines before setAdapter,
		// so no change notification is needed.
		cityAdapter = new CityAdapter(this, cityItems);

		cityInfo = new CityInfo(this);
		// 加载城市列表
		cityItems.addAll(cityInfo.getCityList());

		initTitleBar();
		initCityList();

	}

	private void initTitleBar() {
		backView = (TextView) findViewById(R.id.home_back);
		titleView = (TextView) findViewById(R.id.home_title);
		titleView.setText("选择城市");
		backView.setOnClickListener(new OnCityBackClickListener(this));
	}

	private void initCityList() {
		cityList = (ListView) findViewById(R.id.city_list);
		cityList.setDividerHeight(0);
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Created in a field initializer, which runs before onCreate, so initCityList never binds a
	 * null listener.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new OnCityItemClickListener(this);

	/** 返回 */
	static class OnCityBackClickListener implements View.OnClickListener {
		final CityActivity activity;

		OnCityBackClickListener(CityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			activity.finish();
		}
	}

	/** 选中城市: 以 CityName、CityCode 交回 */
	static class OnCityItemClickListener implements AdapterView.OnItemClickListener {
		final CityActivity activity;

		OnCityItemClickListener(CityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position maps directly into cityItems because no header views are added to the list.
			CityInfo.CityItem item = activity.cityItems.get(position);
			Intent data = new Intent();
			data.putExtra("CityName", item.getName());
			data.putExtra("CityCode", item.getCode());
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}
}
