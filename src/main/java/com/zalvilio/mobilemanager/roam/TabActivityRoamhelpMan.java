/*
 * Shows the roamhelp_man layout and nothing more; onCreate only sets the content view.
 */
package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

/**
 * Activity for roaming helpTab 
 */
public class TabActivityRoamhelpMan extends SuperActivity
{
	
	/**
	 * These button fields start as null and are not assigned in the code shown.
	 */
	private Button firstButton = null;
	private Button secondButton = null;
	private Button thirdButton = null;
	private Button fourthButton = null;
	private Button fifthButton = null;
	private Button sixthButton = null;
	private Button seventhButton = null;
	private Button eighthButton = null;
	private Button ninthButton = null;
	
	/** View clickListener */
	private final View.OnClickListener clickListener = new RoamhelpManClickListener(this);

	/**
	 * Called when the activity is created
	 */
	@Override
	protected void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
		setContentView(R.layout.roamhelp_man);
	}

	/** 返回 */
	static class RoamhelpManClickListener implements View.OnClickListener {
		private final TabActivityRoamhelpMan activity;

		RoamhelpManClickListener(TabActivityRoamhelpMan activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Finishes the activity without checking which view was clicked, so any view that uses
			// this listener acts as a back control.
			activity.finish();
		}
	}
}
