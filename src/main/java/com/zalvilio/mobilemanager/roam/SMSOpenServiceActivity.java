/*
 * Offers two choices on the smsopenservice screen. Each choice sends a message through
 * SMSOpenServiceBusiness.initPISend to the same destination string, with the code 3391 for the
 * first view and 3392 for the second, and then closes the screen.
 */
package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.roam.business.SMSOpenServiceBusiness;

/**
 * Activity for SMS operations
 */
public class SMSOpenServiceActivity extends SuperActivity
{
	public class SmsOptionClickListener implements View.OnClickListener{
		
		private SMSOpenServiceActivity activity;
		
		public SmsOptionClickListener(SMSOpenServiceActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			// The clicked view is matched by identity against the two fields set in onCreate; any
			// other view is ignored and the activity stays open.
			if(view == activity.optionOneView)
			{
				activity.smsSender.initPISend("10001 ", "3391");
				activity.finish();
			}
			else if(view == activity.optionTwoView)
			{
				activity.smsSender.initPISend("10001 ", "3392");
				activity.finish();
			}
		}
		
	}

	private SMSOpenServiceBusiness smsSender;
	private TextView optionOneView;
	private TextView optionTwoView;
	private SmsOptionClickListener clickListener;

	@Override
	protected void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
		setContentView(R.layout.smsopenservice);
		
		// The sender is created before the listeners are attached, so it exists by the time either
		// option is clicked.
		smsSender = new SMSOpenServiceBusiness(this);
	    optionOneView = (TextView)this.findViewById(R.id.monthlyView);
	    optionTwoView = (TextView)this.findViewById(R.id.dailyView);
		
	    clickListener = new SmsOptionClickListener(this);
	    optionOneView.setOnClickListener(clickListener);
	    optionTwoView.setOnClickListener(clickListener);		
	}

}
