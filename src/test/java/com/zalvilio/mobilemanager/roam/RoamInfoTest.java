/*
 * Signs in through RoamCountryListTest.startSignedIn and gives the account one domestic data
 * package on the RoamRoutes back end. Each test sets the number's roaming-service state before
 * opening RoamInfo, because the reply depends on it. open blocks until the screen's business
 * object holds the country's roaming reply, so every text read afterwards reflects that reply. The
 * tests check the card, support lines, the call-method page, the data-order SMS and a country with
 * no roaming.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.model.Country;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackEnd;
import standin.RoamRoutes;

import static com.zalvilio.mobilemanager.roam.RoamCountryListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Roaming information for a country: RoamInfo asks the back end for the signed-in number's roaming
 * in that country and shows the card, the service state, call, SMS and data support, and the ways
 * to call and text from there.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamInfoTest {
	BackEnd backEnd;
	/**
	 * Routes of the same back end, used to set per-number packages and roaming state.
	 */
	RoamRoutes roam;

	@Before
	public void signIn() throws Exception {
		backEnd = RoamCountryListTest.startSignedIn();
		roam = RoamRoutes.of(backEnd);
		// With 500 and 200 here, the screen shows "300.0M/500M": the difference over the first
		// figure.
		roam.packagesOf(SignInTest.PHONE).add(new RoamRoutes.DataPackage("国内流量", "乐享套餐", 500, 200));
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/**
	 * Only code and name are set on the Country; everything else on the screen comes from the back
	 * end.
	 */
	static RoamInfo open(String code, String name) throws Exception {
		Country country = new Country();
		country.setCountryCode(code);
		country.setCountryName(name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoamInfo.class);
		intent.putExtra("country", country);
		final RoamInfo info = Robolectric.buildActivity(RoamInfo.class, intent).setup().get();
		waitFor(() -> info.roamInfoBusiness.getCountryRoam() != null);
		return info;
	}

	static String text(RoamInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRoamingOfTheNumberInTheCountryAndHowToCallFromThere() throws Exception {
		// OPEN gives voice, SMS and data together, as the tip line below states.
		roam.roamingService.put(SignInTest.PHONE, RoamRoutes.OPEN);
		RoamInfo info = open("JP", "日本");

		// Once the reply is applied, the flipper shows its second child.
		assertEquals(1, info.roamInfoInit.mViewFlipper.getDisplayedChild());
		assertEquals("日本", text(info, R.id.roam_up_roamcountry));
		assertEquals(SignInTest.PHONE, text(info, R.id.roam_up_phonenumber));
		assertEquals("双模卡", text(info, R.id.roam_up_card_name));
		assertEquals("100.00元", text(info, R.id.roam_up_currentmoney));
		assertEquals("300.0M/500M", text(info, R.id.roam_up_usetraffic));
		assertEquals("该卡已开通国际漫游语音、短信和数据服务", text(info, R.id.tv_tip));
		assertEquals("漫游地支持语音通话业务", text(info, R.id.tv_call_info));
		assertEquals("漫游地支持短信收发业务", text(info, R.id.tv_sms_info));
		assertEquals("漫游地支持数据上网业务", text(info, R.id.middle_traffic_info));
		assertTrue(text(info, R.id.tv_frequency).startsWith("该国支持CtoC、CtoG国际漫游。"));
		assertEquals("国际漫游详询请拨打客服热线：10000", text(info, R.id.hotline));

		// phone_call_method starts RoamInfo_CallSend, which is then built from that same intent so
		// it sees the country extras.
		info.findViewById(R.id.phone_call_method).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(RoamInfo_CallSend.class.getName(), call.getComponent().getClassName());
		RoamInfo_CallSend method = Robolectric.buildActivity(RoamInfo_CallSend.class, call).setup().get();
		assertEquals("直接拨打当地号码", ((TextView) method.findViewById(R.id.text_callMethod_local)).getText().toString());
		// The example is "+86" followed by the signed-in number, with four leading spaces kept as
		// part of the text.
		assertEquals("    示例：+86" + SignInTest.PHONE,
				((TextView) method.findViewById(R.id.text_callMethod_othermobile_example)).getText().toString());
		// The send section is hidden on this page.
		assertEquals(View.GONE, method.findViewById(R.id.layout_send).getVisibility());
	}

	@Test
	public void dataNotOpenedIsOrderedByTextAndACountryWithoutRoamingShowsNoDetails() throws Exception {
		// NO_DATA leaves voice and SMS open but not data, so the tip has two lines and the order
		// button is shown.
		roam.roamingService.put(SignInTest.PHONE, RoamRoutes.NO_DATA);
		RoamInfo info = open("TH", "泰国");
		assertEquals("该卡已开通国际漫游语音和短信服务\n未开通国际漫游数据上网服务", text(info, R.id.tv_tip));
		View openData = info.findViewById(R.id.btn_opendata);
		assertEquals(View.VISIBLE, openData.getVisibility());
		openData.performClick();
		// Clicking the button sends the text "3392"; destination and text are compared exactly as
		// sent.
		assertEquals("10001 ", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("3392", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// A second screen in the same test. KP's reply has roaming value 3, for which the details
		// scroll view is hidden and the empty view shown.
		RoamInfo none = open("KP", "朝鲜");
		assertEquals(3, none.roamInfoBusiness.getCountryRoam().getRoaming());
		assertEquals(View.GONE, none.findViewById(R.id.roam_acitivity_info_middle_sv).getVisibility());
		assertEquals(View.VISIBLE, none.findViewById(R.id.roam_middle_empty_loding).getVisibility());
	}
}
