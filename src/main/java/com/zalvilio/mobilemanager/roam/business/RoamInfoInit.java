/*
 * Binds the roaming screen's views to an activity and wires their clicks. The constructor handles
 * only the title bar and the ViewFlipper with its loading views. initBusinessControlInfo is called
 * separately; it binds the data views and then runs initEvent, which reads the parsed roaming data
 * and the country through roamInfo.roamInfoBusiness. It therefore needs the query callback to have
 * finished first. Title-bar clicks go through the shared RoamOnClickItems listener. The data
 * buttons get their own listeners that send an SMS or place a call. AnimationInfo starts or stops
 * the loading animation depending on which flipper child is showing.
 */
package com.zalvilio.mobilemanager.roam.business;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.Country;
import com.zalvilio.mobilemanager.model.CountryRoam2;
import com.zalvilio.mobilemanager.roam.ActivityRoamHelp;
import com.zalvilio.mobilemanager.roam.RoamInfo;
import com.zalvilio.mobilemanager.roam.RoamTips;
import com.zalvilio.mobilemanager.util.MethodUtil;

public class RoamInfoInit {
	/**
	 * Set to child 0 in initWidget; AnimationInfo treats child 0 as the state that needs a running
	 * loading animation.
	 */
	public ViewFlipper mViewFlipper;
	public LinearLayout roam_middle_empty_loding;
	public ImageView animation_loading_iv;

	

	private TextView mTipsBtn;
	private TextView mSetBtn;
	private TextView mBackBtn;

	public ScrollView scrollview;
	public TextView phonenumber;
	public TextView roamcountry;
	public TextView roam_up_card_name;
	public TextView currentmoney;
	public TextView phoneModel;
	public TextView roam_up_card_message;
	public TextView usetraffic;

	public TextView middle_call_mainland;
	public TextView middle_call_local;
	public TextView middle_call_other;
	public TextView middle_call_receive;
	public Button phone_call_method;
	public LinearLayout middle_call_l;
	public LinearLayout middle_call_no;
	public TextView tv_call_info;

	public TextView middle_sms_mainland;
	public TextView middle_sms_other;
	public TextView middle_sms_receive;
	public Button sms_send_method;
	public LinearLayout middle_sms_l;
	public LinearLayout middle_sms_no;
	public TextView tv_sms_info;

	public TextView middle_traffic_info;
	public TextView middle_warning_info;
	public Button flow_click_open;
	
	public TextView tv_frequency;
	public Button roam_down_telephone_consult_01;
	public Button roam_down_telephone_consult_02;
	LinearLayout roam_up_balance_cumulation_l;

	/**
	 * One listener instance shared by all three title-bar buttons, which it tells apart by view
	 * id.
	 */
	private RoamOnClickItems roamOnClickItems;
	private RoamInfo roamInfo;
	private SMSOpenServiceBusiness smsBusiness;
	private Country country;
	private Location location;
	private String phone;
	/**
	 * roamInfo must already have its content view set, because both init methods dereference the
	 * results of findViewById at once.
	 */
	public RoamInfoInit(RoamInfo roamInfo) {
		this.roamInfo = roamInfo;
		this.smsBusiness = new SMSOpenServiceBusiness(roamInfo);
		 initTopWidget();
		initWidget();
	}

	private void initTopWidget() {
		mBackBtn = (TextView) roamInfo.findViewById(R.id.top_back_text);
		mTipsBtn = (TextView) roamInfo.findViewById(R.id.id_tv_tips);
		mSetBtn = (TextView) roamInfo.findViewById(R.id.id_tv_set);
		// The listener receives this object so that it can reach roamInfo when handling a click.
		roamOnClickItems = new RoamOnClickItems(this);
		mBackBtn.setOnClickListener(roamOnClickItems);
		mTipsBtn.setOnClickListener(roamOnClickItems);
		mSetBtn.setOnClickListener(roamOnClickItems);
		TextView top_title = (TextView) roamInfo.findViewById(R.id.main_title_txt);
		top_title.setText(roamInfo.getString(R.string.roam));
	}

	private void initWidget() {
		mViewFlipper = (ViewFlipper) roamInfo.findViewById(R.id.roam_acitivity_info_viewflipper);
		mViewFlipper.setDisplayedChild(0);
		roam_middle_empty_loding = (LinearLayout) roamInfo.findViewById(R.id.roam_middle_empty_loding);
		// Searched inside the loading container rather than the whole activity.
		animation_loading_iv = (ImageView) roam_middle_empty_loding.findViewById(R.id.animation_loading);
	}


	/**
	 * Public and separate from the constructor because these views are filled from response data.
	 * Call it only after getCountryRoam can return a value.
	 */
	public void initBusinessControlInfo() {
		scrollview = (ScrollView) roamInfo.findViewById(R.id.roam_acitivity_info_middle_sv);
		phonenumber = (TextView) roamInfo.findViewById(R.id.roam_up_phonenumber);
		roamcountry = (TextView) roamInfo.findViewById(R.id.roam_up_roamcountry);
		roam_up_card_name = (TextView) roamInfo.findViewById(R.id.roam_up_card_name);
		currentmoney = (TextView) roamInfo.findViewById(R.id.roam_up_currentmoney);
		phoneModel = (TextView) roamInfo.findViewById(R.id.roam_up_phone_model);
		roam_up_card_message = (TextView) roamInfo.findViewById(R.id.roam_up_card_message);
		usetraffic = (TextView) roamInfo.findViewById(R.id.roam_up_usetraffic);

		middle_call_mainland = (TextView) roamInfo.findViewById(R.id.middle_call_mainland);
		middle_call_local = (TextView) roamInfo.findViewById(R.id.middle_call_local);
		middle_call_other = (TextView) roamInfo.findViewById(R.id.middle_call_other);
		middle_call_receive = (TextView) roamInfo.findViewById(R.id.middle_call_receive);
		phone_call_method = (Button) roamInfo.findViewById(R.id.phone_call_method);
		middle_call_l = (LinearLayout) roamInfo.findViewById(R.id.middle_call_l);
		middle_call_no = (LinearLayout) roamInfo.findViewById(R.id.middle_call_no);
		tv_call_info = (TextView) roamInfo.findViewById(R.id.tv_call_info);

		middle_sms_mainland = (TextView) roamInfo.findViewById(R.id.middle_sms_mainland);
		middle_sms_other = (TextView) roamInfo.findViewById(R.id.middle_sms_other);
		middle_sms_receive = (TextView) roamInfo.findViewById(R.id.middle_sms_receive);
		sms_send_method = (Button) roamInfo.findViewById(R.id.sms_send_method);
		middle_sms_l = (LinearLayout) roamInfo.findViewById(R.id.middle_sms_l);
		middle_sms_no = (LinearLayout) roamInfo.findViewById(R.id.middle_sms_no);
		tv_sms_info = (TextView) roamInfo.findViewById(R.id.tv_sms_info);

		middle_traffic_info = (TextView) roamInfo.findViewById(R.id.middle_traffic_info);
		middle_warning_info = (TextView) roamInfo.findViewById(R.id.middle_warning_info);
		flow_click_open = (Button) roamInfo.findViewById(R.id.flow_click_open);
		// Hidden here; initEvent only attaches a click listener and never makes the button
		// visible.
		flow_click_open.setVisibility(View.INVISIBLE);
		
		tv_frequency = (TextView) roamInfo.findViewById(R.id.tv_frequency);
		
		roam_down_telephone_consult_01 = (Button) roamInfo.findViewById(R.id.roam_down_telephone_consult_01);
		roam_down_telephone_consult_02 = (Button) roamInfo.findViewById(R.id.roam_down_telephone_consult_02);

		roam_up_balance_cumulation_l = (LinearLayout) roamInfo.findViewById(R.id.roam_up_balance_cumulation_l);
		
		initEvent();

	}
	
	private void initEvent(){
		// When the query has not produced data, this only shows a toast. No listeners are
		// attached, so the flow and consult buttons do nothing when pressed.
		final CountryRoam2 countryRoam = roamInfo.roamInfoBusiness.getCountryRoam();
		final Country  country = roamInfo.roamInfoBusiness.getCountry();
		if(countryRoam == null){
			Toast.makeText(roamInfo, "roamcountry null error...", Toast.LENGTH_SHORT).show();
		}else{
			// The country name comes from the intent extra, and the phone number comes from the
			// parsed response.
			roamcountry.setText(country.getCountryName());
			phonenumber.setText(countryRoam.getPhone());
			flow_click_open.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Delegates to the SMSOpenServiceBusiness created in the constructor, passing
					// fixed arguments.
					smsBusiness.initPISend("10001 ",
							"3392");
				}
			});
			
			roam_down_telephone_consult_01.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialled number is read from a string resource at click time.
					MethodUtil.onPhoneCall(roamInfo, roamInfo.getString(R.string.roam_phone_consult_number_01));
				}
			});
			
			roam_down_telephone_consult_02.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MethodUtil.onPhoneCall(roamInfo, roamInfo.getString(R.string.roam_phone_consult_number_02));
				}
			});
			
		}
		
	}

	// 启动或停止加载动画
	public void AnimationInfo() {
		// Child 0 loads the dialog_wait frame animation and starts it. Any other child stops
		// whatever drawable the view currently holds, which must be an AnimationDrawable or the
		// cast throws.
		if (mViewFlipper.getDisplayedChild() == 0) {
			ImageView progress = (ImageView) roamInfo.findViewById(R.id.animation_loading);
			progress.setImageResource(R.anim.dialog_wait);
			AnimationDrawable ad = (AnimationDrawable) progress.getDrawable();
			ad.start();
		} else {
			ImageView progress = (ImageView) roamInfo.findViewById(R.id.animation_loading);
			AnimationDrawable ad = (AnimationDrawable) progress.getDrawable();
			ad.stop();
		}

		// This runs after either branch, so animation_loading_iv always ends up with a fresh,
		// running dialog_wait animation.
		animation_loading_iv.setImageResource(R.anim.dialog_wait);
		AnimationDrawable ad_lv = (AnimationDrawable) animation_loading_iv.getDrawable();
		ad_lv.start();
	}

	/**
	 * It keeps its own reference to the RoamInfoInit it serves and reaches the private roamInfo
	 * field through it.
	 */
	public class RoamOnClickItems implements View.OnClickListener {
		private RoamInfoInit roamInfoInit;

		public RoamOnClickItems(RoamInfoInit roamInfoInit) {
			this.roamInfoInit = roamInfoInit;
		}

		@Override
		public void onClick(View v) {
			// Any id not listed below falls through to default and is ignored.
			switch (v.getId()) {
			case R.id.top_back_text:
				// The back button just finishes the activity, so no result is returned to the
				// caller.
				roamInfoInit.roamInfo.finish();
				break;
			case R.id.id_tv_tips:
				Intent intentToDTips = new Intent(roamInfoInit.roamInfo, ActivityRoamHelp.class);
				roamInfoInit.roamInfo.startActivity(intentToDTips);
				break;
			case R.id.id_tv_set:
				Intent intentToTips = new Intent(roamInfoInit.roamInfo, RoamTips.class);
				roamInfoInit.roamInfo.startActivity(intentToTips);
				break;
			default:
				break;
			}
		}

	}
}
