/*
 * Opens MapLocation with a fix and a PointInfo built from it, clicks the start-location view and
 * checks the screen's flag and toast. It then checks MapUtils' conversion of degrees to integer
 * microdegrees, and its reading of the secure allowed-providers setting as a list of whole
 * entries.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zalvilio.mobilemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Map location: the screen a business hall opens with its point starts locating; MapUtils turns a
 * fix into the map's microdegrees and reads which location providers the user allows.
 */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {

	@Test
	public void theScreenStartsLocatingAndFixesBecomeMapPoints() {
		Location fix = new Location("gps");
		fix.setLatitude(23.1811759);
		fix.setLongitude(-113.3452441);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapLocation.class);
		intent.putExtra("Location", fix);
		// The point handed to the screen comes from the same getGeoPoint conversion that is
		// checked below.
		intent.putExtra("PoiInfo", new PointInfo("1", "广州", "营业厅", "天河路", MapUtils.getGeoPoint(fix)));
		MapLocation map = Robolectric.buildActivity(MapLocation.class, intent).setup().get();
		map.findViewById(R.id.startlocation).performClick();
		// locationStarted is read straight off the activity, so it must stay visible to this
		// package.
		assertTrue(map.locationStarted);
		assertEquals("正在定位……", ShadowToast.getTextOfLatestToast());

		// microdegrees, cut toward zero
		GeoPoint point = MapUtils.getGeoPoint(fix);
		// 23.1811759 × 1e6 is 23181175.9, kept as 23181175; -113.3452441 gives -113345244.1, kept
		// as -113345244 rather than -113345245, so negative values truncate toward zero.
		assertEquals(23181175, point.getLatitudeE6());
		assertEquals(-113345244, point.getLongitudeE6());

		// The value is written to the secure setting named by MapUtils.LOCATION_PROVIDERS_ALLOWED,
		// which both checks read back; "network" satisfies the Wi-Fi check and "gps" the GPS
		// check.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				MapUtils.LOCATION_PROVIDERS_ALLOWED, "network,gps");
		assertTrue(MapUtils.isGPSProviderAvaliable(map));
		assertTrue(MapUtils.isWIFIProviderAvaliable(map));
		// a provider counts only as a whole entry
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				MapUtils.LOCATION_PROVIDERS_ALLOWED, "gpsx,networkish");
		// "gpsx" and "networkish" start with the provider names, so a plain substring match would
		// pass; both checks must report false.
		assertFalse(MapUtils.isGPSProviderAvaliable(map));
		assertFalse(MapUtils.isWIFIProviderAvaliable(map));
	}
}
