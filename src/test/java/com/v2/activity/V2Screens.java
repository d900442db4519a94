/*
 * Shared helpers for the v2 screen tests. backEnd seeds the account the tests sign in with; follow
 * turns the last started intent into a live activity; await pumps the main looper until a
 * condition holds; signedInHome chains home, login and the result sent back to home. Each follow
 * consumes one started intent, so callers must follow screens in the same order the app starts
 * them, and must peek first whenever they need the intent later.
 */
package com.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the v2 screen tests share: the stand-in's account and following the screens the app starts. */
final class V2Screens {
	/**
	 * The same credentials as SignInTest, so an account seeded here can be signed in with either
	 * helper set.
	 */
	static final String PHONE = SignInTest.PHONE;
	static final String PASSWORD = SignInTest.PASSWORD;

	private V2Screens() {
	}

	/** Starts the back end with the stand-in account (one broadband line bound). */
	static BackEnd backEnd() throws Exception {
		BackEnd backEnd = BackEnd.start();
		BaseRoutes.Account account = new BaseRoutes.Account(PHONE, PASSWORD);
		// A single line, 025kd0001, which SpeedTest's assertions and its PluginRoutes line also
		// refer to.
		account.bindBroadband("025kd0001", "02584000001");
		BaseRoutes.of(backEnd).accounts.put(PHONE, account);
		return backEnd;
	}

	/** Runs the main looper (and the request threads) until the condition holds or 10 s pass. */
	static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// A 10 s budget; each pass sleeps 20 ms of real time so request threads can progress, then
		// runs whatever they posted to the main looper. A timeout throws AssertionError, which
		// fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The screen the activity started last, which must be of the given class, opened as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent from the queue; a null result means the click
		// started nothing, and the test fails with a message that says so.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The screen is built from the very intent the app sent, so its extras arrive intact;
		// setup runs create, start and resume.
		return Robolectric.buildActivity(screen, started).setup();
	}

	/** Opens the home screen and signs in with the stand-in account through its login button. */
	static V2_HomeActivity signedInHome() throws Exception {
		V2_HomeActivity home = Robolectric.buildActivity(V2_HomeActivity.class, explicit(V2_HomeActivity.class)).setup().get();
		home.findViewById(R.id.btn_login).performClick();
		// Peeked before follow consumes it, because receiveResult below needs the original request
		// intent to deliver the login result.
		Intent request = shadowOf(home).peekNextStartedActivity();
		V2_LoginActivity login = follow(home, V2_LoginActivity.class).get();
		((EditText) login.findViewById(R.id.edittext_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.edittext_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Login finishing marks the end of the sign-in round trip; only after that are its result
		// code and intent final.
		await(login::isFinishing);
		// Hands login's result to home the way the system would, so home reacts to the sign-in.
		shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return home;
	}

	/** Signs in, opens the my-broadband tab and clicks the view there. */
	static V2_HomeActivity signedInUserTab(int view) throws Exception {
		V2_HomeActivity home = signedInHome();
		((RadioButton) home.findViewById(R.id.frg_tab1)).setChecked(true);
		// The tab's views appear only after the looper has run, so the view is looked up in a loop
		// before it is clicked.
		await(() -> home.findViewById(view) != null);
		home.findViewById(view).performClick();
		return home;
	}

	static Intent explicit(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}
}
