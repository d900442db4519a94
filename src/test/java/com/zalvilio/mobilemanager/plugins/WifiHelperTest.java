/*
 * Checks WifiHelper's connection info and device scan through Page. Before each call, connect
 * fakes the active network type and the Wi-Fi connection. An action answers ERROR unless the
 * active network is Wi-Fi with a known SSID. The scan answers later, so it is awaited rather than
 * read at once.
 */
package com.zalvilio.mobilemanager.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {
	private Page page;

	@Before
	public void setUp() {
		page = new Page();
	}

	@After
	public void tearDown() {
		page.close();
	}

	/**
	 * Sets both the active network (of the given type, always connected) and the WifiInfo. The
	 * tests show that a known SSID alone is not enough, so both must agree for the Wi-Fi case to
	 * pass.
	 */
	private void connect(int type, String ssid) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setRssi(-52);
		shadowOf(info).setMacAddress("aa:bb:cc:00:11:22");
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void wifiInfoGivesNameAndSignalOnlyOnAKnownWifi() throws Exception {
		connect(ConnectivityManager.TYPE_WIFI, "home-5G");
		page.exec("WifiHelper", "getWIFIInfo", "cb1");
		Page.Callback c = page.next();
		assertEquals(JSUtil.OK, c.status);
		assertEquals("home-5G", ((JSONObject) c.message).getString("wifiName"));
		assertEquals(-52, ((JSONObject) c.message).getInt("rssi"));

		// UNKNOWN_SSID counts as not connected, even when the network type is Wi-Fi.
		connect(ConnectivityManager.TYPE_WIFI, WifiManager.UNKNOWN_SSID);
		page.exec("WifiHelper", "getWIFIInfo", "cb2");
		c = page.next();
		assertEquals(JSUtil.ERROR, c.status);
		assertEquals("无连接", c.message);

		// A known name on a mobile network is refused as well.
		connect(ConnectivityManager.TYPE_MOBILE, "home-5G");
		page.exec("WifiHelper", "getWIFIInfo", "cb3");
		assertEquals(JSUtil.ERROR, page.next().status);
	}

	@Test
	public void detectorListsThisDeviceFirstThenTheArpTable() throws Exception {
		connect(ConnectivityManager.TYPE_WIFI, "home");
		page.exec("WifiHelper", "wifiDetector", "cb1");
		Page.Callback c = page.await(15000);
		assertEquals(JSUtil.OK, c.status);
		JSONArray devices = (JSONArray) c.message;
		JSONObject self = devices.getJSONObject(0);
		assertEquals("127.0.0.5", self.getString("ip"));
		// The MAC that was set in lower case comes back in upper case.
		assertEquals("AA:BB:CC:00:11:22", self.getString("mac"));
		assertTrue(self.getBoolean("isSelf"));
		Set<String> macs = new HashSet<String>();
		// Every entry must have a MAC not seen before, only the first may be marked isSelf, and no
		// entry may have an all-zero MAC.
		for (int i = 0; i < devices.length(); i++) {
			JSONObject d = devices.getJSONObject(i);
			assertTrue(macs.add(d.getString("mac")));
			assertEquals(i == 0, d.getBoolean("isSelf"));
			assertFalse("00:00:00:00:00:00".equals(d.getString("mac")));
		}
	}

	@Test
	public void detectorNeedsWifi() throws Exception {
		connect(ConnectivityManager.TYPE_MOBILE, "home");
		page.exec("WifiHelper", "wifiDetector", "cb1");
		// The refusal comes at once, so next is enough here without await.
		Page.Callback c = page.next();
		assertEquals(JSUtil.ERROR, c.status);
		assertEquals("无连接", c.message);
	}
}
