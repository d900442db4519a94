/*
 * Help pages are opened under Robolectric against a back end started before each test and stopped
 * after it. The open helper builds each page fully set up with no extras. The menu test clicks
 * each button and matches the activity it started against a parallel array of page classes. The
 * second test counts list rows through rows, reads the address each web view last loaded, and
 * follows the call page's SMS button into the SMS page to read the text it sends.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.hotline.HotLineActivity;
import com.zalvilio.mobilemanager.hotline.HotLineGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Roaming help: the help menu opens each help page; the pages show their tables, the guide and the
 * online opening pages load, and the SMS page orders a data package by text.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamHelpTest {
	BackEnd backEnd;

	@Before
	public void startBackEnd() throws Exception {
		backEnd = BackEnd.start();
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/**
	 * setup() runs create, start and resume, so the lists and web views are filled before the test
	 * reads them.
	 */
	static <T extends Activity> T open(Class<T> page) {
		return Robolectric.buildActivity(page).setup().get();
	}

	/**
	 * This returns the adapter's count, so heading rows are counted too.
	 */
	static int rows(Activity page, int list) {
		return ((ListView) page.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void theMenuOpensEachHelpPage() {
		ActivityRoamHelp menu = open(ActivityRoamHelp.class);
		// buttons and pages are read pairwise: the i-th button must start the i-th page, so both
		// arrays must keep the same length and order.
		int[] buttons = {R.id.menu_button_img_one, R.id.menu_button_img_two, R.id.menu_button_img_three,
				R.id.menu_button_img_four, R.id.menu_button_img_five, R.id.menu_button_img_six, R.id.menu_button_img_seven,
				R.id.menu_button_img_eight, R.id.menu_button_img_nine, R.id.menu_button_img_ten, R.id.menu_button_img_eleven,
				R.id.menu_button_three};
		// TouristRoamActivity appears twice, because two menu buttons open it.
		Class<?>[] pages = {RoamHelper.class, NetWorkOpenTypeActivity.class, TouristRoamActivity.class,
				InternationalAccessActivity.class, EmbassyTelActivity.class, Activity_Country_Area_Code.class,
				TabActivityRoamhelpMan.class, TabActivityRoamhelpCall.class, SMSOpenServiceActivity.class,
				HotLineActivity.class, HotLineGuideActivity.class, TouristRoamActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the start off the queue, so each pass sees only its own
			// button's intent.
			assertEquals(pages[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		menu.findViewById(R.id.menu_header_btn_back).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void thePagesShowTheirTablesAndLoadTheirAddresses() {
		EmbassyTelActivity embassies = open(EmbassyTelActivity.class);
		assertEquals("常用驻外使馆电话", ((TextView) embassies.findViewById(R.id.menu_header_title)).getText().toString());
		// a heading row, then the countries
		assertEquals(12, rows(embassies, R.id.embassy_tel_list));
		// Each list count matches the entries the page holds.
		assertEquals(8, rows(open(InternationalAccessActivity.class), R.id.countrylist));
		TouristRoamActivity tourist = open(TouristRoamActivity.class);
		assertEquals(9, rows(tourist, R.id.list));
		// The tourist page also shows its hint view.
		assertEquals(View.VISIBLE, tourist.findViewById(R.id.hint).getVisibility());
		Activity_Country_Area_Code codes = open(Activity_Country_Area_Code.class);
		assertEquals(10, rows(codes, R.id.country_code_list));
		assertEquals(4, rows(codes, R.id.area_code_list));
		codes.findViewById(R.id.menu_header_btn_back).performClick();
		assertTrue(codes.isFinishing());

		RoamHelper guide = open(RoamHelper.class);
		// The guide loads a page served by the back end, so the expected address is built from
		// backEnd.url().
		assertEquals(backEnd.url() + "/srmc/roaming/helper.html",
				shadowOf((WebView) guide.findViewById(R.id.helperwebview)).getLastLoadedUrl());
		WebView openType = (WebView) open(NetWorkOpenTypeActivity.class).findViewById(R.id.bodycontent);
		// The opening-type page loads a fixed remote address instead of one from the back end.
		assertEquals("http://carrier.example/ywbl/cabh_internationalRoamingInit.action", shadowOf(openType).getLastLoadedUrl());
		// the carrier's page is remote: it gets no access to the app's files
		assertFalse(openType.getSettings().getAllowFileAccess());

		TabActivityRoamhelpCall call = open(TabActivityRoamhelpCall.class);
		// The SMS button starts the SMS page, and that intent is handed on unchanged, so the page
		// gets whatever extras the call page set.
		call.findViewById(R.id.bt_sms).performClick();
		Intent sms = shadowOf(call).getNextStartedActivity();
		SMSOpenServiceActivity order = Robolectric.buildActivity(SMSOpenServiceActivity.class, sms).setup().get();
		order.findViewById(R.id.monthlyView).performClick();
		// The shadow SmsManager records the last text sent, and sending it also closes the page.
		assertEquals("3391", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(order.isFinishing());
	}
}
