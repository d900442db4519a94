package com.zalvilio.mobilemanager.traffic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

/**
 * Guide screen offering self-install. The back text and the install button get separate listeners.
 */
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
		// titleText holds the shared back-button view and is wired to GuideInstallListener.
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
	 * Created at construction, so it already exists when initInstallButton attaches it.
	 */
	private View.OnClickListener clickListener=new GuideClickListener(this);
	

}
