/*
 * Runs the speed test screen end to end against PluginRoutes inside the BackEnd, with the
 * measurement running on background threads. setUp registers one line at RATE for the loopback
 * address and sets the number of test rounds. The test then clicks through the screen's dialogs,
 * waits in real time for the result, and checks the record that V2Routes received against RATE.
 * The RealSleepSystemClock shadow is installed for the whole class.
 */
package com.v2.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.plugins.RealSleepSystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import standin.BackEnd;
import standin.PluginRoutes;
import standin.V2Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speed test opened from the home screen's menu, on the measure SDK against the stand-in test nodes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class SpeedTest {
	/** The line's rate, KB/s. */
	static final int RATE = 1024;
	BackEnd backEnd;
	PluginRoutes speedServer;

	@Before
	public void setUp() throws Exception {
		backEnd = V2Screens.backEnd();
		// PluginRoutes is not reached through an of() helper; it is read from backEnd.state under
		// its STATE key.
		speedServer = (PluginRoutes) backEnd.state.get(PluginRoutes.STATE);
		// The line is keyed by the loopback address the BackEnd serves on, and its account
		// 025kd0001 is the one the record must name.
		speedServer.lines.put("127.0.0.1", new PluginRoutes.Line("025kd0001", "25", "江苏", "南京", RATE));
		speedServer.testSpeedTimes = 7;
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	@Test
	public void aSpeedTestRunsShowsItsResultAndIsRecorded() throws Exception {
		V2_HomeActivity home = V2Screens.signedInHome();
		HomeTest.menu(home, 1006).performClick();
		V2_SpeedActivity speed = V2Screens.follow(home, V2_SpeedActivity.class).get();
		// The speed screen shows an alert as soon as it opens, and its positive button has to be
		// clicked before start_btn is used.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		speed.findViewById(R.id.start_btn).performClick();
		// on mobile data the screen asks first
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.testSpeed).performClick();
		assertEquals(View.VISIBLE, speed.findViewById(R.id.cancel_btn).getVisibility());

		// A real transfer runs, so the loop allows 30 s; each pass sleeps 100 ms of real time and
		// then advances the main looper by the same 100 ms, until the retry button shows that the
		// test has finished.
		long end = System.currentTimeMillis() + 30000;
		while (speed.findViewById(R.id.retry_btn).getVisibility() != View.VISIBLE) {
			assertTrue("no result", System.currentTimeMillis() < end);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		V2Screens.await(() -> !V2Routes.of(backEnd).speedRecords.isEmpty());
		Map<String, String> record = V2Routes.of(backEnd).speedRecords.get(0);
		float kbps = Float.parseFloat(record.get("speed"));
		// RATE KB/s is 1024 × 8 = 8192 kbps; the recorded speed must be above half of that, 4096,
		// and at most 110 %, which is 8192 × 11 / 10 = 9011 in integer arithmetic.
		assertTrue("speed " + kbps, kbps > RATE * 8 / 2 && kbps <= RATE * 8 * 11 / 10);
		assertEquals("025kd0001", record.get("brandAccount"));
		// The screen shows Mbps even though the record holds the speed in kbps.
		assertEquals("Mbps", ((TextView) speed.findViewById(R.id.avg_unit)).getText().toString());
		assertTrue(((TextView) speed.findViewById(R.id.result_speed)).getText().toString().endsWith("Mbps"));
		// Exactly one result must reach the speed server as well as the V2Routes record.
		V2Screens.await(() -> speedServer.results.size() == 1);
	}
}
