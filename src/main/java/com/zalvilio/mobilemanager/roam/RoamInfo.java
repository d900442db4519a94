package com.zalvilio.mobilemanager.roam;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.ConfirmHelper;
import com.zalvilio.mobilemanager.business.FlowBalanceCallback;
import com.zalvilio.mobilemanager.roam.info.RoamDataLoader;
import com.zalvilio.mobilemanager.roam.info.RoamDetailLoader;
import com.zalvilio.mobilemanager.roam.info.RoamPageSwitcher;

public class RoamInfo extends SuperActivity implements FlowBalanceCallback {

	private long refreshInterval = 1000L;
	
	public RoamDataLoader dataLoader;
	public RoamDetailLoader detailLoader;
	private RoamPageSwitcher pageSwitcher;
	
	private ConfirmHelper serviceChecker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_info_activity);
		
		serviceChecker = new ConfirmHelper(this, this);
		
		dataLoader = new RoamDataLoader(this);
		detailLoader = new RoamDetailLoader(this);
		pageSwitcher = new RoamPageSwitcher(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		dataLoader.init();
		detailLoader.load();
	}
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		try {
			dataLoader.showData();
			pageSwitcher.switchTo(0);
			
			showServiceHotline();
			
			showContent();
		} catch(Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * 显示内容
	 */
	private void showContent() {
		dataLoader.flipper.setDisplayedChild(1);
	}
	
	/**
	 * 显示客服热线
	 */
	public void showServiceHotline() {
		TextView hotlineView = (TextView)findViewById(R.id.hotline);
		SpannableString hotline = new SpannableString(getString(R.string.roam_info_hotlie_format));
		hotline.setSpan(new NoLineClickSpan("tel:10000", Color.RED, true), 14, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		hotlineView.setText(hotline);
		hotlineView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void refresh() {
		detailLoader.load();
	}
	
	public void checkServiceSettings() {
		serviceChecker.show();
	}

}
