/*
 * Runs WelcomeActivity against a BackEnd holding one account, and reads the app's saved settings
 * through PreferenceStore. Settings start empty in each test, so the first open is a first use,
 * while a second open in the same test sees what the first one saved. The run helper advances both
 * real time, for request threads, and the main looper's clock, for the splash delay.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.v2.activity.V2_HomeActivity;
import com.v2.util.DeviceInfo;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.BackEnd;
import standin.BaseRoutes;
import standin.V2Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older native version's start, opened by an explicit intent: guide on first use, sign-in by the mobile line. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	BackEnd backEnd;
	PreferenceStore store;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		BaseRoutes.of(backEnd).accounts.put(SignInTest.PHONE, new BaseRoutes.Account(SignInTest.PHONE, SignInTest.PASSWORD));
		store = new PreferenceStore(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	private WelcomeActivity open() {
		return Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup().get();
	}

	/** Lets the requests answer and the splash's two seconds pass, until the screen goes on. */
	private static void run(WelcomeActivity welcome, boolean untilFinished) throws Exception {
		// At most 200 rounds, each sleeping 20 ms of real time and moving the looper clock on by
		// 100 ms, which allows up to 20 seconds of screen time. The loop ends without failing, so
		// callers assert afterwards.
		for (int i = 0; i < 200 && (untilFinished ? !welcome.isFinishing()
				: welcome.findViewById(R.id.guide_view_pager).getVisibility() != View.VISIBLE); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void firstUseShowsTheGuideWhoseLastPageOpensHome() throws Exception {
		WelcomeActivity welcome = open();
		run(welcome, false);
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.guide_view_pager);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Three pages, so index 2 below is the last.
		assertEquals(3, guide.getAdapter().getCount());
		// only the last page opens home
		guide.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		int clickable = 0;
		// Only the pages the ViewPager has attached are its children; exactly one of them may
		// carry a click listener, and clicking it must start home.
		for (int i = 0; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).hasOnClickListeners()) {
				clickable++;
				guide.getChildAt(i).performClick();
			}
		}
		assertEquals(1, clickable);
		assertEquals(V2_HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// later starts go straight on, not signed in when the network does not know the line
		WelcomeActivity again = open();
		// The first open left the guide behind, so this start goes on until the activity finishes.
		// No device is mapped to a mobile line, so no sign-in happens.
		run(again, true);
		assertEquals(View.GONE, again.findViewById(R.id.guide_view_pager).getVisibility());
		assertEquals(V2_HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertFalse(((UIApplication) RuntimeEnvironment.getApplication()).isHasLogin());
	}

	@Test
	public void aKnownMobileLineWithASavedPasswordSignsIn() throws Exception {
		// isFirstUsed set to false skips the guide; LoginName201 and LoginPWD201 hold the saved
		// credentials that this start signs in with.
		store.putBoolean("isFirstUsed", false);
		store.putString("LoginName201", SignInTest.PHONE);
		store.putString("LoginPWD201", SignInTest.PASSWORD);
		// The back end maps this device's info to the phone, which lets the start recognise the
		// mobile line.
		V2Routes.of(backEnd).mobileLines.put(DeviceInfo.getDeviceInfo(RuntimeEnvironment.getApplication()), SignInTest.PHONE);

		WelcomeActivity welcome = open();
		run(welcome, true);
		assertTrue(((UIApplication) RuntimeEnvironment.getApplication()).isHasLogin());
		assertEquals(SignInTest.PHONE, store.getString("account", ""));
		// The record shows the login reached the back end instead of being taken from the saved
		// settings alone.
		assertTrue(BaseRoutes.of(backEnd).records.contains("login " + SignInTest.PHONE));
		assertEquals(V2_HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
