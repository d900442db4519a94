/*
 * Shows a fixed list of international access codes by country or region, with a button that closes
 * the screen. onCreate sets the layout first and then calls initViews, because the view lookups
 * need the inflated layout. getCountryList builds the rows in display order and hands them to the
 * adapter. The click listener keeps the activity only so it can call finish.
 */
package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.InternationalAccessAdapter;
import com.zalvilio.mobilemanager.model.EmbassyTel;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class InternationalAccessActivity extends SuperActivity {

	private Button submitButton;
	private ListView countryList;
	private InternationalAccessAdapter countryAdapter;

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
		
		// Multiplies 60 and 33 by the display scale and passes the results, with the button shape
		// drawable, to MethodUtil.getLinearLay_1. With a scale of 2.0 it passes 120 and 66. The
		// result replaces the button's layout params.
		submitButton.setLayoutParams(MethodUtil.getLinearLay_1(60.0F * defineApp.getScreen_display().getScale(this), 33.0F * defineApp.getScreen_display().getScale(this), this, R.drawable.buttonshape));

		countryAdapter = new InternationalAccessAdapter(this, getCountryList());
		countryList.setAdapter(countryAdapter);
	}

	private List<EmbassyTel> getCountryList() {
		// The header row is an EmbassyTel like the data rows, so the adapter draws it at position
		// 0. The order of the add calls below is the order on screen.
		List<EmbassyTel> list = new ArrayList<EmbassyTel>();
		EmbassyTel header = new EmbassyTel("国家地区", "国际接入码");
		EmbassyTel taiwan = new EmbassyTel("台湾", "005");
		EmbassyTel japan = new EmbassyTel("日本","010");
        EmbassyTel mongolia = new EmbassyTel("蒙古", "002");
		EmbassyTel korea = new EmbassyTel("韩国", "00700");
		EmbassyTel northAmerica = new EmbassyTel("加拿大、美国", "011");
		EmbassyTel hongKongIndonesia = new EmbassyTel("香港、印度尼西亚","001");
		// Regions that share one access code are merged into a single row, with their names joined
		// by an ideographic comma.
		EmbassyTel others = new EmbassyTel("澳门、孟加拉、墨西哥、以色列、印度", "00");
        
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

	/** 返回 */
	static class InternationalAccessClickListener implements View.OnClickListener {
		private final InternationalAccessActivity activity;

		InternationalAccessClickListener(InternationalAccessActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Finishing removes this screen and returns to whatever started it.
			activity.finish();
		}
	}
}
