/*
 * Shows roaming information through helper objects that all hold this activity. RoamInfoInit owns
 * the views, including a view flipper; RoamInfoBusiness loads data; OpenServiceTypeBusiness fills
 * text values. onStart runs the animation and starts a load each time the screen becomes visible.
 * initPageItem fills the page and flips it to the content. As an ILogin, invokBusinss reloads
 * through the same path, and autoLogin delegates to LoginBusiness.
 */
package com.zalvilio.mobilemanager.roam;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.ILogin;
import com.zalvilio.mobilemanager.business.LoginBusiness;
import com.zalvilio.mobilemanager.roam.business.OpenServiceTypeBusiness;
import com.zalvilio.mobilemanager.roam.business.RoamInfoBusiness;
import com.zalvilio.mobilemanager.roam.business.RoamInfoInit;

public class RoamInfo extends SuperActivity implements ILogin {

	private long refreshInterval = 1000L;
	
	public RoamInfoInit roamInfoInit;
	public RoamInfoBusiness roamInfoBusiness;
	private OpenServiceTypeBusiness pageSwitcher;
	
	private LoginBusiness serviceChecker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_info_activity);
		
		serviceChecker = new LoginBusiness(this, this);
		
		// These helpers are created in onCreate because onStart, which runs after it, calls
		// roamInfoInit and roamInfoBusiness immediately.
		roamInfoInit = new RoamInfoInit(this);
		roamInfoBusiness = new RoamInfoBusiness(this);
		pageSwitcher = new OpenServiceTypeBusiness(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		roamInfoInit.AnimationInfo();
		roamInfoBusiness.loadData();
	}
	
	/**
	 * 加载数据
	 */
	public void initPageItem() {
		// Any exception while filling the page prints its trace and closes the activity, so a
		// half-filled page is never left on screen.
		try {
			roamInfoInit.initBusinessControlInfo();
			pageSwitcher.fillTextValue(0);
			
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
		// Switches the flipper to its second child (index 1); until this runs, the flipper shows
		// whichever child it started on.
		roamInfoInit.mViewFlipper.setDisplayedChild(1);
	}
	
	/**
	 * 显示客服热线
	 */
	public void showServiceHotline() {
		TextView hotlineView = (TextView)findViewById(R.id.hotline);
		SpannableString hotline = new SpannableString(getString(R.string.roam_info_hotlie_format));
		// The span covers characters 14 to 18 of the formatted string, because the end index 19 is
		// exclusive. The link only lands on the right text if the resource keeps that text at
		// those positions. A string shorter than 19 characters makes setSpan throw
		// IndexOutOfBoundsException.
		hotline.setSpan(new NoLineClickSpan("tel:10000", Color.RED, true), 14, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		hotlineView.setText(hotline);
		// Without LinkMovementMethod, taps on the span are not dispatched and the link does
		// nothing.
		hotlineView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void invokBusinss() {
		// Reloads the same way onStart does, so a login callback refreshes the page data.
		roamInfoBusiness.loadData();
	}
	
	public void autoLogin() {
		serviceChecker.autologIn();
	}

}
