/*
 * Drives a roaming-details screen in an Activity: it finds the screen's views, binds one shared
 * click listener to them, and fills them from a CountryRoam2 record holding a destination's
 * charges, card and roaming state. setCountryRoam stores the record and calls fillTextValue(0),
 * which picks a layout path from the roaming state and then writes voice, SMS, data and
 * network-type texts from one Charge in the record's charge list. The record is shared state read
 * by many methods, so it must be set before any fill or card method runs. Taps on the GSM/CDMA
 * boxes re-run the charge selection for that network type; other taps open call or SMS
 * instructions, a nearby-hall screen, a phone call, or a data-opening request.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.activity.NearBusinessHall;
import com.zalvilio.mobilemanager.model.CallCharge;
import com.zalvilio.mobilemanager.model.CallMethod;
import com.zalvilio.mobilemanager.model.Card;
import com.zalvilio.mobilemanager.model.Charge;
import com.zalvilio.mobilemanager.model.CountryRoam2;
import com.zalvilio.mobilemanager.model.SMSCharge;
import com.zalvilio.mobilemanager.model.SendMethod;
import com.zalvilio.mobilemanager.model.UseMethod;
import com.zalvilio.mobilemanager.roam.business.SMSOpenServiceBusiness;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.view.MxgsaTagHandler;

import java.util.HashMap;
import java.util.List;

/**
 * Holds view references taken from the activity's current layout, plus the roaming record they are
 * filled from.
 */
public class RoamBusinessControl {

	/**
	 * Kept as an Activity because findViewById and startActivity are called on it; the
	 * constructor's cast throws ClassCastException for any other Context.
	 */
	private Activity ctx;
	
	/**
	 * 各种控件
	 */
	LinearLayout roam_up_balance_cumulation_l;	
	/**
	 * Set by setCountryRoam; cardInfo, callMethod, setSMSMethod and the click handlers dereference
	 * it without a null check, so they need it set first.
	 */
	private CountryRoam2 countryRoam;
	/**
	 * Used only by the data-opening button in EventClickItems.
	 */
	private SMSOpenServiceBusiness smsBusiness;
	/**
	 * One listener instance shared by every clickable view; it tells them apart by comparing the
	 * clicked view with this object's fields.
	 */
	private EventClickItems eventClickItems;
	
	// 卡网络
	public LinearLayout ll_gsm;
	public LinearLayout ll_cdma;

	// 信息布局
	public LinearLayout ll_mstype;
	public LinearLayout ll_networktype; // 营业厅
	public LinearLayout ll_telephonetype;// 客服热线
	public LinearLayout ll_tip; // 提示

	public LinearLayout ll_frequency;

	public LinearLayout ll_chareType;
	public LinearLayout ll_service_type;
	// 当前话费
	public TextView currentmoney;
	// 当前已使用流量
	public TextView usetraffic;

	public TextView middle_sms_mainland;
	public TextView middle_sms_receive;
	public TextView middle_sms_other;

	public TextView phoneModel;

	public TextView middle_call_mainland;
	public TextView middle_call_receive;
	public TextView middle_call_local;
	public TextView middle_call_other;
	// 开通信息
	public TextView tv_tip;
	
	// 网络类型
	public TextView tv_gsm;
	public TextView tv_cdma;

	/**
	 * 当前卡状态的布局
	 */
	public TextView roam_up_card_name;
	public TextView roam_up_card_message;
	public Button roam_down_telephone_consult_01;
	public Button roam_down_telephone_consult_02;
	public Button btn_opendata;
	public TextView roamcountry;
	public TextView phonenumber;
	public Button flow_click_open;

	public TextView tv_frequency;

	public ScrollView scrollview;
	// 中间的布局

	/**
	 * 语音相关布局
	 */
	public TextView middle_traffic_info;
	public Button phone_call_method;
	public LinearLayout middle_call_l;

	public LinearLayout middle_call_no;
	public TextView tv_call_info;

	/**
	 * 短信相关布局
	 */
	public TextView middle_warning_info;
	public LinearLayout middle_sms_l;
	public LinearLayout middle_sms_no;
	public Button sms_send_method;

	public TextView tv_sms_info;

	public RoamBusinessControl(Context ctx) {
		// The activity's content view must already be set, because initControl below calls methods
		// on the found views and a missing view would throw NullPointerException.
		this.ctx = (Activity) ctx;
		this.smsBusiness = new SMSOpenServiceBusiness(ctx);
		// Created before initControl because initControl hands this listener to the views.
		eventClickItems = new EventClickItems(this);
		initControl();
		
	}

	/**
	 * 元素添加数据
	 * 
	 * @param countryRoam
	 * @param isLoadHead
	 */
	public void setCountryRoam(CountryRoam2 countryRoam, boolean isLoadHead) {
		this.countryRoam = countryRoam;
		try {
			// The header (card name, balance, phone model, traffic) is filled only on request; the
			// middle sections are always refreshed by fillTextValue(0).
			if(isLoadHead){
				initCardControl();
			}
			// Index 0 shows the first charge in the list as the default.
			fillTextValue(0);
		} catch (Exception ex) {
			// Any failure while filling, including a missing view or an index outside the charge
			// list, is logged and the screen is left as far as it got.
			LogUtil.logError("RoamBusinessControl",ex);
		}
	}

	/**
	 * Calls cardInfo, which reads countryRoam, so the record must be set first; setCountryRoam
	 * does this in that order.
	 */
	public void initCardControl() {
		this.phonenumber = (TextView) ctx
				.findViewById(R.id.roam_up_phonenumber);
		this.roamcountry = (TextView) ctx
				.findViewById(R.id.roam_up_roamcountry);
		this.roam_up_card_name = (TextView) ctx
				.findViewById(R.id.roam_up_card_name);
		this.currentmoney = (TextView) ctx
				.findViewById(R.id.roam_up_currentmoney);
		this.phoneModel = (TextView) ctx
				.findViewById(R.id.roam_up_phone_model);
		this.roam_up_card_message = (TextView) ctx
				.findViewById(R.id.roam_up_card_message);

		this.usetraffic = (TextView) ctx.findViewById(R.id.roam_up_usetraffic);

		cardInfo();
	}

	public void initControl() {

		// Runs from the constructor and again on every controlRoamType call, so the fields always
		// point at views found in the activity's current layout and the listeners are bound again
		// each time.
		this.scrollview = (ScrollView) ctx
				.findViewById(R.id.roam_acitivity_info_middle_sv);

		this.middle_call_mainland = (TextView) ctx
				.findViewById(R.id.middle_call_mainland);
		this.middle_call_local = (TextView) ctx
				.findViewById(R.id.middle_call_local);

		this.middle_call_other = (TextView) ctx
				.findViewById(R.id.middle_call_other);
		this.middle_call_receive = (TextView) ctx
				.findViewById(R.id.middle_call_receive);
		this.phone_call_method = (Button) ctx
				.findViewById(R.id.phone_call_method);
		this.middle_call_l = (LinearLayout) ctx
				.findViewById(R.id.middle_call_l);
		this.middle_call_no = (LinearLayout) ctx
				.findViewById(R.id.middle_call_no);
		this.tv_call_info = (TextView) ctx.findViewById(R.id.tv_call_info);

		this.middle_sms_mainland = (TextView) ctx
				.findViewById(R.id.middle_sms_mainland);
		this.middle_sms_other = (TextView) ctx
				.findViewById(R.id.middle_sms_other);
		this.middle_sms_receive = (TextView) ctx
				.findViewById(R.id.middle_sms_receive);
		this.sms_send_method = (Button) ctx.findViewById(R.id.sms_send_method);
		this.middle_sms_l = (LinearLayout) ctx
				.findViewById(R.id.middle_sms_l);
		this.middle_sms_no = (LinearLayout) ctx
				.findViewById(R.id.middle_sms_no);
		this.tv_sms_info = (TextView) ctx.findViewById(R.id.tv_sms_info);

		this.middle_traffic_info = (TextView) ctx
				.findViewById(R.id.middle_traffic_info);

		this.middle_warning_info = (TextView) ctx
				.findViewById(R.id.middle_warning_info);
		this.flow_click_open = (Button) ctx.findViewById(R.id.flow_click_open);
		// The data-opening button starts hidden on each lookup.
		this.flow_click_open.setVisibility(View.INVISIBLE);

		this.tv_frequency = (TextView) ctx.findViewById(R.id.tv_frequency);
		this.roam_down_telephone_consult_01 = (Button) ctx
				.findViewById(R.id.roam_down_telephone_consult_01);

		this.roam_down_telephone_consult_02 = (Button) ctx
				.findViewById(R.id.roam_down_telephone_consult_02);

		roam_up_balance_cumulation_l =(LinearLayout)ctx.findViewById(R.id.roam_up_balance_cumulation_l);
		
		this.ll_mstype = (LinearLayout) ctx.findViewById(R.id.ll_mstype);
		this.ll_telephonetype = (LinearLayout) ctx
				.findViewById(R.id.ll_telephonetype);
		this.ll_networktype = (LinearLayout) ctx.findViewById(R.id.ll_networktype);
		
		this.tv_tip = (TextView)ctx.findViewById(R.id.tv_tip);
		
		this.btn_opendata =(Button)ctx.findViewById(R.id.btn_opendata);
		this.ll_cdma = (LinearLayout)ctx.findViewById(R.id.ll_cdma);
		
		this.ll_tip  = (LinearLayout)ctx.findViewById(R.id.ll_tip);
		this.ll_service_type=(LinearLayout)ctx.findViewById(R.id.ll_service_type);
		
		this.ll_frequency  =(LinearLayout) ctx.findViewById(R.id.ll_frequency);
		this.ll_chareType=(LinearLayout)ctx.findViewById(R.id.ll_chareType);
		
		this.ll_gsm  =(LinearLayout)ctx.findViewById(R.id.ll_gsm);
		this.tv_gsm = (TextView)ctx.findViewById(R.id.tv_gsm);
		this.tv_cdma = (TextView)ctx.findViewById(R.id.tv_cdma);
		
		// 绑定监听器
		this.ll_mstype.setOnClickListener(eventClickItems);
		// All these views share eventClickItems, whose onClick checks the view's identity against
		// the fields set above.
		this.ll_networktype.setOnClickListener(eventClickItems);
		this.ll_telephonetype.setOnClickListener(eventClickItems);
		
		this.btn_opendata.setOnClickListener(eventClickItems);
		this.ll_gsm.setOnClickListener(eventClickItems);
		this.ll_cdma.setOnClickListener(eventClickItems);
		this.phone_call_method.setOnClickListener(eventClickItems);
		this.sms_send_method.setOnClickListener(eventClickItems);
	}

	/**
	 * 获取手机的类型，卡类型等信息
	 */
	private void cardInfo() {
		// Brand and model come from android.os.Build and are shown even when the record has no
		// card.
		String phonebrand = android.os.Build.BRAND;// 手机品牌
		String phonemodel = android.os.Build.MODEL;// 型号
		phoneModel.setText(phonebrand + " " + phonemodel);

		// With no card, only the phone model is written and the card name, balance and traffic
		// views keep their previous text.
		Card car = countryRoam.getCard();

		if (car != null) {
			int cardType = car.getCardType();

			String cardTypeName = "";
			// Card types 1 to 4 map to string resources; any other value shows an empty card name.
			if (cardType == 1) {
				cardTypeName = ctx.getString(R.string.roam_info_cardType_01);
			} else if (cardType == 2) {
				cardTypeName = ctx.getString(R.string.roam_info_cardType_02);
			} else if (cardType == 3) {
				cardTypeName = ctx.getString(R.string.roam_info_cardType_03);
			} else if (cardType == 4) {
				cardTypeName = ctx.getString(R.string.roam_info_cardType_04);
			}

			// 显示卡类型
			roam_up_card_name.setText(cardTypeName);

			// 显示当前话费余额
			currentmoney.setText(car.getBalance() + "元");

			// 显示累计可使用流量/总流量
			usetraffic.setText(car.getCumulationLeft() + "M/"
					+ car.getCumulationTotal() + "M");
		}

	}

	/**
	 * index为资费列表中要显示的资费下标
	 * 
	 * @param index
	 * @throws Exception
	 */
	public void fillTextValue(int index) throws Exception {
		// A missing record or card leaves the screen unchanged rather than throwing.
		if (countryRoam != null) {
			int isRoaming = countryRoam.getRoaming();
			Card car = countryRoam.getCard();
			if (car != null) {
				int cardType = car.getCardType();
				// The index is passed on untouched, so it must be a valid position in
				// countryRoam.getCharge() whenever that list is non-empty.
				controlRoamType(index, cardType, isRoaming);
			}
		}
	}

	private void callMethod(int index) {
		List<Charge> listChare = countryRoam.getCharge();
		// An empty or missing charge list shows the customer-service tip in the call section and,
		// through the false flag, in the data text too, with the call-method button hidden.
		if (listChare == null || listChare.size() <= 0) {
			setCallChargeTips("详询国际漫游客服", false);
			return;
		}
		Charge charge =null;
		// Throws IndexOutOfBoundsException if index is not below the list size.
		charge = listChare.get(index);
		CallCharge callCharge = charge.getCallCharge();
		if (null != callCharge) {
			// Voice counts as supported only when both the mainland call rate and the receive rate
			// are above zero; for example 0.99 and 0.5 is supported, while 0.99 and 0 is not. Both
			// outcomes keep the call-method button visible.
			if (callCharge.getCallMainland() > 0
					&& callCharge.getReceive() > 0) {
				setCallChargeTips("漫游地支持语音通话业务", true);
			} else {
				setCallChargeTips("漫游地不支持语音通话业务", true);
			}
			// 判断这个国家的流量费
			dataRoam(charge, countryRoam.getRoaming());
		}

	}

	/**
	 * 制定费用编辑那些布局显示
	 * 
	 * @param strTips
	 * @param isDisplayPhone
	 */
	private void setCallChargeTips(String strTips, boolean isDisplayPhone) {
		// The detailed call-rate block is always hidden here and replaced by a one-line tip.
		middle_call_l.setVisibility(View.GONE);
		tv_call_info.setText(strTips);
		middle_call_no.setVisibility(View.VISIBLE);

		// When the phone button is hidden, the same tip also overwrites the data-traffic text, so
		// both sections show it.
		if (isDisplayPhone) {
			phone_call_method.setVisibility(View.VISIBLE);
		} else {
			middle_traffic_info.setText(strTips);
			phone_call_method.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 判断这个国家是否有流量费
	 * 
	 * @param charge
	 * @param roaming
	 */
	private void dataRoam(Charge charge, int roaming) {

		String strInfo = "";
		// Data roaming is reported as supported only for a flow rate strictly above zero; this is
		// reached only when the charge has a call charge.
		if (charge.getFlow() > 0.00) {
			strInfo = "漫游地支持数据上网业务";
		} else {
			strInfo = "漫游地不支持数据上网业务";
		}
		middle_traffic_info.setText(strInfo);
	}

	/**
	 * 判断是cdma卡还是gsm卡
	 * 
	 * @param listCharge
	 * @return
	 */
	private Spanned judgeNetWorkType(List<Charge> listCharge) {

		String strInfo = "";
		// Only lists of one or two charges produce text; other sizes leave strInfo empty and
		// return an empty Spanned.
		if (listCharge.size() == 1) { // 只有一种网络资费
			Charge charge = listCharge.get(0);
			// 1 代表cdma卡
			if (charge.getType() == 1) {
				if (null != countryRoam.getFrequency()
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持Ctoc国际漫游。<br/> " + countryRoam.getFrequency();
				} else {
					strInfo = "该国支持Ctoc国际漫游。该地区C网频段为 1900M，建议您携带支持该频段的手机";
				}

			} else {
				if (null != countryRoam.getFrequency()
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持CtoG国际漫游。<br/> " + countryRoam.getFrequency();
				} else {
					strInfo = "该国支持CtoG国际漫游。该地区G网频段为 900/1800M，建议您携带支持该频段的手机";
				}
			}
		} else if (listCharge.size() == 2) { // 两种网络资费
			Charge charge1 = (Charge) listCharge.get(0);
			Charge charge2 = (Charge) listCharge.get(1);

			// A pair of charges with types 1 and 2, in either order, is treated as covering both
			// networks.
			if ((charge1.getType() == 1 && charge2.getType() == 2)
					|| (charge1.getType() == 2 && charge2.getType() == 1)) { // 同时支持CDMA和GSM
				if (null != countryRoam.getFrequency()
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持CtoC、CtoG国际漫游。<br/>"
							+ countryRoam.getFrequency();
				} else {
					strInfo = "该国支持CtoC、CtoG国际漫游。";
				}
			} else {
				if (null != countryRoam.getFrequency()
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持CtoC、CtoG国际漫游。<br/>"
							+ countryRoam.getFrequency();
				} else {
					strInfo = "该国支持CtoG国际漫游。<br/> "
							+ "。该地区G网频段为 900/1800M，建议您携带支持该频段的手机";
				}
			}
		}
		// Parsed as HTML so the <br/> tags become line breaks; the tag handler is given the
		// activity.
		Spanned spanned = Html
				.fromHtml(strInfo, null, new MxgsaTagHandler(ctx));

		return spanned;
	}

	/**
	 * 打开拨打电话方法的说明页面
	 */
	private void callPhoneMethod() {
		// A missing use method or call method shows an error toast instead of opening the
		// instructions screen.
		UseMethod useMethod = countryRoam.getUseMethod();
		if (null != useMethod && useMethod.getCallMethod() != null) {
			LogUtil.log("拨打方法："
					+ useMethod.getCallMethod().toString());
			Intent intent = new Intent(ctx, RoamInfo_CallSend.class);
			// 说明是电话
			intent.putExtra("Method", "call");

			// The extra is a map of two maps: "sendMethod" with sendMainland and sendOther, and
			// "callMethod" with the five call keys; HashMap is Serializable, so it can travel in
			// the Intent.
			HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();

			HashMap<String, String> send = new HashMap<String, String>();

			SendMethod sendMethod = useMethod.getSendMethod();
			// When the send method is absent, nothing is started and no toast is shown, even
			// though the call method exists.
			if (sendMethod != null) {
				send.put("sendMainland", sendMethod.getSendMainland());
				send.put("sendOther", sendMethod.getSendOther());

				CallMethod callMethod = useMethod.getCallMethod();
				HashMap<String, String> call = new HashMap<String, String>();
				call.put("callLocal", callMethod.getCallLocal());
				call.put("callOtherPhone", callMethod.getCallOtherPhone());
				call.put("callOtherPhoneExample",
						callMethod.getCallOtherPhoneExample());
				call.put("callOtherMobile", callMethod.getCallOtherMobile());
				call.put("callOtherMobileExample",
						callMethod.getCallOtherMobileExampl());
				map.put("sendMethod", send);
				map.put("callMethod", call);
				intent.putExtra("map", map);

				// The "Method" extra set to "call" tells RoamInfo_CallSend which half of the map
				// to present.
				ctx.startActivity(intent);
			}
		} else {
			Toast.makeText(ctx, "数据异常，请联系管理员", Toast.LENGTH_LONG).show();
		}
	}

	private void setSMSMethod(int index) {

		List<Charge> listCharge = countryRoam.getCharge();
		// The network-type text in tv_frequency is written only when the list is non-empty;
		// otherwise it keeps its earlier content.
		if (listCharge != null && listCharge.size() > 0) {
			// 翻译网络类型
			tv_frequency.setText(judgeNetWorkType(listCharge));
			// Same index rule as callMethod: it must be below the list size.
			Charge charge = listCharge.get(index);
			SMSCharge smsCharge = charge.getSmsCharge();

			if (null != smsCharge) {
				// SMS counts as supported when the mainland send rate is above zero and the
				// receive rate is zero or more; for example send 0.5 and receive 0 is supported,
				// send 0 is not, and then the send-method button is hidden.
				if (smsCharge.getSendMainland() > 0
						&& (smsCharge.getReceive() > 0 || smsCharge.getReceive() == 0)) {
					setSMSInfo("漫游地支持短信收发业务", true);

				} else {
					setSMSInfo("漫游地不支持短信发送业务", false);
				}

			} else {
				setSMSInfo("详询国际漫游客服", false);
			}
		} else {
			setSMSInfo("详询国际漫游客服", false);
		}

	}

	/**
	 * 设置短信开通信息提示编辑
	 * 
	 * @param strTip
	 * @param isDisplay
	 */
	private void setSMSInfo(String strTip, boolean isDisplay) {
		// As with calls, the detailed SMS rates are hidden and replaced by a one-line tip.
		middle_sms_l.setVisibility(View.GONE);
		middle_sms_no.setVisibility(View.VISIBLE);
		tv_sms_info.setText(strTip);

		if (isDisplay) {
			sms_send_method.setVisibility(View.VISIBLE);
		} else {
			sms_send_method.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 查看sms方法
	 */
	private void setSMSSend() {
		UseMethod useMethod = countryRoam.getUseMethod();
		// Both the send and call methods must exist here, since the Intent carries the same
		// two-part map as callPhoneMethod.
		if (null != useMethod && useMethod.getSendMethod() != null
				&& useMethod.getCallMethod() != null) {
			SendMethod sendMethod = useMethod.getSendMethod();
			LogUtil.log("发送方法："
					+ sendMethod.getSendMainland());

			Intent intent = new Intent(ctx, RoamInfo_CallSend.class);
			// "send" selects the SMS half of the map in RoamInfo_CallSend.
			intent.putExtra("Method", "send");

			HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();

			HashMap<String, String> send = new HashMap<String, String>();

			send.put("sendMainland", sendMethod.getSendMainland());
			send.put("sendOther", sendMethod.getSendOther());
			HashMap<String, String> call = new HashMap<String, String>();
			CallMethod callMethod = useMethod.getCallMethod();
			call.put("callLocal", callMethod.getCallLocal());
			call.put("callOtherPhone", callMethod.getCallOtherPhone());
			call.put("callOtherPhoneExample",
					callMethod.getCallOtherPhoneExample());
			call.put("callOtherMobile", callMethod.getCallOtherMobile());
			call.put("callOtherMobileExample",
					callMethod.getCallOtherMobileExampl());
			map.put("sendMethod", send);
			map.put("callMethod", call);
			intent.putExtra("map", map);

			ctx.startActivity(intent);
		} else {
			Toast.makeText(ctx, "数据异常，请联系管理员", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 控制业务编辑布局显示状态
	 * 
	 * @param isTipVisible
	 * @param isFrequencyVisible
	 * @param isChareTypeVisible
	 * @param isServiceTypeType
	 */
	private void controlBusinessLayout(int isTipVisible, int isFrequencyVisible,
			int isChareTypeVisible, int isServiceTypeType) {
		// Each argument is a View visibility constant, applied to the tip, frequency, charge-type
		// and service-type rows in that order.
		ll_tip.setVisibility(isTipVisible);
		ll_frequency.setVisibility(isFrequencyVisible);
		ll_chareType.setVisibility(isChareTypeVisible);
		ll_service_type.setVisibility(isServiceTypeType);
	}
	
	/**
	 * 控制漫游类型的选择
	 * 
	 * @param index
	 * @param cardType
	 * @param isRoaming
	 * @throws Exception 
	 */
	private void controlRoamType(int index,int cardType,int isRoaming) throws Exception{
		// 初始化控件
		initControl();
		// Roaming state 1 fills the sections without changing the scroll view's visibility; 2 and
		// 4 first make it visible.
		switch (isRoaming) {
		case 1:
			roamInfoType1(index);
			break;
		case 2:
			roamInfoType2(index);
			break;
		case 3:
			roamInfoType3();
			break;
		// State 4 follows the same path as 2; the difference in rows and the data-opening button
		// comes later in roamInfoType1 and setRoamState.
		case 4://语音|短信开通，数据没有开通
			roamInfoType2(index);
			break;
		// Any other state only refreshes the view references and leaves the content as it was.
		default:

			break;
		}
		
	}

	/**
	 * 显示流量开通按钮，到访通话和到访短信显示为未开通
	 */
	private void roamInfoType4(int index,int cardType) throws Exception {

		// 1. 设置流量开通
		this.flow_click_open.setVisibility(View.VISIBLE);
		// 2.设置到访通话 没有开通
		middle_call_l.setVisibility(View.GONE);
		middle_call_no.setVisibility(View.VISIBLE);
		// 3.设置到访短信 没有开通
		middle_sms_l.setVisibility(View.GONE);
		middle_sms_no.setVisibility(View.VISIBLE);
	}


	private void roamInfoType3() {
		// State 3 hides the whole middle scroll area and fills nothing else.
		scrollview.setVisibility(View.GONE);
		return;
	}

	/**
	 * 显示中间布局后按漫游类型1处理
	 * @param index
	 * @throws Exception
	 */
	private void roamInfoType2(int index) throws Exception {
		scrollview.setVisibility(View.VISIBLE);
		roamInfoType1(index);
	}



	private void roamInfoType1(int index) throws Exception {
		List<Charge> listCharge = countryRoam.getCharge();
		// The roaming state is read again from the record rather than passed in, so it always
		// matches the stored countryRoam.
		int isRoaming = countryRoam.getRoaming();
		if(listCharge!=null && listCharge.size()>0){
			// Only state 2 shows the service-type row; every other state with charges hides it.
			if(isRoaming==2){
				controlBusinessLayout(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
			}else if(isRoaming == 4){ // 没有开通国际漫游流量业务
				controlBusinessLayout(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}else{
				controlBusinessLayout(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			}
			// 判断是cdma还是gsm
			judgeCardtype(true, -1);
		}else{
			// Without charges only the tip row stays, and its text comes from setRoamState here
			// instead of through the card-type selection.
			controlBusinessLayout(View.VISIBLE, View.GONE, View.GONE, View.GONE);
			setRoamState(isRoaming);
			
		}
		// Runs on both branches; with no charges these two calls write the customer-service tip
		// into the call and SMS sections.
		callMethod(index);
		setSMSMethod(index);
	}
	

	/**
	 * 控制漫游类型
	 * @param isDefault 是否默认显示
	 * @param cardType 漫游类型 1 代表cdma 其他为  gsm
	 * @throws Exception 
	 */
	private void judgeCardtype(boolean isDefault,int cardType) throws Exception{
		
		// isDefault true takes the card type from the first charge; false uses the type the user
		// tapped (1 for CDMA, 2 for GSM).
		if (null != countryRoam) {
			int _carType = 0;
			List<Charge> listChage = countryRoam.getCharge();
			if (null != listChage && listChage.size() != 0) {
				
				int isRoaming = countryRoam.getRoaming();
				if(isDefault){
					Charge charge = (Charge)listChage.get(0);
					_carType = charge.getType();
				}else{
					_carType = cardType;
				}
				
				// With a single charge only that network's box is shown; the 0 passed to
				// controlCardType is View.VISIBLE.
				if (listChage.size() == 1) {
					Charge charge = listChage.get(0);
					
					if(charge.getType() == 1){// 显示cdma
						controlCardType(0, View.GONE);
					}else if(charge.getType() == 2){// 显示gsm
						controlCardType(View.GONE, 0);
					}

					judgeCardType(charge, _carType, isRoaming);
					// On the non-default path this re-renders the whole screen through
					// fillTextValue(0); on the default path it does nothing.
					judgeCardType(isDefault, _carType, 0);
					
				}else if(listChage.size() > 1){
					int index = -1;
					// Each charge visited updates the highlight and roam-state text, and the first
					// one whose type matches selects the call and SMS data by its position. For
					// example, with charges of types 2 then 1 and a CDMA tap (type 1), the first
					// is skipped and callMethod(1) and setSMSMethod(1) run; if none match, those
					// sections keep their previous content.
					for (Charge charge : listChage) {
						index++;
						// 找到匹配的资费才刷新语音和短信信息
						if (judgeCardType(charge, _carType,isRoaming)) {
							callMethod(index);
							setSMSMethod(index);
							return;
						}
					}
				}
			}
		}
			

	}
	
	/**
	 * 是否选中，设定
	 */
	private void judgeCardType(boolean isDefault,int _carType,int index) throws Exception{
		// The _carType and index arguments only matter on the non-default path, where index is the
		// charge to show.
		if(!isDefault){
			fillTextValue(index);
		}
	}
	
	/**
	 * 设置选中查询开通信息，与背景
	 * @param charge
	 */
	private void setOpenStatusInfo(final Charge charge,int _carType,int isRoaming){
			Resources resources = ctx.getResources();
			// Type 1 highlights the CDMA box and type 2 the GSM box; any other type leaves both as
			// they were, though the roam-state text is still written.
			if (_carType == 1) {
				tv_cdma.setTextColor(resources.getColor(R.color.roam_info_selected));
				tv_gsm.setTextColor(resources.getColor(R.color.roam_info_no));
				
				ll_gsm.setBackgroundResource(R.drawable.no_select);
				ll_cdma.setBackgroundResource(R.drawable.selected);
			}
			if(_carType == 2){
				tv_gsm.setTextColor(resources.getColor(R.color.roam_info_selected));
				tv_cdma.setTextColor(resources.getColor(R.color.roam_info_no));
				
				ll_gsm.setBackgroundResource(R.drawable.selected);
				ll_cdma.setBackgroundResource(R.drawable.no_select);
			}
			setRoamState(isRoaming);
		
	}
	
	
	private void setRoamState(int isRoaming){
		String strInfo="";
		// Only state 4 shows the data-opening button, with text saying voice and SMS are open but
		// data is not; state 1 says all three are open and every other state says roaming is not
		// open.
		if(isRoaming == 1){
			btn_opendata.setVisibility(View.GONE);
			strInfo ="该卡已开通国际漫游语音、短信和数据服务";
		}else if(isRoaming ==4){
			btn_opendata.setVisibility(View.VISIBLE);
			strInfo ="该卡已开通国际漫游语音和短信服务<br>未开通国际漫游数据上网服务";
		}else{
			btn_opendata.setVisibility(View.GONE);
			strInfo ="该卡未开通国际漫游服务";
		}
		// fromHtml turns the <br> in the state-4 text into a line break.
		Spanned spanned = Html.fromHtml(strInfo, null, new MxgsaTagHandler(ctx));
		tv_tip.setText(spanned);
		tv_tip.setVisibility(View.VISIBLE);
	}
	
	private boolean judgeCardType(final Charge charge,int _carType,int isRoaming){

		setOpenStatusInfo(charge, _carType, isRoaming);
		// Updates the highlight before comparing, so every charge tested in judgeCardtype's loop
		// leaves its effect on the view even when it does not match.
		return charge.getType() == _carType ;
	}
	
	/**
	 * 控制卡类型布局显示
	 * @param cdma
	 * @param gsm
	 */
	private void controlCardType(int cdma,int gsm) throws Exception{
		
		// The visible box is stretched to full width with wrap-content height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Resources resources = ctx.getResources();
		//初始化选择框
		if(cdma==0){
			tv_cdma.setTextColor(resources.getColor(R.color.roam_info_selected));
			ll_cdma.setBackgroundResource(R.drawable.selected);
			ll_cdma.setLayoutParams(params);
		}
		
		if(gsm ==0){
			tv_gsm.setTextColor(resources.getColor(R.color.roam_info_selected));
			ll_gsm.setLayoutParams(params);
			ll_gsm.setBackgroundResource(R.drawable.selected);
		}
		
		// Applied after the highlight so the hidden box, passed View.GONE, takes no space.
		ll_cdma.setVisibility(cdma);
		ll_gsm.setVisibility(gsm);
		
	}
	
	/**
	 * 漫游事件响应
	 */
	public class EventClickItems implements View.OnClickListener{
		/**
		 * The last network box handled; a second tap on that same box is ignored.
		 */
		private LinearLayout lastLinearLayout;
		private RoamBusinessControl controlEvent;
		
		public EventClickItems(RoamBusinessControl controlEvent){
			this.controlEvent = controlEvent;
		}
		
		@Override
		public void onClick(View v) {
			// Views are compared by identity with the outer fields, which initControl refreshes on
			// every fill.
			if(v==controlEvent.ll_mstype){
				//国际漫游短信
				Intent intent = new Intent();
				intent.setClass(controlEvent.ctx, SMSOpenServiceActivity.class);
				controlEvent.ctx.startActivity(intent);
			}else if(v == controlEvent.ll_networktype){
				//营业厅
				Intent intent = new Intent();
				intent.setClass(controlEvent.ctx, NearBusinessHall.class);
				controlEvent.ctx.startActivity(intent);
			}else if(v == controlEvent.ll_telephonetype){
				//电话
				Intent phoneIntent = new Intent(
						"android.intent.action.CALL", Uri.parse("tel:"
								+"10000"));
				// ACTION_CALL dials straight away, which Android allows only with the CALL_PHONE
				// permission.
				controlEvent.ctx.startActivity(phoneIntent);
				
			}else if(v==controlEvent.ll_gsm){
				conCardTypeBackGround(2,ll_gsm,ll_cdma,tv_gsm,tv_cdma);
			}else if(v == controlEvent.ll_cdma){
				conCardTypeBackGround(1,ll_cdma,ll_gsm,tv_cdma,tv_gsm);
			}else if(v == controlEvent.btn_opendata){// 尝试开通数据业务    
				// Passes two fixed string arguments to SMSOpenServiceBusiness.initPISend.
				smsBusiness.initPISend("10001 ", "3392");
			}else if(v == phone_call_method){// 拨打方式
				callPhoneMethod();
			}else if(v== sms_send_method){// 发送方式
				setSMSSend();
			}
				
		}	
		
		/**
		 * index is the card type for judgeCardtype: 2 when the GSM box is tapped and 1 for CDMA.
		 * ll is the tapped box and tv_tag its label; other and tv are the opposite pair.
		 */
		private void conCardTypeBackGround(int index,LinearLayout ll,LinearLayout other,TextView tv_tag,TextView tv){
			boolean isSelected=false;
			// The tag holds a Boolean selected flag; a box never tapped yet has no tag and counts
			// as not selected.
			if(ll.getTag()!=null){
				isSelected = (Boolean)ll.getTag();
			}
			// Only a tap on a box other than the last one handled does anything. For example,
			// tapping GSM first (no last box, no tag) selects GSM; tapping GSM again is ignored;
			// tapping CDMA then selects CDMA.
			if(lastLinearLayout == null || !lastLinearLayout.equals(ll)){
				Resources resources = ctx.getResources();
				// An unselected box becomes selected and the other deselected; if it was already
				// marked selected, the two swap and the other box is shown as selected instead.
				if(!isSelected){
					ll.setTag(true);
					other.setTag(false);
					
					ll.setBackgroundResource(R.drawable.selected);
					other.setBackgroundResource(R.drawable.no_select);
					
					tv_tag.setTextColor(resources.getColor(R.color.roam_info_selected));
					tv.setTextColor(resources.getColor(R.color.roam_info_no));
				}else{
					ll.setTag(false);
					other.setTag(true);
					
					ll.setBackgroundResource(R.drawable.no_select);
					other.setBackgroundResource(R.drawable.selected);
					
					tv.setTextColor(resources.getColor(R.color.roam_info_selected));
					tv_tag.setTextColor(resources.getColor(R.color.roam_info_no));
				}
				
				try {
					// Re-runs the charge selection for the tapped type; any exception is printed
					// and the tap still counts as handled.
					judgeCardtype(false, index);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// Recorded after the refresh, so an exception in judgeCardtype still blocks a
				// repeat tap on the same box.
				lastLinearLayout = ll;
			}
		}
	}
}
