package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

/**
 * Activity for the roaming help call tab
 */
public class TabActivityRoamhelpCall extends SuperActivity 
{
	
	private TextView backView = null;
	private Button hotlineButton = null;
	private Button serviceButton = null;
	/**
	 * Built when the activity object is constructed, before onCreate has loaded the layout. The
	 * views it is attached to exist only after setContentView.
	 */
	private final View.OnClickListener clickListener = new RoamhelpCallClickListener(this);

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.roamhelp_call);
		backView = (TextView) findViewById(R.id.back_home);
		// One listener serves the back view, the hotline button and the service button.
		backView.setOnClickListener(clickListener);
		hotlineButton = (Button) findViewById(R.id.bt_phone);
		hotlineButton.setOnClickListener(clickListener);
		serviceButton = (Button) findViewById(R.id.bt_sms);
		serviceButton.setOnClickListener(clickListener);
		
	}

}
