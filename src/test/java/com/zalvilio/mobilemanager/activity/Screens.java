/*
 * Sets up one BackEnd per test, with an account whose single broadband line LINE is marked in use,
 * and signs in if asked. It also offers helpers that open activities fully set up and that poll
 * for results arriving from worker threads. line() reads the back end's record of LINE, which
 * exists only after a screen has made a request for it.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalvilio.mobilemanager.business.SignInTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.ActivityRoutes;
import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The back-end stand-in with a signed-in user who has one broadband line, and a wait for the
 * answers the screens get on other threads.
 */
final class Screens {
	static final String LINE = "025kd0003";

	final BackEnd backEnd;
	final ActivityRoutes routes;

	Screens(boolean signedIn) throws Exception {
		backEnd = BackEnd.start();
		routes = ActivityRoutes.of(backEnd);
		BaseRoutes.Account account = new BaseRoutes.Account(SignInTest.PHONE, SignInTest.PASSWORD);
		account.bindBroadband(LINE, "02584000003");
		// a line in use (the switch and parents-control screens serve only such lines)
		account.brandAccounts.get(0).put("status", "在用");
		BaseRoutes.of(backEnd).accounts.put(account.phone, account);
		if (signedIn) {
			SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		}
	}

	/** The user's line on the stand-in (made as the screens first use it). */
	ActivityRoutes.Line line() throws Exception {
		ActivityRoutes.Line line = routes.lines.get(LINE);
		// Fails with an AssertionError when no screen has requested the line yet; await treats
		// that failure as not yet.
		assertTrue("the line was not used", line != null);
		return line;
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() drives create, start, resume and visible, so the activity returned is already
		// showing.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (answers come from worker threads); a line not used yet is not yet. */
	static void await(Callable<Boolean> condition) throws Exception {
		// Runs up to 500 rounds of 10 ms sleep, roughly five seconds of real time, before failing
		// with no answer. Each round first idles the main looper so that posted callbacks run
		// before the condition is checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (AssertionError notYet) {
				// the stand-in has not had the request yet
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no answer");
	}
}
