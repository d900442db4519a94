/*
 * Exercises HomeActivity against a freshly started BackEnd. It covers what the account area shows
 * when signed in and signed out, switching to the settings tab, signing out through the
 * confirmation dialog, and which screens the home panels open. Sign-in goes through
 * SignInTest.signIn before the activity is built, and the application's hasLogin flag is set by
 * hand next to it. Started screens are read with TroubleshootingMenusTest.next.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.SignInTest;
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
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older tabbed home (HomeActivity): account state, tabs, sign-out against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {
	/**
	 * Started with the test account before each test and stopped after it.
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

	@Test
	public void aSignedInUserSeesTheirAccountAndSignsOut() throws Exception {
		// The returned session carries the token that is looked up again after sign-out.
		JSONObject session = SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		((UIApplication) RuntimeEnvironment.getApplication()).setHasLogin(true);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("我的宽带", LoginDebugTest.text(home, R.id.tvTabTitle));
		// Both the broadband account and the phone number are shown masked, with their middle
		// characters replaced by asterisks.
		assertEquals("02****001", LoginDebugTest.text(home, R.id.accountText));
		assertTrue(home.findViewById(R.id.arrowIcon).isShown());
		assertEquals("手机号码:139****5678", LoginDebugTest.text(home, R.id.phoneText));

		// the settings tab, then sign-out through its confirmation
		home.findViewById(R.id.tabLayout323).performClick();
		// The settings tab is child 3 of the content flipper.
		assertEquals(3, ((ViewFlipper) home.findViewById(R.id.contentFlipper)).getDisplayedChild());
		assertEquals("设置", LoginDebugTest.text(home, R.id.tvTabTitle));
		home.findViewById(R.id.menuItemFive).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// RightButton confirms the sign-out; the request then completes off the main thread, which
		// is why the test waits for hasLogin to turn false.
		confirm.findViewById(R.id.RightButton).performClick();
		SelfDiagnosisTest.await(() -> !((UIApplication) home.getApplication()).isHasLogin());
		// After sign-out the back end no longer maps the token to a phone, so the session ended on
		// the server and not only on the device.
		assertNull(BaseRoutes.of(backEnd).sessionPhone(session.getString("token")));
		assertEquals("未登录", LoginDebugTest.text(home, R.id.accountText));
		assertEquals("登录", LoginDebugTest.text(home, R.id.loginButton));

		// signed out, the account opens the login page; back twice leaves
		home.findViewById(R.id.accountText).performClick();
		assertEquals(LoginDebugActivity.class.getName(), TroubleshootingMenusTest.next(home));
		// The first back press keeps the home open; only the second one finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void theHomePanelsOpenTheTroubleshootingScreens() throws Exception {
		// No sign-in happens in this test, so the account area starts signed out.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("未登录", LoginDebugTest.text(home, R.id.accountText));
		home.findViewById(R.id.panel0).performClick();
		assertEquals(OneKeyPushMatter.class.getName(), TroubleshootingMenusTest.next(home));
		// without a broadband account the self-diagnosis asks for a sign-in first
		home.findViewById(R.id.panel1).performClick();
		assertEquals(LoginDebugActivity.class.getName(), TroubleshootingMenusTest.next(home));
		// Signing in without rebuilding the activity shows that panel1 checks the stored account
		// when it is clicked, not when the screen is created.
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		home.findViewById(R.id.panel1).performClick();
		assertEquals(AutoDebugActivity.class.getName(), TroubleshootingMenusTest.next(home));
		home.findViewById(R.id.panel3).performClick();
		assertEquals(FamilyContorl.class.getName(), TroubleshootingMenusTest.next(home));
	}
}
