/*
 * Checks how Schedule builds and loads its WebView page from the intent's type, TITLE and url
 * extras. A BackEnd is started for each test, holding one account with a bound broadband line but
 * not signed in. Tests that need a session call SignInTest.signIn themselves, which saves the
 * session where Schedule reads it. The page's JavaScript bridge is reached by reflection through
 * runScript, and the notice dialog through sureToPips.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.v2.activity.V2_LoginActivity;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Schedule, the web screen the older screens open through SuperActivity.towebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	BackEnd backEnd;

	@Before
	public void startBackEnd() {
		// BackEnd.start throws a checked exception that this method does not declare, so it is
		// rethrown unchecked and fails the setup.
		try {
			backEnd = BackEnd.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		BaseRoutes.Account account = new BaseRoutes.Account(SignInTest.PHONE, SignInTest.PASSWORD);
		// The broadband account and access number bound here are the brandAccount and accessNumber
		// the first test expects in the page address.
		account.bindBroadband("025kd0002", "02584000002");
		BaseRoutes.of(backEnd).accounts.put(account.phone, account);
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/**
	 * type chooses which page Schedule builds; TITLE ends up in the title bar, as the first test
	 * checks.
	 */
	static Intent page(int type, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Schedule.class);
		intent.putExtra("type", type);
		intent.putExtra("TITLE", title);
		return intent;
	}

	@Test
	public void opensTheSignedInUsersPageWithTheirSession() throws Exception {
		// Sign-in must come before the activity is built, because the token read during setup is
		// the one that must appear in the address.
		JSONObject session = SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);

		Schedule schedule = Robolectric.buildActivity(Schedule.class, page(SuperActivity.TYPE_WDZH, "我的账号")).setup().get();

		WebView webView = (WebView) schedule.findViewById(R.id.nave_webview);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The address must start with both the configured account URL and the local back end's
		// URL, so during tests the constant must point at this back end.
		assertTrue(url, url.startsWith(Constants.URL_USERACCOUNT));
		assertTrue(url, url.startsWith(backEnd.url()));
		// An empty x parameter is put after the ? before parsing; only the named parameters are
		// read from the result.
		Uri query = Uri.parse(url.replace("?", "?x=&"));
		assertEquals(session.getString("token"), query.getQueryParameter("token"));
		assertEquals(SignInTest.PHONE, query.getQueryParameter("phone"));
		assertEquals("025kd0002", query.getQueryParameter("brandAccount"));
		assertEquals("02584000002", query.getQueryParameter("accessNumber"));
		// verifySign is computed again from the phone, the timestamp read back from the address
		// and the android label, so any mismatch means the page was signed with other values.
		assertEquals(RequestData.getVerifySign(SignInTest.PHONE, Long.parseLong(query.getQueryParameter("timestamp")),
				"android"), query.getQueryParameter("verifySign"));
		assertEquals("我的账号", ((android.widget.TextView) schedule.findViewById(R.id.lable_title)).getText().toString());
	}

	@Test
	public void aGivenAddressIsLoadedAsItIsAndNoneClosesThePage() {
		Intent intent = page(SuperActivity.TYPE_CSHB, "宽带升级");
		intent.putExtra("url", "http://example.org/page.html");
		Schedule schedule = Robolectric.buildActivity(Schedule.class, intent).setup().get();
		assertEquals("http://example.org/page.html",
				shadowOf((WebView) schedule.findViewById(R.id.nave_webview)).getLastLoadedUrl());

		// Only create() runs: with no url extra for this type the activity is already finishing,
		// so the later lifecycle steps are not driven.
		Schedule empty = Robolectric.buildActivity(Schedule.class, page(SuperActivity.TYPE_CSHB, "宽带升级")).create().get();
		assertTrue(empty.isFinishing());
	}

	/** The page calls injs.runOnAndroidJavaScript; the answer depends on the signed-in user's broadband. */
	@Test
	public void pageScriptOpensSelfDiagnosisOnlyForABroadbandUser() throws Exception {
		Schedule schedule = Robolectric.buildActivity(Schedule.class, page(SuperActivity.TYPE_ITV, "家庭终端")).setup().get();
		// Not signed in yet, so the yjpz call starts the sign-in screen for result instead of
		// self-diagnosis.
		runScript(schedule, "\"yjpz\"");
		assertEquals(V2_LoginActivity.class.getName(),
				shadowOf(schedule).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// After sign-in the user has a broadband line, so the same call opens AutoDebugActivity
		// directly.
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		runScript(schedule, "\"yjpz\"");
		assertEquals(AutoDebugActivity.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());

		// any other call asks for a sign-in
		runScript(schedule, "\"login\"");
		assertEquals(SuperActivity.LOGIN_REQUEST, shadowOf(schedule).getNextStartedActivityForResult().requestCode);
	}

	/**
	 * getMethod finds the public bridge method, and setAccessible lets the call through even if
	 * the bridge's class is not public. The idle then runs whatever the call posted to the main
	 * thread.
	 */
	static void runScript(Schedule schedule, String text) throws Exception {
		Object bridge = shadowOf((WebView) schedule.findViewById(R.id.nave_webview)).getJavascriptInterface("injs");
		Method run = bridge.getClass().getMethod("runOnAndroidJavaScript", String.class);
		run.setAccessible(true);
		run.invoke(bridge, text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNoticeThatFinishesClosesThePageOnConfirm() {
		Schedule schedule = Robolectric.buildActivity(Schedule.class, page(SuperActivity.TYPE_YJFK, "意见反馈")).setup().get();

		// With false, OK only dismisses the dialog; with true, OK also finishes the page.
		schedule.sureToPips("暂不支持", false);
		AlertDialog keep = (AlertDialog) ShadowDialog.getLatestDialog();
		keep.findViewById(R.id.tv_dialog_ok).performClick();
		assertFalse(keep.isShowing());
		assertFalse(schedule.isFinishing());

		schedule.sureToPips("暂不支持", true);
		AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("暂不支持", ((android.widget.TextView) close.findViewById(R.id.tv_dialog_content)).getText().toString());
		close.findViewById(R.id.tv_dialog_ok).performClick();
		assertTrue(schedule.isFinishing());
	}
}
