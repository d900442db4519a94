/*
 * Drives the one-key troubleshooting menu, the family-control menu, the self-help web page, the
 * self-check guide and the common-problems page under Robolectric, against a back end started
 * before each test and stopped after it. Most checks click a view and read the next intent the
 * activity started from its shadow, so a screen is only created when the test builds it from that
 * intent. Sign-in through SignInTest is placed between clicks: a menu entry clicked before it is
 * expected to lead to the login screen, and the same entry clicked after it to its page. Faults
 * and check history are seeded and read on the same back end through PeaceRoutes.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.v2.activity.V2_LoginActivity;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.Schedule;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.peace.mobilemanager.newpic.FamilyContorl;
import com.zalvilio.peace.mobilemanager.newpic.OneKeyPushMatter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import standin.BackEnd;
import standin.PeaceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menus (one-key troubleshooting, family control) and the pages and guide they lead to. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingMenusTest {
	/**
	 * Set before each test and stopped after it; tests use its url to build expected addresses and
	 * pass it to PeaceRoutes.of to seed or read faults and history.
	 */
	BackEnd backEnd;

	@Before
	public void startBackEnd() throws Exception {
		backEnd = SelfDiagnosisTest.startWithUser();
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/**
	 * Class name of the next activity started by the given one, read from its shadow. Each call
	 * consumes one started intent, so consecutive calls see consecutive starts. It throws
	 * NullPointerException when nothing was started or the intent names no component.
	 */
	static String next(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theOneKeyMenuAsksForSignInThenOpensItsScreens() throws Exception {
		OneKeyPushMatter menu = Robolectric.buildActivity(OneKeyPushMatter.class).setup().get();
		menu.findViewById(R.id.re_one).performClick();
		// Before sign-in the click is expected to open login with startActivityForResult, so it is
		// read from the for-result queue rather than through next().
		ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(V2_LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Drops the login start so that the next() calls after sign-in see only the starts made by
		// those clicks.
		shadowOf(menu).clearNextStartedActivities();

		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		menu.findViewById(R.id.re_one).performClick();
		assertEquals(AutoDebugActivity.class.getName(), next(menu));
		menu.findViewById(R.id.re_five).performClick();
		// re_five hands on the line in netAccount and the marker iTV in zzpz. The self-help test
		// below shows AutoDebugWebActivity choosing its iTV page from that extra.
		Intent web = shadowOf(menu).getNextStartedActivity();
		assertEquals(SelfDiagnosisTest.LINE, web.getStringExtra("netAccount"));
		assertEquals("iTV", web.getStringExtra("zzpz"));
		menu.findViewById(R.id.re_six).performClick();
		assertEquals(CommonproblemActivity.class.getName(), next(menu));
		menu.findViewById(R.id.re_seven).performClick();
		Intent list = shadowOf(menu).getNextStartedActivity();
		assertEquals(Schedule.class.getName(), list.getComponent().getClassName());
		// getIntExtra falls back to 0, so a missing type extra fails this check unless TYPE_GZD is
		// itself 0.
		assertEquals(SuperActivity.TYPE_GZD, list.getIntExtra("type", 0));

		// from the repaired-faults menu entry the fault list opens straight away
		Intent repaired = new Intent(RuntimeEnvironment.getApplication(), OneKeyPushMatter.class).putExtra("hasRepairedMenu", true);
		// With hasRepairedMenu set, setup alone is expected to start the fault-handling page
		// titled 故障单处理, with no click.
		OneKeyPushMatter fromMenu = Robolectric.buildActivity(OneKeyPushMatter.class, repaired).setup().get();
		assertEquals("故障单处理", shadowOf(fromMenu).getNextStartedActivity().getStringExtra("TITLE"));
	}

	@Test
	public void familyControlOpensItsPageForAUserWithBroadband() throws Exception {
		FamilyContorl menu = Robolectric.buildActivity(FamilyContorl.class).setup().get();
		menu.findViewById(R.id.re_second).performClick();
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(V2_LoginActivity.class.getName(), login.getComponent().getClassName());
		// Unlike the one-key menu, family control opens login with a plain startActivity and
		// passes moduleId 100.
		assertEquals(100, login.getIntExtra("moduleId", 0));

		// Sets both the session and the application's login flag before clicking again, so the
		// second click is expected to get past login to the page.
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		((UIApplication) RuntimeEnvironment.getApplication()).setHasLogin(true);
		menu.findViewById(R.id.re_second).performClick();
		Intent page = shadowOf(menu).getNextStartedActivity();
		assertEquals("家长控制", page.getStringExtra("TITLE"));
		// The started intent is fed back into Schedule to check that the page really loads
		// URL_JZKZ3 into its web view.
		Schedule schedule = Robolectric.buildActivity(Schedule.class, page).setup().get();
		assertEquals(Constants.URL_JZKZ3, shadowOf((WebView) schedule.findViewById(R.id.nave_webview)).getLastLoadedUrl());
	}

	@Test
	public void theSelfHelpPageCarriesTheSessionAndReloadsOnThePagesCall() throws Exception {
		// The returned session supplies the token that must reappear in the page's query.
		JSONObject session = SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoDebugWebActivity.class);
		intent.putExtra("netAccount", SelfDiagnosisTest.LINE);
		AutoDebugWebActivity page = Robolectric.buildActivity(AutoDebugWebActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.ap_web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(backEnd.url() + "/agent/1/offertrouble/get_products_html.html?"));
		Uri query = Uri.parse(url);
		assertEquals(session.getString("token"), query.getQueryParameter("token"));
		// The intent sets only netAccount, so the access number has to come from the signed-in
		// user.
		assertEquals("02584000001", query.getQueryParameter("accessNumber"));
		assertEquals(SelfDiagnosisTest.LINE, query.getQueryParameter("netAccount"));

		// Calls the page's JavaScript bridge, registered as injs, by reflection, the way a page
		// script would. setAccessible lets the call through even when the bridge class is not
		// public.
		Object bridge = shadowOf(web).getJavascriptInterface("injs");
		Method run = bridge.getClass().getMethod("runOnAndroidJavaScript", String.class);
		run.setAccessible(true);
		// Loading about:blank first means the wait below passes only once the bridge's reload has
		// loaded a back-end url again.
		web.loadUrl("about:blank");
		run.invoke(bridge, "reload");
		// The reload may land later, so the test polls with await instead of checking at once.
		SelfDiagnosisTest.await(() -> shadowOf(web).getLastLoadedUrl().startsWith(backEnd.url()));

		page.findViewById(R.id.top_back_text).performClick();
		assertTrue(page.isFinishing());

		// iTV lines get the iTV page; without a line the page closes
		intent.putExtra("zzpz", "iTV");
		// The same intent with zzpz set to iTV is expected to load get_products_itv.html instead.
		AutoDebugWebActivity itv = Robolectric.buildActivity(AutoDebugWebActivity.class, intent).setup().get();
		assertTrue(shadowOf((WebView) itv.findViewById(R.id.ap_web)).getLastLoadedUrl().contains("/get_products_itv.html?"));
		intent.removeExtra("netAccount");
		// Only create runs here: without netAccount the page is expected to finish during
		// onCreate.
		assertTrue(Robolectric.buildActivity(AutoDebugWebActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void theGuideStartsADetectionAndCommonProblemsOpenTheirPage() throws Exception {
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfCheckGuideActivity.class);
		// The guide receives the user here and passes it on, so the started DebugCheckActivity
		// carries PHONE as its account.
		intent.putExtra("UserInfo", SelfDiagnosisTest.user());
		SelfCheckGuideActivity guide = Robolectric.buildActivity(SelfCheckGuideActivity.class, intent).setup().get();
		assertFalse(guide.findViewById(R.id.self_check_hide).isShown());
		guide.findViewById(R.id.deb_check).performClick();
		Intent check = shadowOf(guide).getNextStartedActivity();
		assertEquals(DebugCheckActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(SignInTest.PHONE, ((UserInfo) check.getSerializableExtra("UserInfo")).getAccount());
		// it names no line: the user's current line is checked, kept in the history and repaired
		PeaceRoutes.of(backEnd).addFault(SelfDiagnosisTest.LINE, new PeaceRoutes.Fault("光猫端口", "光猫端口状态异常", "reset-port", 0));
		// Built from the guide's own intent, so the check runs for the user the guide passed on.
		// The fault is seeded before the build.
		final DebugCheckActivity detection = Robolectric.buildActivity(DebugCheckActivity.class, check).setup().get();
		// fixInfo is filled only when the check's answer arrives, so the test polls for it before
		// reading the shown fault.
		SelfDiagnosisTest.await(() -> detection.fixInfo != null);
		assertEquals("光猫端口状态异常", LoginDebugTest.text(detection, R.id.text_exception_info));
		// Exactly one history entry for PHONE shows that the check was recorded once.
		assertEquals(1, PeaceRoutes.of(backEnd).history.get(SignInTest.PHONE).size());
		// The repair's answer shows up as resultDialog. After that, the back end must hold no
		// faults for the line.
		detection.fixButton.performClick();
		SelfDiagnosisTest.await(() -> detection.resultDialog != null);
		assertTrue(PeaceRoutes.of(backEnd).faults.get(SelfDiagnosisTest.LINE).isEmpty());

		CommonproblemActivity problems = Robolectric.buildActivity(CommonproblemActivity.class).setup().get();
		// The common-problems page loads the back end's allcommon.html with no query attached.
		assertEquals(backEnd.url() + "/agent/1/common/allcommon.html",
				shadowOf((WebView) problems.findViewById(R.id.common_webview)).getLastLoadedUrl());
		problems.findViewById(R.id.back).performClick();
		assertTrue(problems.isFinishing());
	}
}
