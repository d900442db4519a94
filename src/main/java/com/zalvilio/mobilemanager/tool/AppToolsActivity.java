/*
 * Shows the tools menu and routes its taps through one shared listener. The two items open the
 * phone-capability screen or the signal-strength screen, and any other view, including the back
 * button, closes the menu.
 */
package com.zalvilio.mobilemanager.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

public class AppToolsActivity extends SuperActivity{
	private TextView backButton;
	 private RelativeLayout firstItem,secondItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_main);
		
		this.initViews();
	}
	
	private void initViews(){
		backButton=(TextView)findViewById(R.id.common_button_back);
		firstItem=(RelativeLayout)findViewById(R.id.apptools_ketm);
		secondItem=(RelativeLayout)findViewById(R.id.apptools_ketm3);
		
		backButton.setOnClickListener(clickListener);
		firstItem.setOnClickListener(clickListener);
		secondItem.setOnClickListener(clickListener);
	}
	
	/**
	 * Field initializers run when the activity is constructed, before onCreate, so this listener
	 * already exists when initViews registers it even though it is declared below.
	 */
	private final View.OnClickListener clickListener=new AppToolsClickListener(this);

	/**
	 * 返回键关闭菜单; 第一项打开手机性能, 第二项打开信号强度
	 */
	static class AppToolsClickListener implements View.OnClickListener{
		private final AppToolsActivity activity;

		AppToolsClickListener(AppToolsActivity activity){
			this.activity=activity;
		}

		@Override
		public void onClick(View v){
			// Matching is by object identity against the two stored items, and any other view
			// falls through to finish(). A new clickable view needs its own branch before the
			// else, or tapping it will close the menu.
			if(v==activity.firstItem){
				activity.startActivity(new Intent(activity,ToolCapabilityActivity.class));
			}else if(v==activity.secondItem){
				activity.startActivity(new Intent(activity,ToolSignalActivity.class));
			}else{
				activity.finish();
			}
		}
	}
}
