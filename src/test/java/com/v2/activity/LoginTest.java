/*
 * The test signs in on the v2 login screen under Robolectric, against a back end fetched in setUp
 * and stopped in tearDown. setUp opens the home screen, clicks its login button and follows the
 * activity that click started. Each test then fills or clicks views and polls with V2Screens.await
 * until the asynchronous answer shows, either by the screen finishing or by a toast appearing. It
 * then checks the result code, the application's login flag and what PreferenceStore kept.
 */
package com.v2.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account sign-in on the v2 login screen, opened from the home screen's login button. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Its account and sent-code tables are read through BaseRoutes.of, so expected values come
	 * from the back end's own state rather than being hard-coded.
	 */
	BackEnd backEnd;
	V2_LoginActivity login;

	@Before
	public void setUp() throws Exception {
		backEnd = V2Screens.backEnd();
		V2_HomeActivity home = Robolectric.buildActivity(V2_HomeActivity.class, V2Screens.explicit(V2_HomeActivity.class))
				.setup().get();
		// The login screen is built from the intent this click started, so it sees the same extras
		// the home screen passes.
		home.findViewById(R.id.btn_login).performClick();
		login = V2Screens.follow(home, V2_LoginActivity.class).get();
		// Toasts are cleared after the screens open, so aWrongPasswordIsRefused waits only for a
		// toast raised by its own sign-in.
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	/**
	 * The phone is always V2Screens.PHONE; only the secret varies, so the helper serves both
	 * password and code sign-ins.
	 */
	private void signIn(String password) {
		((EditText) login.findViewById(R.id.edittext_phone)).setText(V2Screens.PHONE);
		((EditText) login.findViewById(R.id.edittext_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void theStandInAccountSignsInAndIsKept() throws Exception {
		signIn(V2Screens.PASSWORD);
		// Sign-in completes asynchronously; the stored state is read only after the screen has
		// called finish.
		V2Screens.await(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(((UIApplication) RuntimeEnvironment.getApplication()).isHasLogin());
		PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
		assertEquals(V2Screens.PHONE, UserInfoLoader.load(store).getAccount());
		assertEquals("025kd0001", UserInfoLoader.getBrandAccounts(store).get(0).getNetAccount());
		// bindAccountUser must contain the passport code the back end holds for this phone.
		assertTrue(store.getString("bindAccountUser", "").contains(BaseRoutes.of(backEnd).accounts.get(V2Screens.PHONE).passportCode));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		signIn("wrong-password");
		// A refusal shows only as a toast, so the wait is for any toast, and its text is checked
		// afterwards.
		V2Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(((UIApplication) RuntimeEnvironment.getApplication()).isHasLogin());
	}

	@Test
	public void aCodeSignInSavesNoPassword() throws Exception {
		// Checking the group's button at index 1 switches the screen to code sign-in.
		RadioGroup types = (RadioGroup) login.findViewById(R.id.radiogroup_logintype);
		((RadioButton) types.getChildAt(1)).setChecked(true);
		((EditText) login.findViewById(R.id.edittext_phone)).setText(V2Screens.PHONE);
		login.findViewById(R.id.btn_randomcode).performClick();
		// The code exists only once the back end has recorded it, so the test waits for it in
		// sentCodes and types it as the password.
		V2Screens.await(() -> BaseRoutes.of(backEnd).sentCodes.containsKey(V2Screens.PHONE));
		signIn(BaseRoutes.of(backEnd).sentCodes.get(V2Screens.PHONE));
		V2Screens.await(login::isFinishing);

		PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
		// The "unset" defaults tell a stored empty string apart from a missing key, so both keys
		// must be present and empty.
		assertEquals("", store.getString("pwd", "unset"));
		assertEquals("", store.getString("LoginPWD201", "unset"));
	}

	@Test
	public void theAccountSignInOutlivesATurnAndCloses() throws Exception {
		// recreate() destroys and rebuilds the activity as a configuration change would, and the
		// title must survive it.
		V2_LoginActivity turned = Robolectric.buildActivity(V2_LoginActivity.class).setup().recreate().get();
		assertEquals("账号登录", ((TextView) turned.findViewById(R.id.login_title_view)).getText().toString());
		turned.findViewById(R.id.btn_close).performClick();
		assertTrue(turned.isFinishing());
	}

	@Test
	public void signingOutOfTheUserTabLeavesTheAppSignedOut() throws Exception {
		V2_HomeActivity home = V2Screens.signedInUserTab(R.id.exitLoginLy);
		// The latest dialog is the exit confirmation raised by the user tab; confirming it starts
		// the sign-out.
		ShadowDialog.getLatestDialog().findViewById(R.id.sns_exit_confirm_dlg_confirm_btn).performClick();
		V2Screens.await(() -> !((UIApplication) RuntimeEnvironment.getApplication()).isHasLogin());

		// The token is emptied rather than removed, as the "unset" default shows.
		assertEquals("", new PreferenceStore(home).getString("token", "unset"));
		// The sign-out also starts the login screen; follow takes that start off the queue.
		V2Screens.follow(home, V2_LoginActivity.class);
		((RadioButton) home.findViewById(R.id.frg_tab0)).setChecked(true);
		// The prompt may be added to the first tab later, so the wait checks both that it exists
		// and that it is shown.
		V2Screens.await(() -> home.findViewById(R.id.view_login_prompt) != null
				&& home.findViewById(R.id.view_login_prompt).isShown());
	}
}
