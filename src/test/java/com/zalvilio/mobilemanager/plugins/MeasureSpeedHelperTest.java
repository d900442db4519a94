/*
 * Runs the speed test plugin through Page against the local BackEnd. The back end maps the
 * loopback address to one broadband line of known rate and records the results the SDK uploads.
 * The class runs with the RealSleepSystemClock shadow. Tests wait on Page callbacks, whose keep
 * flag marks progress reports that leave the callback open. Because the measurement runs in the
 * background, the tests poll the back end or the log while idling the main looper. Failures are
 * checked through the log entries under the SDK's tag.
 */
package com.zalvilio.mobilemanager.plugins;

import com.meltara.measuresdk.SpeedTestManager;

import io.dcloud.common.util.JSUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.BackEnd;
import standin.PluginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class MeasureSpeedHelperTest {
	/** The line's rate, KB/s. */
	private static final int RATE = 2048;
	private BackEnd backEnd;
	private PluginRoutes speedServer;
	private Page page;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		// The plugin routes keep their state on the back end, and lines and testSpeedTimes are set
		// before any request is made.
		speedServer = (PluginRoutes) backEnd.state.get(PluginRoutes.STATE);
		// This is the line the lookup returns for the loopback address, with RATE as its speed.
		speedServer.lines.put("127.0.0.1", new PluginRoutes.Line("0571123456", "571", "浙江", "杭州", RATE));
		// The cancel test also reads this value, as seconds, to size its wait.
		speedServer.testSpeedTimes = 7;
		page = new Page();
	}

	@After
	public void tearDown() {
		page.close();
		backEnd.stop();
	}

	/** The measured average, checked against the line's rate and the record the service got. */
	private void assertMeasured(Page.Callback result) throws Exception {
		assertEquals(JSUtil.OK, result.status);
		assertFalse(result.keep);
		JSONObject speed = (JSONObject) result.message;
		int avg = speed.getInt("avg");
		// With RATE 2048, the average must be above 1024 and at most 2252 (2048 * 11 / 10 in
		// integer math).
		assertTrue("avg " + avg, avg > RATE / 2 && avg <= RATE * 11 / 10);
		assertTrue(speed.getInt("peek") >= avg);
		// broadband is avg converted from KB/s to megabits and rounded; for example, avg 2048
		// gives 2048 * 8 / 1024 = 16.
		assertEquals(Math.round(avg * 8 / 1024f), speed.getInt("broadband"));
		// The uploaded record may arrive after the final callback, so this waits up to 10 s for
		// the back end to hold it.
		long end = System.currentTimeMillis() + 10000;
		while (speedServer.results.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Page.idle();
		}
		Map<String, String> saved = speedServer.results.get(0);
		assertEquals("0571123456", saved.get("broadbandAccount"));
		assertEquals(String.valueOf(avg), saved.get("downRateAvg"));
		assertEquals("4.5.1", saved.get("version"));
	}

	@Test
	public void doMeasureSpeedReportsEachSecondThenTheResult() throws Exception {
		page.exec("MeasureSpeedHelper", "doMeasureSpeed", "cb1");
		List<Page.Callback> progress = new ArrayList<Page.Callback>();
		Page.Callback c;
		// Every kept callback is a progress report whose message parses as an integer; the first
		// callback without keep is the result.
		while ((c = page.await(20000)).keep) {
			assertEquals(JSUtil.OK, c.status);
			Integer.parseInt((String) c.message);
			progress.add(c);
		}
		// At least three progress reports must arrive before the result.
		assertTrue(progress.size() >= 3);
		assertMeasured(c);
	}

	@Test
	public void getMeasureSpeedReportsOnlyTheResult() throws Exception {
		page.exec("MeasureSpeedHelper", "getMeasureSpeed", "cb1");
		assertMeasured(page.await(20000));
	}

	@Test
	public void aLineTheServiceDoesNotKnowEndsInTheLookupFailure() throws Exception {
		speedServer.lines.clear();
		page.exec("MeasureSpeedHelper", "doMeasureSpeed", "cb1");
		long end = System.currentTimeMillis() + 10000;
		while (ShadowLog.getLogsForTag(SpeedTestManager.TAG).isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Page.idle();
		}
		// the SDK's own failure: the lookup's reason logged, nothing measured, nothing to the page
		assertEquals("[getAccountByIp] failure-->no broadband line dials in from 127.0.0.1",
				ShadowLog.getLogsForTag(SpeedTestManager.TAG).get(0).msg);
		assertNull(page.next());
		assertTrue(speedServer.results.isEmpty());
	}

	@Test
	public void aLookupTheServiceFailsIsReportedOnce() throws Exception {
		// Every lookup request now gets status 500.
		backEnd.on("/telcom10000/BBUserServlet", request -> BackEnd.Response.text(500, "text/plain", "down"));
		page.exec("MeasureSpeedHelper", "doMeasureSpeed", "cb1");
		List<String> errors = new ArrayList<String>();
		// Waits the full 3 s, so any retry would have time to log; exactly one lookup error entry
		// must appear.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Page.idle();
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SpeedTestManager.TAG)) {
			if (item.msg.startsWith("[getAccountByIp]-->")) {
				errors.add(item.msg);
			}
		}
		assertEquals(1, errors.size());
		assertNull(page.next());
	}

	@Test
	public void cancelSpeedStopsTheTest() throws Exception {
		page.exec("MeasureSpeedHelper", "doMeasureSpeed", "cb1");
		// Waits for the first progress report, so the measurement is running before cancelSpeed is
		// sent.
		assertTrue(page.await(20000).keep);
		page.exec("NativeHelper", "cancelSpeed", "cb2");
		// The window covers the whole test length plus 2 s: 7 * 1000 + 2000 = 9000 ms.
		long end = System.currentTimeMillis() + speedServer.testSpeedTimes * 1000 + 2000;
		while (System.currentTimeMillis() < end) {
			Page.Callback c = page.next();
			// Only progress may still arrive, because a final result would have keep false.
			assertTrue(c == null || c.keep);
			Thread.sleep(100);
			// idleFor also moves the looper's clock forward by 100 ms, so delayed work comes due.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		assertTrue(speedServer.results.isEmpty());
	}
}
