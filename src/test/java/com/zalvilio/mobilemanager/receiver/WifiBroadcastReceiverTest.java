/*
 * Exercises the connectivity receiver under Robolectric by setting the shadow
 * ConnectivityManager's Wi-Fi and mobile NetworkInfo, then sending the system CONNECTIVITY_ACTION
 * broadcast. Idling the main looper lets the receiver run. A local-broadcast listener then records
 * which of the two relayed actions arrives. The recorded list is compared in order, so each system
 * broadcast must yield exactly one relay.
 */
package com.zalvilio.mobilemanager.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's connectivity receiver tells the app's screens whether a network is up. */
@RunWith(RobolectricTestRunner.class)
public class WifiBroadcastReceiverTest {

	/**
	 * Builds a shadow NetworkInfo whose detailed state and state always agree (both CONNECTED or
	 * both DISCONNECTED), with subtype 0 and marked available, so only the connected flag varies
	 * between calls.
	 */
	static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void connectivityChangesAreRelayedAsUpOrDown() {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> heard = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("com.zalvilio.mobilemanager.activity.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.zalvilio.mobilemanager.activity.down.CONNECTIVITY_CHANGE");
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Splitting on dots gives com, zalvilio, mobilemanager, activity, then "conn" or
				// "down", so index 4 is the one segment that tells the two filtered actions apart.
				heard.add(intent.getAction().split("\\.")[4]);
			}
		}, filter);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each pair is {wifi, mobile}: Wi-Fi only, mobile only, then neither. The expected conn,
		// conn, down shows that either network being up counts as connected.
		boolean[][] states = { { true, false }, { false, true }, { false, false } };
		for (boolean[] wifiAndMobile : states) {
			shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifiAndMobile[0]));
			shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, wifiAndMobile[1]));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// The broadcast is delivered on the main looper. Without idling, the receiver would
			// not have run before the next states overwrite the shadow's network info.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("conn", "conn", "down"), heard);

		// a Wi-Fi-only tablet has no mobile network
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Mobile info is null while Wi-Fi is up; the appended "conn" requires the receiver to
		// relay a result even with no mobile network present.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("conn", "conn", "down", "conn"), heard);
	}
}
