/*
 * Shows a saved roaming Tip. initTipViews reads it from the "tip" extra, writes a summary sentence
 * with the start date and country name highlighted, and parses the tip's stored JSON into
 * roamingInfo. initDetailViews then finds the detail views and, only if roamingInfo was parsed,
 * wires the two consult-call buttons and the dial link and lets RoamTipDetailBusiness fill the
 * texts. The two init methods must run in this order, since the second depends on roamingInfo set
 * by the first.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.model.CountryRoam2;
import com.zalvilio.mobilemanager.roam.business.RoamTipDetailBusiness;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.LogUtil;

import java.util.Calendar;

public class RoamTipDetail extends SuperActivity {

	private final String tag = "RoamTipDetail";
	private TextView titleView, hiddenViewOne, hiddenViewTwo;

	/**
	 * Shared by the title and both hidden header views; any of them closes the screen.
	 */
	private View.OnClickListener clickListener = new DetailClickListener(this);
	private ScrollView scrollView;
	private TextView summaryView;
	public TextView noticeView;

	public TextView countryNameView, countryCodeView;
	public TextView timeView;
	public TextView priceView;
	public TextView dataView;
	public TextView smsView;
	public TextView serviceView;
	public TextView hintView;
	public TextView packageView;
	public Button callButton, queryButton;
	public TextView roamingStatusView;
	public LinearLayout detailRowOne, detailRowTwo, detailRowThree,
			detailRowFour;
	public TextView statusView, roamingHintView;
	public Button primaryButton, secondaryButton;
	/**
	 * 漫游业务详情信息；
	 */
	public CountryRoam2 roamingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_tip_detail);
		initTitleViews();
		initTipViews();
		initDetailViews();
	}

	/**
	 * Only calls super; the content is built once in onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	private void initTitleViews() {
		titleView = (TextView) findViewById(R.id.top_title);
		hiddenViewOne = (TextView) findViewById(R.id.append_tv);
		hiddenViewTwo = (TextView) findViewById(R.id.append_tv2);

		titleView.setOnClickListener(clickListener);
		hiddenViewOne.setOnClickListener(clickListener);
		hiddenViewTwo.setOnClickListener(clickListener);

		TextView backButton = (TextView) findViewById(R.id.leftbutton);
		backButton.setText(getString(R.string.main_tip));

		hiddenViewOne.setVisibility(View.GONE);
		hiddenViewTwo.setVisibility(View.GONE);

	}

	protected void initTipViews() {

		summaryView = (TextView) findViewById(R.id.country_detail_roam_success);

		String text_start = getString(R.string.roam_tip_action_start);
		String text_end_date = getString(R.string.roam_tip_action_end);
		String text_country = getString(R.string.roam_tip_action_country);
		String text_remark = getString(R.string.roam_tip_action_remark);
		String text_reminder = getString(R.string.roam_tip_action_reminder);

		Intent intent = getIntent();
		tip = (Tip) intent.getSerializableExtra("tip");
		// With no tip the activity finishes and returns; initDetailViews still runs and stops at
		// the null roamingInfo.
		if (tip == null) {
			Toast.makeText(this, "数据初始化错误...", Toast.LENGTH_SHORT).show();
			RoamTipDetail.this.finish();
			return;
		}

		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeInMillis(tip.getStartTime());

		String text_start_date = "";

		// Month and day are zero-padded, so a four-digit year always gives a 10-character string,
		// e.g. month index 2 becomes "03".
		text_start_date = text_start_date
				+ tempCalendar.get(Calendar.YEAR)
				+ "年"
				+ (tempCalendar.get(Calendar.MONTH) + 1 < 10 ? "0"
						+ (tempCalendar.get(Calendar.MONTH) + 1)
						: tempCalendar.get(Calendar.MONTH) + 1)
				+ "月"
				+ (tempCalendar.get(Calendar.DATE) < 10 ? "0"
						+ tempCalendar.get(Calendar.DATE) : tempCalendar
						.get(Calendar.DATE))
				+ "日";

		String countryName = tip.getCountryName();
		String text = text_start + text_start_date + text_end_date
				+ text_country + countryName + text_remark + text_reminder;

		// The first range covers the date, the second the country name; with a 3-character
		// text_start the date span is 3 to 13.
		int start_index = text_start.length();
		int end_index = text_start.length() + text_start_date.length();
		int start_index1 = text_start.length() + text_start_date.length()
				+ text_end_date.length() + text_country.length();
		int end_index1 = text_start.length() + text_start_date.length()
				+ text_end_date.length() + text_country.length()
				+ countryName.length();

		SpannableStringBuilder style = new SpannableStringBuilder(text);

		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.content_high_light)),
				start_index, end_index,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// EXCLUSIVE_INCLUSIVE would colour text inserted right after the country name; the text is
		// not edited later here.
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.content_high_light)),
				start_index1, end_index1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		summaryView.setText(style);

		// A parse failure is caught and leaves roamingInfo null, which initDetailViews checks.
		try {
			String jsonStr = tip.getOther();
			LogUtil.log("tip->other:" + jsonStr);
			roamingInfo = CountryRoam2.JsonToCountryRoam(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void initDetailViews() {

		scrollView = (ScrollView) findViewById(R.id.roam_acitivity_info_middle_sv);

		countryNameView = (TextView) findViewById(R.id.middle_call_mainland);
		countryCodeView = (TextView) findViewById(R.id.middle_call_local);
		timeView = (TextView) findViewById(R.id.middle_call_other);
		dataView = (TextView) findViewById(R.id.middle_call_receive);
		queryButton = (Button) findViewById(R.id.phone_call_method);
		detailRowOne = (LinearLayout) findViewById(R.id.middle_call_l);
		detailRowTwo = (LinearLayout) findViewById(R.id.middle_call_no);
		smsView = (TextView) findViewById(R.id.tv_call_info);
		serviceView = (TextView) findViewById(R.id.middle_sms_mainland);
		priceView = (TextView) findViewById(R.id.middle_sms_other);
		roamingStatusView = (TextView) findViewById(R.id.middle_sms_receive);
		callButton = (Button) findViewById(R.id.sms_send_method);
		detailRowThree = (LinearLayout) findViewById(R.id.middle_sms_l);
		detailRowFour = (LinearLayout) findViewById(R.id.middle_sms_no);
		statusView = (TextView) findViewById(R.id.tv_sms_info);
		roamingHintView = (TextView) findViewById(R.id.middle_traffic_info);
		packageView = (TextView) findViewById(R.id.tv_frequency);
		noticeView = (TextView) findViewById(R.id.roam_down_net_frequency_tv);
		primaryButton = (Button) findViewById(R.id.roam_down_telephone_consult_01);
		secondaryButton = (Button) findViewById(R.id.roam_down_telephone_consult_02);

		// Without roaming info the views stay empty and no buttons or link are wired.
		if (roamingInfo == null) {
			Toast.makeText(this, "roamcountry null error...", Toast.LENGTH_SHORT)
					.show();

			return;
		}

		primaryButton.setOnClickListener(new PrimaryActionListener(this));
		secondaryButton.setOnClickListener(new SecondaryActionListener(this));

		initServiceLink();
		
		try {
			roamLoader = new RoamTipDetailBusiness(this);
			// Any failure while filling texts is caught and printed so the screen still opens.
			roamLoader.fillTextValue(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void initServiceLink() {
		TextView titleView = (TextView) findViewById(R.id.roam_tv_main_title);

		String titleStr = getString(R.string.dial);
		String linkUrl = "tel:10000";

		SpannableString ss = new SpannableString(titleStr);

		// Characters 14 to 19 of the dial string become the clickable link; a string shorter than
		// 19 characters would make setSpan throw.
		ss.setSpan(new NoLineClickSpan(linkUrl, Color.RED, true), 14, 19,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		titleView.setText(ss);
		// LinkMovementMethod is needed for clicks to reach the span.
		titleView.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Created in initDetailViews only when roamingInfo was parsed.
	 */
	private RoamTipDetailBusiness roamLoader;
	/**
	 * Set from the intent in initTipViews; the summary and roamingInfo come from it.
	 */
	private Tip tip;


	/** 标题栏: 返回 */
	static class DetailClickListener implements View.OnClickListener {
		private final RoamTipDetail activity;

		DetailClickListener(RoamTipDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Plain back navigation; unlike RoamTipCreate there is no confirmation.
			activity.finish();
		}
	}

	/** 拨打国际漫游咨询电话 */
	static class PrimaryActionListener implements View.OnClickListener {
		private final RoamTipDetail activity;

		PrimaryActionListener(RoamTipDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The number comes from a string resource, so it can change without touching this
			// code.
			MethodUtil.onPhoneCall(activity, activity.getString(R.string.roam_phone_consult_number_01));
		}
	}

	static class SecondaryActionListener implements View.OnClickListener {
		private final RoamTipDetail activity;

		SecondaryActionListener(RoamTipDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			MethodUtil.onPhoneCall(activity, activity.getString(R.string.roam_phone_consult_number_02));
		}
	}
}
