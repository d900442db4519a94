/*
 * Turns the roaming data held by a RoamTipDetail screen (its roamingInfo) into hints about voice,
 * SMS, data and network type, and wires the buttons that open RoamInfo_CallSend. fillTextValue is
 * the entry point: it caches roamingInfo in countryRoam, lets setDisplay look up the CDMA/GSM
 * selector views, then fills the call and SMS rows for one charge index. The inner onClickItems
 * listener reacts to a selector tap by calling judgeCardtype with the tapped card type (1 for
 * CDMA, 2 for GSM). That call refills the rows for the first charge of that type or, with one
 * charge, re-enters fillTextValue. Code touching tv_tip, tv_gsm, tv_cdma, ll_gsm or ll_cdma relies
 * on setDisplay having looked them up first.
 */
package com.zalvilio.mobilemanager.roam.business;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.CallCharge;
import com.zalvilio.mobilemanager.model.CallMethod;
import com.zalvilio.mobilemanager.model.Card;
import com.zalvilio.mobilemanager.model.Charge;
import com.zalvilio.mobilemanager.model.CountryRoam2;
import com.zalvilio.mobilemanager.model.SMSCharge;
import com.zalvilio.mobilemanager.model.SendMethod;
import com.zalvilio.mobilemanager.model.UseMethod;
import com.zalvilio.mobilemanager.roam.RoamInfo_CallSend;
import com.zalvilio.mobilemanager.roam.RoamTipDetail;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.view.MxgsaTagHandler;

import java.util.HashMap;
import java.util.List;

/**
 * 国际漫游业务设置
 * */
public class RoamTipDetailBusiness {
	private RoamTipDetail ctx;
	/**
	 * Set from ctx.roamingInfo at the start of each fillTextValue call; the other methods read
	 * this field rather than the activity.
	 */
	private CountryRoam2 countryRoam;
	private LinearLayout in_opened_card_type;// 开卡类型主布局
	private LinearLayout ll_gsm;// gsm按钮
	private LinearLayout ll_cdma;// cdma按钮
	private TextView tv_gsm;// gsm文字
	private TextView tv_cdma;// cdma文字
	private TextView tv_tip;// 显示是否开通国际漫游提示语
	/**
	 * Recreated by initControl on each setDisplay call, which also drops its remembered last tap.
	 */
	private onClickItems clickItems;// 点击事件

	public RoamTipDetailBusiness(RoamTipDetail ctx) {
		this.ctx = ctx;

	}

	/**
	 * index selects the element of the charge list whose call and SMS rates are shown, so it must
	 * be below that list's size when roaming is 1 or 4. Roaming 0 only shows an error toast;
	 * values other than 0, 1 and 4 leave the rows untouched. setDisplay runs first, so for roaming
	 * 1 it already fills the rows from the default card type, and the callMethod and sendMethod
	 * calls here then overwrite them for the given index.
	 */
	public void fillTextValue(int index) throws Exception {
		countryRoam = ctx.roamingInfo;
		if (countryRoam != null) {
			Card car = countryRoam.getCard();
			if (car != null) {
				int cardType = car.getCardType();
				int isRoaming = countryRoam.getRoaming();
				// 判断card是否显示gsm和cdma
				setDisplay(cardType);
				switch (isRoaming) {
				case 0:
					Toast.makeText(ctx, "服务器返回参数错误...", Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:
				case 4:
					// 语音拨打方法
					callMethod(index);
					// 短信发送方法
					sendMethod(countryRoam, isRoaming, index);
					// ll_gsm stays null until setDisplay has handled roaming 1 with charges, so a
					// first call with roaming 4 sets no highlight.
					if (index==0 && ll_gsm != null) {//默认选中GSM
						ll_gsm.setBackgroundResource(R.drawable.selected);
					}
					break;
				}
			}
		}

	}

	/**
	 * 语音通话业务
	 * */
	private void callMethod(int index) {

		// An empty or null charge list shows the customer-service tip with the phone button
		// hidden; a charge whose call charge is null leaves the views as they were.
		List<Charge> listChare = countryRoam.getCharge();// 获取资费信息
		if (listChare != null && listChare.size() > 0) {
			Charge charge = listChare.get(index);
			CallCharge callCharge = charge.getCallCharge();// 获取呼叫行为信息
			if (callCharge != null) {
				// Call counts as supported only when both mainland call and receive rates are
				// positive; e.g. call 1.99 with receive 0 gives the red not-supported tip.
				if (callCharge.getCallMainland() > 0
						&& callCharge.getReceive() > 0) {
					// 有费用显示
					setCallChargeTips("漫游地支持语音通话业务", true, false);
				} else {
					setCallChargeTips("漫游地不支持语音通话业务", true, true);
				}
				// 数据上网业务
				dataRoam(charge, countryRoam.getRoaming());
			}
		} else {// 返回的是异常数据
			// 显示没有的数据
			setCallChargeTips("详询国际漫游客服", false, false);
		}
	}

	/**
	 * 语音通话业务判断
	 * */
	private void setCallChargeTips(String strTips, boolean isDisplayPhone,
			boolean isFontColor) {
		// 设置左侧隐藏
		ctx.detailRowOne.setVisibility(View.GONE);
		// 设置中间提示语音提示语
		ctx.smsView.setText(strTips);
		// 显示有费用Linearlayout
		ctx.detailRowTwo.setVisibility(View.VISIBLE);
		// smsView carries the call tip; detailRowOne is hidden and detailRowTwo shown each time.
		// When the phone button is hidden, the same tip also goes to roamingHintView; in
		// callMethod, dataRoam runs afterwards and overwrites that view with the data tip.
		Resources resoure = ctx.getResources();

		if (isFontColor) {
			// 设置字体颜色为红色
			ctx.smsView.setTextColor(resoure.getColor(R.color.red));
		} else {
			// 设置字体颜色为灰色
			ctx.smsView.setTextColor(resoure.getColor(R.color.light_black));
		}

		// 根据isDisplayPhone显示或隐藏电话图标.true显示.false隐藏
		if (isDisplayPhone) {// true显示电话
			// 显示电话
			ctx.queryButton.setVisibility(View.VISIBLE);
		} else {// false 隐藏电话
			// 设置提示文本
			ctx.roamingHintView.setText(strTips);
			// 隐藏电话
			ctx.queryButton.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * 上网业务
	 * */
	private void dataRoam(Charge charge, int roaming) {
		// 数据上网
		Resources resoure = ctx.getResources();
		String strInfo;
		// Data roaming counts as supported when the flow rate is positive; zero or below gives red
		// text.
		if (charge.getFlow() > 0) {// 显示有费用
			strInfo = "漫游地支持数据上网业务";
			ctx.roamingHintView.setTextColor(resoure
					.getColor(R.color.light_black));// 设置字体颜色为灰色
		} else {// 显示没有费用
			strInfo = "漫游地不支持数据上网业务";
			ctx.roamingHintView.setTextColor(resoure.getColor(R.color.red));
		}
		ctx.roamingHintView.setText(strInfo);
	}

	/**
	 * 判断是否支持CtoX 国际漫游
	 * */
	private Spanned judgeNetWorkType(List<Charge> listCharge) {
		// Builds the network-type line for packageView. Charge type 1 is treated as CtoC and any
		// other type as CtoG. A non-empty frequency string replaces the built-in band advice after
		// a <br/> break. Lists of more than two charges leave the text empty.
		String strInfo = "";
		if (listCharge.size() == 1) {
			Charge charge = listCharge.get(0);
			if (charge.getType() == 1) {
				if (countryRoam.getFrequency() != null
						&& !countryRoam.getFrequency().equals("")) {
					strInfo = "该国支持Ctoc国际漫游。<br/> " + countryRoam.getFrequency();
				} else {
					strInfo = "该国支持Ctoc国际漫游。该地区C网频段为 1900M，建议您携带支持该频段的手机";
				}
			} else {
				if (countryRoam.getFrequency() != null
						&& !countryRoam.getFrequency().equals(""))
					strInfo = "该国支持CtoG国际漫游。<br/> " + countryRoam.getFrequency();
				else
					strInfo = "该国支持CtoG国际漫游。该地区G网频段为 900/1800M，建议您携带支持该频段的手机";
			}

		} else if (listCharge.size() == 2) {
			Charge charge1 = listCharge.get(0);
			Charge charge2 = listCharge.get(1);
			// Exactly one type 1 and one type 2 means both kinds are offered; two charges of the
			// same type fall to the else branch.
			if ((charge1.getType() == 1 && charge2.getType() == 2)
					|| (charge1.getType() == 2 && charge2.getType() == 1)) {
				if (countryRoam.getFrequency() != null
						&& !countryRoam.getFrequency().equals(""))
					strInfo = "该国支持CtoC、CtoG国际漫游。<br/>" + countryRoam.getFrequency();
				else
					strInfo = "该国支持CtoC、CtoG国际漫游。";

			} else {
				if (countryRoam.getFrequency() != null
						&& !countryRoam.getFrequency().equals(""))
					strInfo = "该国支持CtoC、CtoG国际漫游。<br/>" + countryRoam.getFrequency();

				else
					strInfo = "该国支持CtoG国际漫游。<br/> 。该地区G网频段为 900/1800M，"
							+ "建议您携带支持该频段的手机";

			}
		}
		// Parsed as HTML so <br/> becomes a line break; MxgsaTagHandler is handed the tags the
		// parser doesn't handle itself.
		Spanned spanned = Html.fromHtml(strInfo, null,
				new MxgsaTagHandler(ctx));
		return spanned;
	}

	/**
	 * sms 业务短信发送方法
	 * */
	@SuppressWarnings("static-access")
	private void sendMethod(final CountryRoam2 countryRoam, int isRoaming,
			int index) throws Exception {
		// 语音拨打方法点击事件
		ctx.queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取拨打参数
				UseMethod useMethod = countryRoam.getUseMethod();
				LogUtil.log("拨打方法：" + useMethod.getCallMethod().toString());
				// useMethod is read at tap time, not when the listener is set. Starts
				// RoamInfo_CallSend with Method=call and a map of two string maps keyed sendMethod
				// and callMethod; nothing starts when sendMethod is null.
				Intent intent = new Intent(ctx, RoamInfo_CallSend.class);
				// 打上发送标识
				intent.putExtra("Method", "call");// call 语音拨打方法
				HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
				HashMap<String, String> send = new HashMap<String, String>();
				SendMethod sendMethod = useMethod.getSendMethod();
				if (sendMethod != null) {
					send.put("sendMainland", sendMethod.getSendMainland());
					send.put("sendOther", sendMethod.getSendOther());
					// 传递拨打参数
					CallMethod callMethod = useMethod.getCallMethod();
					HashMap<String, String> call = new HashMap<String, String>();
					call.put("callLocal", callMethod.getCallLocal());
					call.put("callOtherPhone", callMethod.getCallOtherPhone());
					call.put("callOtherPhoneExample",
							callMethod.getCallOtherPhoneExample());
					call.put("callOtherMobile",
							callMethod.getCallOtherMobile());
					call.put("callOtherMobileExample",
							callMethod.getCallOtherMobileExampl());
					map.put("sendMethod", send);
					map.put("callMethod", call);
					intent.putExtra("map", map);
					ctx.startActivity(intent);
				}

			}
		});

		// With a null send method, the SMS row, packageView, the callButton listener and
		// noticeView are all skipped and keep their previous content.
		UseMethod useMethod = countryRoam.getUseMethod();
		SendMethod sendMethod = useMethod.getSendMethod();
		if (sendMethod != null) {
			List<Charge> listCharge = countryRoam.getCharge();
			if (listCharge != null && listCharge.size() > 0) {
				// 判断是否支持CtoX 国际漫游
				ctx.packageView.setText(judgeNetWorkType(listCharge));
				// index must be a valid position in listCharge, else get throws.
				SMSCharge smsCharge = listCharge.get(index).getSmsCharge();
				if (smsCharge != null) {
					// Supported needs a positive mainland send rate and a receive rate of zero or
					// more; e.g. send 0.5 with receive 0 shows the button, send 0 hides it behind
					// red text.
					if (smsCharge.getSendMainland() > 0.00
							&& (smsCharge.getReceive() > 0 || smsCharge.getReceive() == 0)) {
						// 设置中间文字左侧隐藏
						setSMSInfo("漫游地支持短信收发业务", true, false);
					} else {
						setSMSInfo("漫游地不支持短信发送业务", false, true);
					}

				} else {// 数据不全，给予提示
					setSMSInfo("详询国际漫游客服", false, false);
				}
			} else {// 数据不全
				setSMSInfo("详询国际漫游客服", false, false);
			}
			// 短信发送方法点击事件
			ctx.callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取发送参数
					UseMethod useMethod = countryRoam.getUseMethod();
					SendMethod sendMethod = useMethod.getSendMethod();
					if (sendMethod != null && useMethod.getCallMethod() != null) {
						LogUtil.log("发送方法：" + sendMethod.getSendMainland());
						// Unlike the queryButton listener, this one requires both send and call
						// methods; its extras differ only in Method=send.
						Intent intent = new Intent(ctx, RoamInfo_CallSend.class);
						// 打上发送标识
						intent.putExtra("Method", "send");// send 短信发送方法
						// 传递发送参数
						HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
						HashMap<String, String> send = new HashMap<String, String>();
						send.put("sendMainland", sendMethod.getSendMainland());
						send.put("sendOther", sendMethod.getSendOther());

						HashMap<String, String> call = new HashMap<String, String>();
						CallMethod callMethod = useMethod.getCallMethod();
						call.put("callLocal", callMethod.getCallLocal());
						call.put("callOtherPhone",
								callMethod.getCallOtherPhone());
						call.put("callOtherPhoneExample",
								callMethod.getCallOtherPhoneExample());
						call.put("callOtherMobile",
								callMethod.getCallOtherMobile());
						call.put("callOtherMobileExample",
								callMethod.getCallOtherMobileExampl());
						map.put("sendMethod", send);
						map.put("callMethod", call);
						intent.putExtra("map", map);
						ctx.startActivity(intent);

					}

				}
			});
			// 填充漫游时数据连接频率
			ctx.noticeView.setText(countryRoam.getFrequency());
		}
	}

	/**
	 * 设置短信是否支持设置
	 * */
	private void setSMSInfo(String strTip, boolean isDisplay,
			boolean isChangeFont) {
		// 设置左侧隐藏
		ctx.detailRowThree.setVisibility(View.GONE);
		// 设置中间文字显示
		ctx.detailRowFour.setVisibility(View.VISIBLE);
		// 设置文本信息
		ctx.statusView.setText(strTip);
		// 设置字体颜色
		Resources resoure = ctx.getResources();
		// statusView holds the SMS tip, red when isChangeFont is set; detailRowThree is hidden and
		// detailRowFour shown each time, and callButton follows isDisplay, with INVISIBLE keeping
		// its space.
		if (isChangeFont) {
			ctx.statusView.setTextColor(resoure.getColor(R.color.red));
		} else {
			ctx.statusView.setTextColor(resoure.getColor(R.color.light_black));
		}
		// 判断是否显示发送图标
		if (isDisplay) {
			ctx.callButton.setVisibility(View.VISIBLE);
		} else {
			ctx.callButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化控件
	 * */
	private void initControl() {
		// Runs on every setDisplay call, so each call makes a fresh onClickItems whose
		// lastLinearLayout starts null.
		in_opened_card_type = (LinearLayout) ctx
				.findViewById(R.id.in_opened_card_type);
		clickItems = new onClickItems(this);// 点击事件
	}

	/**
	 * 呼叫行为集合 在有开通包月、按套套餐的情况下，按CTOC和CTOG分别展示每条权益的内容。 监听事件，重复点击同一项时不处理
	 * */
	public class onClickItems implements android.view.View.OnClickListener {
		/**
		 * The selector last acted on; a second tap on it is ignored.
		 */
		private LinearLayout lastLinearLayout;// 最后项
		private RoamTipDetailBusiness openServiceType;// 数据业务

		// 构造函数，判断卡类型
		public onClickItems(RoamTipDetailBusiness openServiceType) {
			this.openServiceType = openServiceType;
		}

		// 根据不同卡类型显示
		@Override
		public void onClick(View v) {
			// GSM maps to card type 2 and CDMA to 1, matching the Charge type codes used by
			// setOpenStatusInfo.
			if (v == openServiceType.ll_gsm) {
				conCardTypeBackGround(2, openServiceType.ll_gsm,
						openServiceType.ll_cdma);
			} else if (v == openServiceType.ll_cdma) {
				conCardTypeBackGround(1, openServiceType.ll_cdma,
						openServiceType.ll_gsm);
			}
		}

		/**
		 * 选择不同卡类型 未对全部集合判断
		 * */
		private void conCardTypeBackGround(int index, LinearLayout ll,
				LinearLayout other) {
			// Each selector's tag holds its Boolean selected state, and no tag counts as
			// unselected. An unselected tapped selector becomes selected and the other not; one
			// already tagged true swaps the other way. Either way judgeCardtype then refills the
			// rows for the given card type, and any exception is printed rather than passed on.
			boolean isSelected = false;
			// 判断是否可以取到Tag值
			if (ll.getTag() != null) {
				isSelected = (Boolean) ll.getTag();
			}
			if (lastLinearLayout != null && lastLinearLayout.equals(ll)) {
				return;
			} else {
				if (!isSelected) {
					// 设置选中
					ll.setTag(true);
					other.setTag(false);
					ll.setBackgroundResource(R.drawable.selected);
					other.setBackgroundResource(R.drawable.no_select);

				} else {
					// 设置选中
					ll.setTag(false);
					other.setTag(true);
					ll.setBackgroundResource(R.drawable.no_select);
					other.setBackgroundResource(R.drawable.selected);
				}

				try {
					judgeCardtype(false, index);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// 将当前值赋为上一个值
				lastLinearLayout = ll;
			}
		}
	}

	/**
	 * 判断是否显示CDMA or GSM两种类型
	 * */
	private void setDisplay(int cardType) throws Exception {
		// cardType is not read; the roaming value decides. Only roaming 1 with a non-empty charge
		// list looks up the selector views, attaches clickItems and runs the default card-type
		// pass; roaming 1 without charges hides the selector area, and other values change nothing
		// here.
		if (countryRoam != null) {
			// 初始化控件
			initControl();
			int isRoaming = countryRoam.getRoaming();
			// 判断不同类型显示状态
			switch (isRoaming) {
			case 0:// 没有查询到信息
				break;
			case 1:// 有资费信息
				List<Charge> listCharge = countryRoam.getCharge();
				if (listCharge != null && listCharge.size() > 0) {
					tv_tip = (TextView) ctx.findViewById(R.id.tv_tip);// 显示开卡那种类型状态
					ll_cdma = (LinearLayout) ctx.findViewById(R.id.ll_cdma);// cdma按钮
					ll_gsm = (LinearLayout) ctx.findViewById(R.id.ll_gsm);// gsm按钮
					tv_gsm = (TextView) ctx.findViewById(R.id.tv_gsm);// gsm文字
					tv_cdma = (TextView) ctx.findViewById(R.id.tv_cdma);// cdma文字
					// 选项按钮监听事件
					ll_cdma.setOnClickListener(clickItems);
					ll_gsm.setOnClickListener(clickItems);
					// 显示开通国际信息类型区域
					in_opened_card_type.setVisibility(View.VISIBLE);
					// The default pass takes the card type from the first charge, so the -1 is
					// ignored.
					judgeCardtype(true, -1);
				} else {// 没有查询信息返回
					// 隐藏开通国际类型区域
					in_opened_card_type.setVisibility(View.GONE);
				}
				break;

			case 4:
				break;
			}
		}
	}

	/**
	 * 显示只开通了一种类型的卡
	 * */
	private void judgeCardtype(boolean isDefault, int cardType) throws Exception {
		// With one charge, only its matching selector is shown and the status comes from it; a
		// manual choice then reruns fillTextValue with index 0, which returns here with isDefault
		// true, so the recursion stops after one round. With several charges, the rows are filled
		// from the first charge whose type equals the chosen card type; e.g. types [2, 1] and a
		// CDMA tap (1) fill from index 1.
		if (countryRoam != null) {
			// 获取资费列表
			List<Charge> listChage = countryRoam.getCharge();
			if (listChage != null && listChage.size() != 0) {
				// 获取判断漫游类型
				int isRoaming = countryRoam.getRoaming();
				int _carType;
				if (isDefault) {// 默认打开卡类型
					// 只读取第一条数据
					_carType = listChage.get(0).getType();
				} else {
					// 手动选择
					_carType = cardType;
				}

				// 开通某种类型的卡
				if (listChage.size() == 1) {
					// 获取资费第一条信息
					Charge charge = listChage.get(0);
					// 设置卡类型显示
					if (charge.getType() == 1) {
						controlCardType(View.VISIBLE, View.GONE);
					} else if (charge.getType() == 2) {
						controlCardType(View.GONE, View.VISIBLE);
					}
					judgeCardType(charge, _carType, isRoaming);
					judgeCardType(isDefault, _carType, 0);
					// 所有类型的卡
				} else if (listChage.size() > 1) {
					// setOpenStatusInfo runs for every charge examined, so the status text comes
					// from the matching charge, or from the last one when none matches and the
					// rows stay unchanged.
					int index = -1;
					// 按第一条与所选卡类型相符的资费填充
					for (Charge charge : listChage) {
						index++;
						if (judgeCardType(charge, _carType, isRoaming)) {
							callMethod(index);
							sendMethod(countryRoam, isRoaming, index);
							break;
						}

					}
				}
			}
		}
	}

	/**
	 * 返回类型
	 * */
	private void judgeCardType(boolean isDefault, int _carType, int index)
			throws Exception {
		// Default calls do nothing; manual ones re-enter fillTextValue, which rebuilds the
		// selector listener through setDisplay.
		if (!isDefault) {
			// 第一次自动设置默认，之后手动为第一次
			fillTextValue(index);
		}
	}

	/**
	 * 设置卡类型文字颜色和开通状态信息
	 * */
	private void setOpenStatusInfo(Charge charge, int _carType, int isRoaming) {
		// Card type 1 highlights the CDMA label and 2 the GSM label; other values leave both
		// colours as they were.
		Resources resources = ctx.getResources();
		// 设置激活卡类型
		if (_carType == 1) {// cdma
			tv_cdma.setTextColor(resources.getColor(R.color.roam_info_selected));
			tv_gsm.setTextColor(resources.getColor(R.color.roam_info_no));
		}
		if (_carType == 2) {// gsm
			tv_gsm.setTextColor(resources.getColor(R.color.roam_info_selected));
			tv_cdma.setTextColor(resources.getColor(R.color.roam_info_no));
		}

		// 开通状态信息
		String strInfo;
		if (charge != null) {
			// Roaming 1 with both call and SMS charges means voice, SMS and data are open; roaming
			// 4 with both means data is not. Anything else, including a null charge, reports
			// roaming as not opened.
			if (isRoaming == 1 && charge.getCallCharge() != null
					&& charge.getSmsCharge() != null) {
				// 已开通国际漫游语音、短信和数据服务
				strInfo = "该卡已开通国际漫游语音、短信和数据服务";
			} else if (isRoaming == 4 && charge.getCallCharge() != null
					&& charge.getSmsCharge() != null) {
				strInfo = "该卡已开通国际漫游语音和短信服务<br>未开通国际漫游数据上网服务";

			} else {
				strInfo = "该卡未开通国际漫游服务";
			}

		} else {
			strInfo = "该卡未开通国际漫游服务";
		}

		tv_tip.setText(strInfo);
		tv_tip.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取开通卡类型状况
	 * */
	private boolean judgeCardType(Charge charge, int _carType, int isRoaming) {
		// Returns true only when the charge's type equals the chosen card type, but updates the
		// status text for every charge passed in.
		boolean display = false;
		// 设置开通状态信息
		setOpenStatusInfo(charge, _carType, isRoaming);
		if (charge.getType() == _carType) {
			tv_tip.setVisibility(View.VISIBLE);
			display = true;
		}
		return display;

	}

	/**
	 * 控制容器的显示
	 * */
	private void controlCardType(int count, int count1) throws Exception {
		// count applies to the CDMA selector and count1 to the GSM one; the visible one gets
		// MATCH_PARENT width so it fills the row alone.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (count == View.VISIBLE) {

			ll_cdma.setLayoutParams(params);
		}
		if (count1 == View.VISIBLE) {
			ll_gsm.setLayoutParams(params);
		}
		ll_cdma.setVisibility(count);
		ll_gsm.setVisibility(count1);
	}
}
