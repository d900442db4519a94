/*
 * Drives v2 screens that are reached from other screens, each test starting its own BackEnd in
 * setUp and stopping it in tearDown. A test clicks the view that starts the next screen, then uses
 * V2Screens.follow to build that screen from the intent the app recorded, so the screen receives
 * exactly the extras the app sent. Steps that wait on the back end, such as a sent code or a
 * created account, go through V2Screens.await, which pumps the main looper while request threads
 * run.
 */
package com.v2.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.v2.zxing.MainActivity;
import com.v2.zxing.V2_ZXingCaptureActivity;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The v2 screens the other tests do not walk through, each from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	/**
	 * A number that V2Screens.backEnd does not register, so submitting the form creates a new
	 * account instead of meeting the seeded PHONE.
	 */
	static final String NEW_PHONE = "13700000003";
	BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		// A fresh BackEnd per test, so accounts and sent codes from one test never show up in
		// another.
		backEnd = V2Screens.backEnd();
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	@Test
	public void registrationFromTheLoginScreenCreatesTheAccount() throws Exception {
		V2_HomeActivity home = Robolectric.buildActivity(V2_HomeActivity.class, V2Screens.explicit(V2_HomeActivity.class))
				.setup().get();
		home.findViewById(R.id.btn_login).performClick();
		V2_LoginActivity login = V2Screens.follow(home, V2_LoginActivity.class).get();
		((EditText) login.findViewById(R.id.edittext_phone)).setText(V2Screens.PHONE);
		// follow takes the started intent off the queue, so the forget-code intent must be
		// followed before the register link is clicked; otherwise the next follow would find the
		// wrong screen.
		login.findViewById(R.id.btn_forgetPassword).performClick();
		assertEquals(V2Screens.PHONE, V2Screens.follow(login, V2_ForgetCodeActivity.class).get().getIntent().getStringExtra("account"));

		// The register screen is opened by the view with id forgetPassword, which is a different
		// view from btn_forgetPassword above.
		login.findViewById(R.id.forgetPassword).performClick();
		V2_RegisterActivity register = V2Screens.follow(login, V2_RegisterActivity.class).get();
		((EditText) register.findViewById(R.id.v2_register_phone)).setText(NEW_PHONE);
		// Requesting a code runs asynchronously; the test waits until the back end lists NEW_PHONE
		// in sentCodes and then types that exact code back.
		register.findViewById(R.id.v2_register_get_code).performClick();
		BaseRoutes routes = BaseRoutes.of(backEnd);
		V2Screens.await(() -> routes.sentCodes.containsKey(NEW_PHONE));
		((EditText) register.findViewById(R.id.v2_register_code)).setText(routes.sentCodes.get(NEW_PHONE));
		((EditText) register.findViewById(R.id.v2_register_password)).setText("new12345");
		register.findViewById(R.id.v2_register_submit).performClick();
		// The account only exists once the submit request has reached the back end, so the stored
		// password is checked after this wait.
		V2Screens.await(() -> routes.accounts.containsKey(NEW_PHONE));
		assertEquals("new12345", routes.accounts.get(NEW_PHONE).password);
	}

	@Test
	public void theGroupUsersCodeTheSpeedUpNoticeAndTheScanDemoOpen() throws Exception {
		// userType 1 is stored before the tab is checked; with this value ewm leads to
		// V2_MyZing_ZW_Activity, whereas ZingTest reaches V2_MyZing through the same view without
		// setting it.
		V2_HomeActivity home = V2Screens.signedInHome();
		new PreferenceStore(home).putInt("userType", 1);
		((RadioButton) home.findViewById(R.id.frg_tab1)).setChecked(true);
		// The tab's content appears only after the looper has run, so the view is looked up in a
		// loop until it exists.
		V2Screens.await(() -> home.findViewById(R.id.ewm) != null);
		home.findViewById(R.id.ewm).performClick();
		V2_MyZing_ZW_Activity group = V2Screens.follow(home, V2_MyZing_ZW_Activity.class).get();
		TextView counts = (TextView) group.findViewById(R.id.zw_subtitle);
		// The subtitle stays empty until the counts arrive; the test waits for any text before
		// comparing, and a new group user has zero referrals and zero repairs.
		V2Screens.await(() -> counts.getText().length() > 0);
		assertEquals("已推荐 0 人，维修 0 次", counts.getText().toString());

		// the speed-up page opens its notice the first time
		((RadioButton) home.findViewById(R.id.frg_tab0)).setChecked(true);
		V2Screens.await(() -> HomeTest.shown(home) instanceof com.v2.fragment.HomeFragment);
		// HomeTest.menu picks the home menu entry by the value passed, and clicking it starts the
		// speed-up screen.
		HomeTest.menu(home, 1005).performClick();
		V2_UpAndDownActivity speedUp = V2Screens.follow(home, V2_UpAndDownActivity.class).get();
		// The speed-up screen starts the notice screen during its own setup, so following from
		// speedUp right away finds it.
		V2_TYXZActivity notice = V2Screens.follow(speedUp, V2_TYXZActivity.class).get();
		assertEquals(3 + 1, ((ListView) notice.findViewById(R.id.speedup_list)).getAdapter().getCount());
		speedUp.findViewById(R.id.download_button).performClick();
		// Only the TITLE extra of the screen that download_button starts is checked, not its
		// class.
		assertEquals("下载提速", shadowOf(speedUp).getNextStartedActivity().getStringExtra("TITLE"));

		MainActivity demo = Robolectric.buildActivity(MainActivity.class, V2Screens.explicit(MainActivity.class)).setup().get();
		demo.findViewById(R.id.scan_button).performClick();
		// The scan button uses a start-for-result, so the intent is read from the for-result queue
		// and not from getNextStartedActivity.
		assertEquals(V2_ZXingCaptureActivity.class.getName(),
				shadowOf(demo).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void theWebScreensNothingOpensShowTheirPage() throws Exception {
		// No other screen opens these web screens, so each one is built directly from an explicit
		// intent that carries the extras it reads.
		Intent web = V2Screens.explicit(V2_WebActivity.class).putExtra("TITLE", "家庭网关").putExtra("type", 100);
		V2_WebActivity page = Robolectric.buildActivity(V2_WebActivity.class, web).setup().get();
		assertEquals("家庭网关", ((TextView) page.findViewById(R.id.code_update_title)).getText().toString());
		Intent family = V2Screens.explicit(V2_JZKZ_WebActivity.class).putExtra("TITLE", "家长控制")
				.putExtra("defUrl", backEnd.url() + "/agent/3/uc/ewm.html");
		V2_JZKZ_WebActivity control = Robolectric.buildActivity(V2_JZKZ_WebActivity.class, family).setup().get();
		assertEquals("家长控制", ((TextView) control.findViewById(R.id.title_view)).getText().toString());
		// Only checks that the WebView was asked to load some URL; the address itself is not
		// compared.
		assertNotNull(shadowOf((android.webkit.WebView) control.findViewById(R.id.myWebView)).getLastLoadedUrl());
		V2_TGActivity tag = Robolectric.buildActivity(V2_TGActivity.class, V2Screens.explicit(V2_TGActivity.class)).setup().get();
		assertTrue(tag.findViewById(R.id.tv) instanceof EditText);
	}
}
