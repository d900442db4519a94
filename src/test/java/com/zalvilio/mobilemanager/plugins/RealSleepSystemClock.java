/*
 * Replaces SystemClock.sleep under Robolectric's paused looper: it does a real Thread.sleep, then
 * calls the shadow's own sleep, which advances the fake clock by the same amount.
 */
package com.zalvilio.mobilemanager.plugins;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock, except that SystemClock.sleep really waits (as on a device) before it moves
 * the clock on: the speed test measures what arrives in each second it sleeps.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// On interrupt the flag is restored and the fake clock is still moved on.
			Thread.currentThread().interrupt();
		}
		ShadowPausedSystemClock.sleep(millis);
	}
}
