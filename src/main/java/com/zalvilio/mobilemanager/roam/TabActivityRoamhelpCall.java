/*
 * Shows the roaming help call screen with three controls that share one listener. Back closes the
 * activity, the hotline button dials the number held in a string resource through
 * MethodUtil.onPhoneCall, and the service button opens SMSOpenServiceActivity.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.MethodUtil;

/**
 * Activity for the roaming help call tab
 */
public class TabActivityRoamhelpCall extends SuperActivity 
{
	
	private TextView backView = null;
	private Button hotlineButton = null;
	private Button serviceButton = null;
	/**
	 * Building the listener during construction only stores the activity reference; the view
	 * fields it compares against are filled in onCreate, before any click can reach it.
	 */
	private final View.OnClickListener clickListener = new RoamhelpCallClickListener(this);

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.roamhelp_call);
		backView = (TextView) findViewById(R.id.back_home);
		backView.setOnClickListener(clickListener);
		hotlineButton = (Button) findViewById(R.id.bt_phone);
		hotlineButton.setOnClickListener(clickListener);
		serviceButton = (Button) findViewById(R.id.bt_sms);
		serviceButton.setOnClickListener(clickListener);
		
	}

	/** 返回; 拨打国际漫游咨询电话; 以短信开通漫游业务 */
	static class RoamhelpCallClickListener implements View.OnClickListener {
		private final TabActivityRoamhelpCall activity;

		RoamhelpCallClickListener(TabActivityRoamhelpCall activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v == activity.backView) {
				activity.finish();
			} else if (v == activity.hotlineButton) {
				// The number comes from the string resource rather than from the code, so changing
				// it needs only a resource change.
				MethodUtil.onPhoneCall(activity, activity.getString(R.string.roam_phone_consult_number_01));
			} else if (v == activity.serviceButton) {
				activity.startActivity(new Intent(activity, SMSOpenServiceActivity.class));
			}
		}
	}
}
