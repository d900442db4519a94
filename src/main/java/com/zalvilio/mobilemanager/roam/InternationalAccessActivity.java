package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.CountryCodeAdapter;
import com.zalvilio.mobilemanager.model.CountryCode;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class InternationalAccessActivity extends SuperActivity {

	private Button submitButton;
	private ListView countryList;
	private CountryCodeAdapter countryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.international_access_activity);

		initViews();
	}

	private void initViews() {
		submitButton = (Button) findViewById(R.id.submit);
		countryList = (ListView) findViewById(R.id.countrylist);
		
		submitButton.setOnClickListener(new InternationalAccessClickListener(
				this));
		
		submitButton.setLayoutParams(MethodUtil.getLinearLay_1(60.0F * defineApp.getScreen_display().getScale(this), 33.0F * defineApp.getScreen_display().getScale(this), this, R.drawable.buttonshape));

		countryAdapter = new CountryCodeAdapter(this, getCountryList());
		countryList.setAdapter(countryAdapter);
	}

	private List<CountryCode> getCountryList() {
		List<CountryCode> list = new ArrayList<CountryCode>();
		CountryCode header = new CountryCode("国家地区", "国际接入码");
		CountryCode taiwan = new CountryCode("台湾", "005");
		CountryCode japan = new CountryCode("日本","010");
        CountryCode mongolia = new CountryCode("蒙古", "002");
		CountryCode korea = new CountryCode("韩国", "00700");
		CountryCode northAmerica = new CountryCode("加拿大、美国", "011");
		CountryCode hongKongIndonesia = new CountryCode("香港、印度尼西亚","001");
		CountryCode others = new CountryCode("澳门、孟加拉、墨西哥、以色列、印度", "00");
        
		list.add(header);
		list.add(taiwan);
		list.add(japan);
		list.add(mongolia);
		list.add(korea);
		list.add(northAmerica);
		list.add(hongKongIndonesia);
		list.add(others);
		
		return list;
	}
}
