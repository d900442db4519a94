/*
 * Tests sign-in, settings and account switching against the back end kept in the screens field
 * inherited from ScreenTest. Tests here start without the user signed in and sign in themselves,
 * either through a sign-in screen or through SignInTest.signIn. Each result is read back from two
 * places: the stored preferences, through PreferenceStore and UserInfoLoader, and the BaseRoutes
 * state the screens changed.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, settings and account switching against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ScreenTest {

	/**
	 * Returns false, so each test here deals with signing in itself.
	 */
	@Override
	boolean signedIn() {
		return false;
	}

	PreferenceStore store;

	@Before
	public void keepStore() {
		// A new PreferenceStore over the application before each test, so every test reads the
		// same stored values the screens write.
		store = new PreferenceStore(RuntimeEnvironment.getApplication());
	}

	/**
	 * Wraps isFinishing in a Callable so Screens.await can wait for a screen to close itself.
	 */
	static Callable<Boolean> finishing(final android.app.Activity screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		};
	}

	@Test
	public void passwordSignInKeepsTheUserAndCloses() throws Exception {
		LogInActivity login = Screens.open(LogInActivity.class);
		EditText phone = (EditText) login.findViewById(R.id.login_phone_input);
		EditText password = (EditText) login.findViewById(R.id.login_password_input);
		phone.setText(SignInTest.PHONE);
		password.setText("wrong123");
		// A wrong password must bring up the error toast while the screen stays open; the wait is
		// on the toast text, because the request runs asynchronously.
		login.findViewById(R.id.login_submit).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());

		password.setText(SignInTest.PASSWORD);
		login.findViewById(R.id.login_submit).performClick();
		Screens.await(finishing(login));
		// The signed-in user is loaded back from the stored preferences, not taken from the
		// screen.
		UserInfo user = UserInfoLoader.load(store);
		assertEquals(SignInTest.PHONE, user.getAccount());
		assertEquals(Screens.LINE, user.getBrandList().get(0).getNetAccount());
		// The stored token must map to PHONE's session on the back end, which shows the token came
		// from this sign-in.
		assertEquals(SignInTest.PHONE, BaseRoutes.of(screens.backEnd).sessionPhone(user.getToken()));
		assertTrue(UIApplication.getInstance().isHasLogin());
	}

	@Test
	public void randomCodeSignIn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInRandomcodeActivity.class);
		// The code screen takes the phone number from this extra.
		intent.putExtra("UserPhoneNumber", SignInTest.PHONE);
		LogInRandomcodeActivity login = Screens.open(LogInRandomcodeActivity.class, intent);
		// Resend asks the back end for a code; the test waits for it in sentCodes and then types
		// that exact code.
		login.findViewById(R.id.random_resend).performClick();
		final BaseRoutes base = BaseRoutes.of(screens.backEnd);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return base.sentCodes.containsKey(SignInTest.PHONE);
			}
		});
		((EditText) login.findViewById(R.id.random_check_input)).setText(base.sentCodes.get(SignInTest.PHONE));
		login.findViewById(R.id.random_submit).performClick();
		Screens.await(finishing(login));
		assertEquals(SignInTest.PHONE, UserInfoLoader.load(store).getAccount());
		// the code is used up
		assertFalse(base.sentCodes.containsKey(SignInTest.PHONE));
	}

	@Test
	public void theSignInPageSwitchesToRandomCodes() throws Exception {
		LogInActivity login = Screens.open(LogInActivity.class);
		View getCode = login.findViewById(R.id.login_get_random_code);
		// The get-code button stays hidden until the mode switch is clicked.
		assertEquals(View.INVISIBLE, getCode.getVisibility());
		login.findViewById(R.id.login_password_change_mode).performClick();
		assertEquals(View.VISIBLE, getCode.getVisibility());
		((EditText) login.findViewById(R.id.login_phone_input)).setText(SignInTest.PHONE);
		getCode.performClick();
		final BaseRoutes base = BaseRoutes.of(screens.backEnd);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return base.sentCodes.containsKey(SignInTest.PHONE);
			}
		});
		((EditText) login.findViewById(R.id.login_password_input)).setText(base.sentCodes.get(SignInTest.PHONE));
		login.findViewById(R.id.login_submit).performClick();
		Screens.await(finishing(login));
	}

	@Test
	public void modifyPasswordTakesThePhoneAndOpensSettings() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class);
		intent.putExtra("UserPhoneNumber", SignInTest.PHONE);
		ModifyPasswordActivity modify = Screens.open(ModifyPasswordActivity.class, intent);
		assertEquals(SignInTest.PHONE, ((EditText) modify.findViewById(R.id.modify_phone)).getText().toString());
		// The menu item is passed to onOptionsItemSelected directly, without opening a menu.
		modify.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
		modify.findViewById(R.id.modify_cancel).performClick();
		assertTrue(modify.isFinishing());
	}

	@Test
	public void setKeepsBothSwitchesAndSignsOut() throws Exception {
		// Signed in first, so SetActivity opens with a token to sign out with.
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		SetActivity set = Screens.open(SetActivity.class);
		// both on by default; each tap flips what is kept
		set.findViewById(R.id.accounts_notify).performClick();
		// The default passed to getBoolean is the opposite of the expected value, so each
		// assertion passes only if the tap actually stored that value.
		assertFalse(store.getBoolean("auto_notify", true));
		set.findViewById(R.id.accounts_notify).performClick();
		assertTrue(store.getBoolean("auto_notify", false));
		set.findViewById(R.id.accounts_start).performClick();
		assertFalse(store.getBoolean("auto_start", true));
		set.findViewById(R.id.accounts_start).performClick();
		assertTrue(store.getBoolean("auto_start", false));
		// The taps start the app's service by its action, and the intent is limited to the app's
		// own package.
		Intent service = shadowOf(set).getNextStartedService();
		assertEquals("com.zalvilio.mobilemanager.service.SAFESERVICE", service.getAction());
		assertEquals(set.getPackageName(), service.getPackage());

		// The token is read before signing out so the test can check that its session ends on the
		// back end.
		final String token = store.getString("token", "");
		set.findViewById(R.id.settings_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.view_dialog_button1).performClick();
		final BaseRoutes base = BaseRoutes.of(screens.backEnd);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return base.sessionPhone(token) == null;
			}
		});
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The default "x" differs from the expected "", so this passes only once an empty
				// token has actually been stored.
				return "".equals(store.getString("token", "x"));
			}
		});
		// The last entry in the back end's records must be the logout for PHONE.
		assertEquals("logout " + SignInTest.PHONE, base.records.get(base.records.size() - 1));
	}

	@Test
	public void settingsFlipTheKeptSwitches() {
		SettingsActivity settings = Screens.open(SettingsActivity.class);
		// No one is signed in, so the logout entry is gone.
		assertEquals(View.GONE, settings.findViewById(R.id.settings_logout).getVisibility());
		settings.findViewById(R.id.accounts_notify).performClick();
		assertTrue(store.getBoolean("auto_notify", false));
		settings.findViewById(R.id.accounts_start).performClick();
		settings.findViewById(R.id.accounts_start).performClick();
		assertFalse(store.getBoolean("auto_start", true));
		settings.findViewById(R.id.account_set_account).performClick();
		assertEquals(LogInActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changingTheAccountKeepsTheChosenLine() throws Exception {
		BaseRoutes.Account account = BaseRoutes.of(screens.backEnd).accounts.get(SignInTest.PHONE);
		// Both lines get the same address so the list groups them under one address row.
		account.brandAccounts.get(0).put("address", "南京市中山路1号");
		account.bindBroadband("025kd0004", "02584000004");
		account.brandAccounts.get(1).put("address", "南京市中山路1号");
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);

		ChangeAccountActivity change = Screens.open(ChangeAccountActivity.class);
		ListView list = (ListView) change.findViewById(R.id.account_change_list);
		// one address row with both lines under it
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is the second line, 025kd0004; clicking it makes that line current.
		list.getAdapter().getView(2, null, list).findViewById(R.id.change_account_layout).performClick();
		UserInfo user = UserInfoLoader.load(store);
		// The chosen line is kept in the store, so it survives a reload of the user.
		assertEquals("025kd0004", user.getCurrentBrandAccountItem(store, user).getBandAccount());
		assertEquals("02584000004", user.getCurrentBrandAccountItem(store, user).getAccessNumber());
		Intent home = shadowOf(change).getNextStartedActivity();
		assertEquals("025kd0004", ((UserInfo) home.getSerializableExtra("UserInfo")).getBandAccount());
		// Home is reached by a class name in another package, with the chosen line's UserInfo as
		// an extra.
		assertEquals("com.zalvilio.peace.mobilemanager.ui.HomeActivity", home.getComponent().getClassName());
	}

	@Test
	public void linesWithoutAnAddressAreListed() throws Exception {
		BaseRoutes.of(screens.backEnd).accounts.get(SignInTest.PHONE).bindBroadband("025kd0004", "02584000004");
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);

		ChangeAccountActivity change = Screens.open(ChangeAccountActivity.class);
		ListView list = (ListView) change.findViewById(R.id.account_change_list);
		// neither line has an address: one title row with both lines under it
		assertEquals(3, list.getAdapter().getCount());
	}
}
