/*
 * Shows the traffic-monitor setup guide. The back control closes it. The install button opens
 * TrafficMain and finishes the guide, so going back from the monitor skips this page.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

public class TrafficGuideActivity extends SuperActivity{
	
	
	
	
	private TextView titleText=null;
	private TextView installText=null;
	
	
	
	Button install_Button=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_guide);
		
		initViews();
		initInstallButton();
	}
	
	private void initViews(){
		// Bound to the common back button, whose listener only calls finish().
		titleText =(TextView)findViewById(R.id.common_button_back);
		installText=(TextView) findViewById(R.id.guide_install_tv);
		installText.setText("自助安装");
		
		titleText.setOnClickListener(new GuideInstallListener(this));
	}
	
	private void initInstallButton(){
		install_Button=(Button) findViewById(R.id.guide_request_register_btn);
		install_Button.setOnClickListener(clickListener);
	}
	
	
	/**
	 * Created with the instance, before onCreate, so it is ready when initInstallButton attaches
	 * it.
	 */
	private View.OnClickListener clickListener=new GuideClickListener(this);

	/** 返回 */
	static class GuideInstallListener implements View.OnClickListener {
		private final TrafficGuideActivity activity;

		GuideInstallListener(TrafficGuideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 自助安装: 进入流量监控 */
	static class GuideClickListener implements View.OnClickListener {
		private final TrafficGuideActivity activity;

		GuideClickListener(TrafficGuideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, TrafficMain.class));
			// Calling finish() after starting TrafficMain takes the guide off the back stack.
			activity.finish();
		}
	}
}
