/*
 * Fills the roaming-information screen of the RoamInfo activity for the country currently held by
 * roamInfo.roamInfoBusiness: card details, roaming status, network-type text and whether voice,
 * SMS and data work there. fillTextValue is the entry point; it fills the card fields and hands
 * off to controlRoamType, which binds the views and picks a layout by the roaming code. The
 * roamInfoType methods then show or hide sections and fill the voice and SMS hints from one Charge
 * in the country's charge list. The CDMA/GSM tabs and other taps go through the onClickItems
 * listener, which can call back into fillTextValue and so redraw the screen. Every view update
 * assumes countryRoam was set by fillTextValue first.
 */
package com.zalvilio.mobilemanager.roam.business;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.zalvilio.mobilemanager.roam.RoamInfo;
import com.zalvilio.mobilemanager.roam.RoamInfo_CallSend;
import com.zalvilio.mobilemanager.roam.SMSOpenServiceActivity;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.view.MxgsaTagHandler;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no state of its own beyond references into the RoamInfo activity; countryRoam is replaced
 * on each fillTextValue call, and the view fields are (re)bound by initControl.
 */
public class OpenServiceTypeBusiness {
	private Context ctx;
	/**
	 * Shared holder of the activity's views; most text and visibility changes go through it rather
	 * than through the fields bound in initControl.
	 */
	private RoamInfoInit roamInfoInit = null;

	/**
	 * The activity doubles as the Context used for HTML tag handling and as the launcher for every
	 * Intent below.
	 */
	public OpenServiceTypeBusiness(RoamInfo roamInfo) {
		this.roamInfo = roamInfo;
		ctx = roamInfo;
		roamInfoInit = roamInfo.roamInfoInit;
		smsBusiness = new SMSOpenServiceBusiness(roamInfo);
	}

	/**
	 * 组建数据填充
	 * 
	 * @throws Exception
	 */
	public void fillTextValue(int index) throws Exception {
		// Re-read on every call, so a redraw triggered by a tab click sees the latest country
		// data.
		countryRoam = roamInfo.roamInfoBusiness.getCountryRoam();
		if (null != countryRoam) {
			// Device brand and model are shown together, e.g. a brand "Foo" and model "X1" gives
			// "Foo X1".
			String phonebrand = Build.BRAND;
			String phonemodel = Build.MODEL;
			roamInfoInit.phoneModel.setText(phonebrand + " " + phonemodel);

			Card car = countryRoam.getCard();
			if (null != car) {
				String strCarType = "";
				// Card types 1 to 4 map to string resources; any other value leaves the card name
				// blank but rendering still continues.
				int cardType = car.getCardType();
				if (cardType == 1) {
					strCarType = roamInfo
							.getString(R.string.roam_info_cardType_01);
				} else if (cardType == 2) {
					strCarType = roamInfo
							.getString(R.string.roam_info_cardType_02);
				} else if (cardType == 3) {
					strCarType = roamInfo
							.getString(R.string.roam_info_cardType_03);
				} else if (cardType == 4) {
					strCarType = roamInfo
							.getString(R.string.roam_info_cardType_04);
				}
				roamInfoInit.roam_up_card_name.setText(strCarType);
				// Balance is shown with the yuan suffix, and traffic as left/total in megabytes,
				// e.g. 120 and 500 give "120M/500M".
				roamInfoInit.currentmoney.setText(car.getBalance() + "元");
				roamInfoInit.usetraffic.setText(car.getCumulationLeft() + "M"
						+ "/" + car.getCumulationTotal() + "M");

				int isRoaming = countryRoam.getRoaming();
				// index picks which Charge the voice and SMS hints use and must be below the
				// charge list size, or List.get throws IndexOutOfBoundsException further down.
				controlRoamType(index, cardType, isRoaming);

			}
		}
	}

	/**
	 * Voice counts as supported only when both the mainland call rate and the receive rate are
	 * above zero; a null CallCharge leaves the voice and data rows untouched.
	 */
	private void callMethod(int index) {
		List<Charge> listCharge = countryRoam.getCharge();
		if (listCharge != null && listCharge.size() > 0) {

			Charge charge = listCharge.get(index);
			CallCharge callCharge = charge.getCallCharge();
			if (callCharge != null) {
				if ((callCharge.getCallMainland() > 0 && callCharge
						.getReceive() > 0)) {
					setCallChargeTips("漫游地支持语音通话业务", true, false);
				} else {
					setCallChargeTips("漫游地不支持语音通话业务", true, true);
				}
				// The data row is filled only here, so it is only updated when the selected charge
				// has a CallCharge.
				dataRoam(charge, countryRoam.getRoaming());
			}

		} else {
			// With no charges at all, setCallChargeTips also copies this hint into the data row,
			// because isDisplayPhone is false.
			setCallChargeTips("详询国际漫游客服", false, false);
		}
	}

	/**
	 * Swaps the voice row to its message form; isFontColor turns the text red, and isDisplayPhone
	 * decides whether the dialing-method button is offered.
	 */
	private void setCallChargeTips(String strTips, boolean isDisplayPhone,
			boolean isFontColor) {
		roamInfoInit.middle_call_l.setVisibility(View.GONE);
		roamInfoInit.tv_call_info.setText(strTips);
		roamInfoInit.middle_call_no.setVisibility(View.VISIBLE);

		Resources resoure = roamInfo.getResources();
		if (isFontColor) {
			roamInfoInit.tv_call_info.setTextColor(resoure
					.getColor(R.color.red));
		} else {
			roamInfoInit.tv_call_info.setTextColor(resoure
					.getColor(R.color.light_black));
		}

		if (isDisplayPhone) {
			roamInfoInit.phone_call_method.setVisibility(View.VISIBLE);
		} else {
			roamInfoInit.middle_traffic_info.setText(strTips);
			// INVISIBLE rather than GONE keeps the button's space so the row layout does not
			// shift.
			roamInfoInit.phone_call_method.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A positive flow rate means data roaming is available; zero or negative shows the unsupported
	 * text in red.
	 */
	private void dataRoam(Charge charge, int roaming) {
		Resources resoure = roamInfo.getResources();
		String strInfo = "";
		if (charge.getFlow() > 0) {
			strInfo = "漫游地支持数据上网业务";
			roamInfoInit.middle_traffic_info.setTextColor(resoure
					.getColor(R.color.light_black));
		} else {
			strInfo = "漫游地不支持数据上网业务";
			roamInfoInit.middle_traffic_info.setTextColor(resoure
					.getColor(R.color.red));
		}

		roamInfoInit.middle_traffic_info.setText(strInfo);
	}

	/**
	 * 判断网络制式
	 * 
	 * @param listCharge
	 * @return
	 */
	private Spanned judgeNetWorkType(List<Charge> listCharge) {

		String strInfo = "";
		// Builds HTML text from the charge types (1 and 2 per the comment in judgeCardtype),
		// appending the country's frequency text after a line break when it is non-empty,
		// otherwise a default band note; a list of any other size yields an empty string.
		if (listCharge.size() == 1) {
			Charge charge = listCharge.get(0);
			if (charge.getType() == 1) {
				if (countryRoam.getFrequency() != null
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持Ctoc国际漫游。" + "<br/> "
							+ countryRoam.getFrequency();
				} else {
					strInfo = "该国支持Ctoc国际漫游。该地区C网频段为 1900M，建议您携带支持该频段的手机";
				}

			} else {
				if (countryRoam.getFrequency() != null
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持CtoG国际漫游。" + "<br/> "
							+ countryRoam.getFrequency();
				} else {
					strInfo = "该国支持CtoG国际漫游。该地区G网频段为 900/1800M，建议您携带支持该频段的手机";
				}
			}
		} else if (listCharge.size() == 2) {

			Charge charge = listCharge.get(0);
			Charge charge2 = listCharge.get(1);

			// Types 1 and 2 in either order give the combined message; any other pair falls to the
			// branch below.
			if ((charge.getType() == 1 && charge2.getType() == 2)
					|| (charge.getType() == 2 && charge2.getType() == 1)) {
				if (countryRoam.getFrequency() != null
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持CtoC、CtoG国际漫游。" + "<br/>"
							+ countryRoam.getFrequency();
				} else {
					strInfo = "该国支持CtoC、CtoG国际漫游。";
				}
			} else {
				if (countryRoam.getFrequency() != null
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持CtoC、CtoG国际漫游。" + "<br/>"
							+ countryRoam.getFrequency();
				} else {
					strInfo = "该国支持CtoG国际漫游。" + "<br/>"
							+ " 该地区G网频段为 900/1800M，建议您携带支持该频段的手机";
				}
			}

		}

		// Html.fromHtml turns the <br/> tags into line breaks; MxgsaTagHandler receives any tags
		// Html does not handle itself.
		Spanned spanned = Html.fromHtml(strInfo, null, new MxgsaTagHandler(ctx));
		return spanned;
	}

	/**
	 * 打开漫游拨打方法页面
	 */
	private void callPhoneMethod() {
		// Needs both UseMethod and its CallMethod; if either is null a "data error" toast is shown
		// instead.
		UseMethod useMethod = countryRoam.getUseMethod();
		if (useMethod != null && useMethod.getCallMethod() != null) {
			LogUtil.log("拨打方法：" + useMethod.getCallMethod().toString());
			Intent intent = new Intent(roamInfo, RoamInfo_CallSend.class);
			intent.putExtra("Method", "call");
			// Outer keys "sendMethod" and "callMethod" each hold a string map; RoamInfo_CallSend
			// receives both and uses the "Method" extra to tell which one was asked for.
			HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();

			HashMap<String, String> send = new HashMap<String, String>();
			SendMethod sendMethod = useMethod.getSendMethod();
			// When SendMethod is null nothing is started and no toast is shown.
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
				// HashMap is Serializable, so the nested map travels as a single Intent extra.
				intent.putExtra("map", map);
				roamInfo.startActivity(intent);
			}

		} else {
			Toast.makeText(roamInfo, "数据异常，请联系管理员", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 设置短信收发业务的提示
	 * 
	 * @param index
	 */
	private void setSMSMethod(int index) {
		// Also refreshes the network-type text, so that text is only updated when the charge list
		// is non-empty.
		List<Charge> listCharge = countryRoam.getCharge();
		if (listCharge != null && listCharge.size() > 0) {
			roamInfoInit.tv_frequency.setText(judgeNetWorkType(listCharge));
			SMSCharge smsCharge = listCharge.get(index).getSmsCharge();
			if (smsCharge != null) {
				// Sending counts as supported when the mainland send rate is positive and the
				// receive rate is zero or more, e.g. send 1 and receive 0 is supported, while send
				// 0 is not whatever the receive rate.
				if ((smsCharge.getSendMainland() > 0 && (smsCharge.getReceive() > 0 || smsCharge
						.getReceive() == 0))) {
					setSMSInfo("漫游地支持短信收发业务", true, false);
				} else {
					setSMSInfo("漫游地不支持短信发送业务", false, true);
				}
			} else {
				setSMSInfo("详询国际漫游客服", false, false);
			}

		} else {
			setSMSInfo("详询国际漫游客服", false, false);
		}
	}

	/**
	 * Same pattern as setCallChargeTips for the SMS row, except the tip is never copied into
	 * another row.
	 */
	private void setSMSInfo(String strTip, boolean isDisplay,
			boolean isChangeFont) {
		roamInfoInit.middle_sms_l.setVisibility(View.GONE);
		roamInfoInit.middle_sms_no.setVisibility(View.VISIBLE);
		roamInfoInit.tv_sms_info.setText(strTip);
		Resources resoure = roamInfo.getResources();
		if (isChangeFont) {
			roamInfoInit.tv_sms_info
					.setTextColor(resoure.getColor(R.color.red));
		} else {
			roamInfoInit.tv_sms_info.setTextColor(resoure
					.getColor(R.color.light_black));
		}
		if (isDisplay) {
			roamInfoInit.sms_send_method.setVisibility(View.VISIBLE);
		} else {
			roamInfoInit.sms_send_method.setVisibility(View.INVISIBLE);
		}

	}

	private void setSMSSend() {
		UseMethod useMethod = countryRoam.getUseMethod();
		// Stricter than callPhoneMethod: SendMethod, CallMethod and UseMethod must all be non-null
		// before the send page opens with the same map layout.
		if (useMethod != null && useMethod.getSendMethod() != null
				&& useMethod.getCallMethod() != null) {
			SendMethod sendMethod = useMethod.getSendMethod();
			LogUtil.log("发送方法：" + sendMethod.getSendMainland());
			Intent intent = new Intent(roamInfo, RoamInfo_CallSend.class);
			intent.putExtra("Method", "send");

			HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();

			HashMap<String, String> send = new HashMap<String, String>();

			send.put("sendMainland", sendMethod.getSendMainland());
			send.put("sendOther", sendMethod.getSendOther());

			HashMap<String, String> call = new HashMap<String, String>();
			// getCallMethod() is not null here; both methods are checked above.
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
			roamInfo.startActivity(intent);
		} else {
			Toast.makeText(roamInfo, "数据异常，请联系管理员", Toast.LENGTH_LONG).show();
		}
	}

	private RoamInfo roamInfo;
	private LinearLayout ll_mstype, ll_telephonetype, ll_networktype,
			ll_cdma, ll_gsm, ll_tip, ll_service_type, ll_frequency,
			ll_chareType;
	private TextView tv_tip;
	/**
	 * Replaced on every initControl call, so its last-clicked tab memory resets whenever the
	 * screen is redrawn.
	 */
	private onClickItems clickItems;
	private CountryRoam2 countryRoam;
	/**
	 * Created once in the constructor; the open-data button delegates to it.
	 */
	private SMSOpenServiceBusiness smsBusiness;
	private Button btn_opendata;
	private TextView tv_cdma;
	private TextView tv_gsm;

	/**
	 * Runs on each controlRoamType call, looking the views up again and replacing every click
	 * listener set here.
	 */
	private void initControl() {
		ll_mstype = (LinearLayout) roamInfo.findViewById(R.id.ll_mstype);// 国际短信业务安装方法
		ll_telephonetype = (LinearLayout) roamInfo
				.findViewById(R.id.ll_telephonetype);// 联系客服向导
		ll_networktype = (LinearLayout) roamInfo
				.findViewById(R.id.ll_networktype);// 附近营业厅
		// One listener serves the three shortcut rows, the open-data button and both network tabs,
		// telling them apart by view identity.
		clickItems = new onClickItems(this);
		
		ll_mstype.setOnClickListener(clickItems);
		ll_networktype.setOnClickListener(clickItems);
		ll_telephonetype.setOnClickListener(clickItems);

		tv_tip = (TextView) roamInfo.findViewById(R.id.tv_tip);
		btn_opendata = (Button) roamInfo.findViewById(R.id.btn_opendata);
		btn_opendata.setOnClickListener(clickItems);
		ll_cdma = (LinearLayout) roamInfo.findViewById(R.id.ll_cdma);
		ll_tip = (LinearLayout) roamInfo.findViewById(R.id.ll_tip);

		ll_service_type = (LinearLayout) roamInfo
				.findViewById(R.id.ll_service_type);
		ll_frequency = (LinearLayout) roamInfo.findViewById(R.id.ll_frequency);
		ll_chareType = (LinearLayout) roamInfo.findViewById(R.id.ll_chareType);

		ll_gsm = (LinearLayout) roamInfo.findViewById(R.id.ll_gsm);
		tv_gsm = (TextView) roamInfo.findViewById(R.id.tv_gsm);
		tv_cdma = (TextView) roamInfo.findViewById(R.id.tv_cdma);

		ll_cdma.setOnClickListener(clickItems);
		ll_gsm.setOnClickListener(clickItems);
		// The dialing- and sending-method buttons call back into this class, so they read
		// countryRoam at click time.
		roamInfoInit.phone_call_method.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPhoneMethod();
			}
		});
		roamInfoInit.sms_send_method.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSMSSend();
			}
		});
	}

	/**
	 * Arguments are View visibility constants; a literal 0 passed by callers equals View.VISIBLE.
	 */
	private void controlBusinessLayout(int isTipVisible, int isFrequencyVisible, int isChareTypeVisible,
			int isServiceTypeType) {
		ll_tip.setVisibility(isTipVisible);
		ll_frequency.setVisibility(isFrequencyVisible);
		ll_chareType.setVisibility(isChareTypeVisible);
		ll_service_type.setVisibility(isServiceTypeType);
	}
	/**
	 * Roaming codes 2 and 4 share a layout, 3 shows only the empty/loading view, and any other
	 * value binds the views and changes nothing else.
	 */
	private void controlRoamType(int index, int cardType, int isRoaming)
			throws Exception {

		initControl();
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
		case 4:
			roamInfoType2(index);
			break;
		}

	}
	private void roamInfoType4(int index, int cardType) throws Exception {
		roamInfoInit.flow_click_open.setVisibility(View.VISIBLE);
		roamInfoInit.middle_call_l.setVisibility(View.GONE);
		roamInfoInit.middle_call_no.setVisibility(View.VISIBLE);
		roamInfoInit.middle_sms_l.setVisibility(View.GONE);
		roamInfoInit.middle_sms_no.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the scroll content entirely, so no voice, SMS or card details are shown.
	 */
	private void roamInfoType3() {

		roamInfoInit.roam_middle_empty_loding.setVisibility(View.VISIBLE);
		roamInfoInit.scrollview.setVisibility(View.GONE);
	}

	/**
	 * Shows the loading view and the scroll content together, then renders as for code 1.
	 */
	private void roamInfoType2(int index) throws Exception {
		roamInfoInit.roam_middle_empty_loding.setVisibility(View.VISIBLE);
		roamInfoInit.scrollview.setVisibility(View.VISIBLE);
		roamInfoType1(index);
	}

	/**
	 * 按漫游状态显示业务布局及语音、短信信息
	 */ 
	private void roamInfoType1(int index) throws Exception {
		// Branches on the charge list: with charges the frequency and charge-type sections show;
		// without them only the status tip does.
		List<Charge> listCharge = countryRoam.getCharge();
		int isRoaming = countryRoam.getRoaming();
		if (null != listCharge && listCharge.size() > 0) {
			
			if (isRoaming == 2) {
				// Only roaming code 2 also shows the service-type section.
				controlBusinessLayout(View.VISIBLE, 0, 0, 0);
			} else if (isRoaming == 4) {
				controlBusinessLayout(View.VISIBLE, 0, 0, View.GONE);
			} else {
				controlBusinessLayout(View.VISIBLE, 0, 0, View.GONE);
			}
			// With isDefault true the tab matching the first charge's type is chosen; when it
			// loops over several charges this already fills the voice and SMS rows for the
			// matching charge.
			judgeCardtype(true, -1);
		} else {
			controlBusinessLayout(View.VISIBLE, View.GONE, View.GONE, View.GONE);			
			setRoamState(isRoaming);
		}
		// Runs after judgeCardtype, so the rows end up showing the charge at index, overwriting
		// what judgeCardtype filled.
		callMethod(index); 

		setSMSMethod(index);
	}

	private void judgeCardtype(boolean isDefault, int cardType) throws Exception {
		if (countryRoam != null) {
			List<Charge> listChage = countryRoam.getCharge();
			if (null != listChage && listChage.size() != 0) {

				// Charge types follow the note below: 1 for CDMA, 2 for GSM.
				int _carType = 0;
				int isRoaming = countryRoam.getRoaming();
				// cdma 1 gsm 2
				if (isDefault) {
					_carType = listChage.get(0).getType();
				} else {
					_carType = cardType;
				}

				// With a single charge only its tab is shown and selected; a tab tap (isDefault
				// false) then redraws the whole screen through fillTextValue(0).
				if (listChage.size() == 1) {
					Charge charge = listChage.get(0);

					if (charge.getType() == 1) {
						controlCardType(0, View.GONE);
					} else if (charge.getType() == 2) {
						controlCardType(View.GONE, 0);
					}
					// Called for its side effects here: highlighting the tab and writing the
					// roaming status tip.
					judgeCardType(charge, _carType, isRoaming);
					judgeCardType(isDefault, _carType, 0);

				} else if (listChage.size() > 1) {
					// Walks the charges in order and stops at the first whose type equals
					// _carType, e.g. types [2, 1] with _carType 1 fill the rows from index 1; with
					// no match the rows keep their previous content.
					int index = -1;
					for (Charge charge : listChage) {
						index++;
						// Each iteration also re-highlights the tabs and rewrites the status tip,
						// which is harmless since the inputs do not change between iterations.
						boolean isTrue = judgeCardType(charge, _carType,
								isRoaming);
						if (isTrue) {
							callMethod(index);
							setSMSMethod(index);
							break;
						}
					}
				}

			}
		}
	}

	/**
	 * Only a user-driven call (isDefault false) redraws; the default path returns at once, which
	 * stops fillTextValue → judgeCardtype from recursing.
	 */
	private void judgeCardType(boolean isDefault, int _carType, int index)
			throws Exception {
		if (!isDefault) {
			fillTextValue(index);
		}
	}

	/**
	 * _carType 1 styles the CDMA tab as selected and 2 the GSM tab; other values leave the tab
	 * styles as they are, but the status tip is always refreshed.
	 */
	private void setOpenStatusInfo(Charge charge, int  _carType, int isRoaming) {
		Resources resources= roamInfo.getResources();
		if (_carType == 1) {
			tv_cdma.setTextColor(resources.getColor(R.color.roam_info_selected));
			tv_gsm.setTextColor(resources.getColor(R.color.roam_info_no));
			ll_gsm.setBackgroundResource(R.drawable.no_select);
			ll_cdma.setBackgroundResource(R.drawable.selected);
		}
		if (_carType == 2) {
			 
			tv_gsm.setTextColor(resources.getColor(R.color.roam_info_selected));
			tv_cdma.setTextColor(resources.getColor(R.color.roam_info_no));
			ll_gsm.setBackgroundResource(R.drawable.selected);
			ll_cdma.setBackgroundResource(R.drawable.no_select);
		}

		setRoamState(isRoaming);
	}

	/**
	 * Code 1 means all services are open and code 4 means voice and SMS are open without data;
	 * only code 4 shows the open-data button. Any other code reports roaming as not opened.
	 */
	private void setRoamState(int isRoaming) {
		String strInfo = "";
		if (isRoaming == 1) {
			btn_opendata.setVisibility(View.GONE);
			strInfo = "该卡已开通国际漫游语音、短信和数据服务";

		} else if (isRoaming == 4) {
			btn_opendata.setVisibility(View.VISIBLE);
			strInfo = "该卡已开通国际漫游语音和短信服务" + "<br>" + "未开通国际漫游数据上网服务";

		} else {
			btn_opendata.setVisibility(View.GONE);
			strInfo = "该卡未开通国际漫游服务";

		}
		// The <br> in the code-4 text becomes a line break once rendered.
		Spanned spanned = Html.fromHtml(strInfo, null,
				new MxgsaTagHandler(ctx));
		tv_tip.setText(spanned);
		tv_tip.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns whether the charge matches the selected type, after first restyling the tabs and the
	 * tip as a side effect.
	 */
	private boolean judgeCardType(Charge charge, int _carType, int isRoaming) {

		setOpenStatusInfo(charge, _carType, isRoaming);

		if (charge.getType() == _carType) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each argument is a visibility value; a visible tab (0) is also styled as selected and
	 * stretched to full width, so with a single charge that tab fills the row.
	 */
	private void controlCardType(int cdma, int gsm) throws Exception {
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Resources resources= roamInfo.getResources();
		if (cdma == 0) {
			tv_cdma.setTextColor(resources.getColor(R.color.roam_info_selected));
			ll_cdma.setBackgroundResource(R.drawable.selected);
			ll_cdma.setLayoutParams(params);
		}
		if (gsm == 0) {
			tv_gsm.setTextColor(resources.getColor(R.color.roam_info_selected));
			ll_gsm.setLayoutParams(params);
			ll_gsm.setBackgroundResource(R.drawable.selected);
		}

		// Applied last, after styling, so a GONE tab keeps its style but is not shown.
		ll_cdma.setVisibility(cdma);
		ll_gsm.setVisibility(gsm);

	}

	/**
	 * 点击事件
	 * 
	 */
	public class onClickItems implements View.OnClickListener { 
		private OpenServiceTypeBusiness openServiceType;
		public onClickItems(OpenServiceTypeBusiness openServiceType) {
			this.openServiceType = openServiceType;
		}
		/**
		 * 点击
		 */
		public void onClick(View v) {
			// Views are compared by reference against the fields bound in initControl, so only the
			// listener created by the latest initControl matches the current views.
			if (v == openServiceType.ll_mstype) {
				Intent intent = new Intent();
				intent.setClass(openServiceType.roamInfo, SMSOpenServiceActivity.class);
				openServiceType.roamInfo.startActivity(intent);
			}  else if (v == openServiceType.ll_networktype) {
				Intent intent = new Intent();
				intent.setClass(openServiceType.roamInfo, NearBusinessHall.class);
				openServiceType.roamInfo.startActivity(intent);
			} else if (v == openServiceType.ll_telephonetype) {
				// ACTION_CALL dials immediately without a confirm screen and needs the CALL_PHONE
				// permission at runtime.
				Intent phoneIntent = new Intent(
						"android.intent.action.CALL",
						Uri.parse("tel:10000"));
				openServiceType.roamInfo.startActivity(phoneIntent);
			} else if (v == openServiceType.ll_gsm) {
				// GSM is passed as type 2 and CDMA as type 1, matching the charge types in
				// judgeCardtype.
				conCardTypeBackGround(2, openServiceType.ll_gsm,
						openServiceType.ll_cdma,  openServiceType.tv_gsm,
						openServiceType.tv_cdma);
			} else if (v == openServiceType.ll_cdma) {
				conCardTypeBackGround(1, openServiceType.ll_cdma,
						openServiceType.ll_gsm,  openServiceType.tv_cdma,
						openServiceType.tv_gsm);
			} else if (v == openServiceType.btn_opendata) { 
					// Passes both strings unchanged to SMSOpenServiceBusiness.initPISend.
					openServiceType.smsBusiness.initPISend("10001 ",
							"3392");
			}
		}

		/**
		 * Remembers the last tab handled, so tapping the same tab twice in a row does nothing.
		 */
		private LinearLayout lastLinearLayout;

		/**
		 * The selected state lives in each tab view's tag as a Boolean; a missing tag counts as
		 * not selected.
		 */
		private void conCardTypeBackGround(int index, LinearLayout ll,
				LinearLayout other, TextView tv_tag, TextView tv) {
			boolean isSelected = false;
			if (ll.getTag() != null) {
				isSelected = (Boolean) ll.getTag();
			}

			if (lastLinearLayout == null || !lastLinearLayout.equals(ll)) {
				Resources resources= openServiceType.roamInfo.getResources();
				// An unselected tab becomes selected and the other one cleared; if its tag already
				// says selected, the two tabs' styles are swapped the other way instead.
				if (!isSelected) {
					ll.setTag(true);
					other.setTag(false);
					ll.setBackgroundResource(R.drawable.selected);
					other.setBackgroundResource(R.drawable.no_select);
					tv_tag.setTextColor(resources
							.getColor(R.color.roam_info_selected));
					tv.setTextColor(resources.getColor(R.color.roam_info_no));
				} else {
					ll.setTag(false);
					other.setTag(true);
					ll.setBackgroundResource(R.drawable.no_select);
					other.setBackgroundResource(R.drawable.selected);
					tv.setTextColor(resources
							.getColor(R.color.roam_info_selected));
					tv_tag.setTextColor(resources
							.getColor(R.color.roam_info_no));
				}

				// judgeCardtype can redraw through fillTextValue, which rebinds all listeners;
				// errors are only printed so a failed redraw does not crash the click handler.
				try {
					openServiceType.judgeCardtype(false, index);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Set after the redraw, on this listener only; if initControl ran during the
				// redraw, a fresh listener with no last tab takes its place.
				lastLinearLayout = ll;
			}

		}

	}
}
