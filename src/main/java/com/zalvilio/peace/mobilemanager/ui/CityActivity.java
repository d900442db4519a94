package com.zalvilio.peace.mobilemanager.ui;

import android.os.Bundle;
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

	private AdapterView.OnItemClickListener itemClickListener = new OnCityItemClickListener(this);
}
