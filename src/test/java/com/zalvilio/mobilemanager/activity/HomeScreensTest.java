/*
 * Checks the older MainActivity home with its tabs, its shortcut entries and its back-to-exit
 * dialog, plus the near business hall lists that depend on a phone location. signedIn is
 * overridden to return false, which the shared ScreenTest setup reads, so these screens run
 * without a signed-in user. phoneLocatedWithHalls must run before the screen opens: it grants the
 * location permission, turns on the location settings, simulates a GPS fix and registers three
 * places with screens.routes at the map's coordinates around that fix. awaitHalls waits for the
 * list to fill and then runs the main looper's delayed work, so later view changes are also done
 * before the assertions.
 */
package com.zalvilio.mobilemanager.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.roam.MapLocation;
import com.zalvilio.mobilemanager.roam.PointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home with its tabs, and the near business halls (the map's place search of the
 * back-end stand-in around where the phone is).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest extends ScreenTest {

	@Override
	boolean signedIn() {
		// With no user signed in, the account page's phone label shows only "手机号码:" with no number
		// after it.
		return false;
	}

	/** The phone is at a GPS fix in Nanjing; halls are placed around it on the map's coordinates. */
	void phoneLocatedWithHalls() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The permission is granted before the fix is simulated, so the screens may read the
		// location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// This secure setting lists gps and network as allowed, so code that reads it finds
		// location services on.
		Settings.Secure.putString(app.getContentResolver(), "location_providers_allowed", "gps,network");
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.0415);
		here.setLongitude(118.7781);
		// The fix is stamped with the current time, so it counts as recent.
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		// GeoPoint takes degrees times 1E6 as integers, so 32.0415 becomes 32041500 and 118.7781
		// becomes 118778100; the point is then converted from WGS84 to Baidu coordinates, and
		// dividing by 1E6 gives back degrees on the map's grid.
		GeoPoint map = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(32041500, 118778100));
		double lat = map.getLatitudeE6() / 1E6;
		double lng = map.getLongitudeE6() / 1E6;
		// about 330 m north, one nearby hall of another carrier, one hall 20 km off
		screens.routes.addPlace("中国电信新街口营业厅", "营业厅", "中山路1号", "南京", lat + 0.003, lng);
		screens.routes.addPlace("某通信营业厅", "营业厅", "中山路2号", "南京", lat, lng + 0.002);
		screens.routes.addPlace("中国电信仙林营业厅", "营业厅", "仙林大道", "南京", lat + 0.18, lng);
	}

	static void awaitHalls(final ListView list) throws Exception {
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Running two seconds of delayed main-looper tasks lets the screen finish after the list
		// fills, for example hiding the loading page, before the assertions.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void homeTabsSwitchPages() {
		MainActivity home = Screens.open(MainActivity.class);
		ViewFlipper pages = (ViewFlipper) home.findViewById(R.id.main_flipper);
		assertEquals(home.getString(R.string.main_tab_home), ((TextView) home.findViewById(R.id.main_top_title)).getText().toString());
		// The second badge shows page 2, the account page, and changes the top title to the
		// account tab's name.
		home.findViewById(R.id.main_badge2_layout).performClick();
		assertEquals(2, pages.getDisplayedChild());
		assertEquals(home.getString(R.string.main_tab_account), ((TextView) home.findViewById(R.id.main_top_title)).getText().toString());
		assertEquals("手机号码:", ((TextView) home.findViewById(R.id.main_phone_text)).getText().toString());
		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// activity the click just before it started.
		home.findViewById(R.id.main_version_layout).performClick();
		assertEquals(VersionInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// back asks before it closes
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.exit_dialog_confirm).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void moreEntriesAndTopButtonsNameTheScreensTheyOpen() {
		MainActivity home = Screens.open(MainActivity.class);
		// The four arrays are read by the same index: the entry row's first child and the top
		// button must both show names[i] and both open targets[i].
		int[] entries = { R.id.main_entry2, R.id.main_entry3, R.id.main_entry4 };
		int[] buttons = { R.id.main_top_right1, R.id.main_top_right2, R.id.main_top_right3 };
		String[] names = { "意见反馈", "故障申报", "附近营业厅" };
		Class<?>[] targets = { SuggestionFeedBackActivity.class, DeclarationActivity.class, NearBusinessHall.class };
		for (int i = 0; i < entries.length; i++) {
			ViewGroup entry = (ViewGroup) home.findViewById(entries[i]);
			assertEquals(names[i], ((TextView) entry.getChildAt(0)).getText().toString());
			entry.performClick();
			assertEquals(targets[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			TextView button = (TextView) home.findViewById(buttons[i]);
			assertEquals(names[i], button.getText().toString());
			button.performClick();
			assertEquals(targets[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void hallsTabListsNearbyTelecomHallsAndOpensTheMap() throws Exception {
		phoneLocatedWithHalls();
		MainActivity home = Screens.open(MainActivity.class);
		// The first badge shows page 1, the hall list, and starts the location-based search.
		home.findViewById(R.id.main_badge1_layout).performClick();
		assertEquals(1, ((ViewFlipper) home.findViewById(R.id.main_flipper)).getDisplayedChild());
		ListView halls = (ListView) home.findViewById(R.id.main_near_listview);
		awaitHalls(halls);
		assertEquals(1, halls.getAdapter().getCount());
		View row = halls.getAdapter().getView(0, null, halls);
		assertEquals("中国电信新街口营业厅", ((TextView) row.findViewById(R.id.roam_lv_location_name)).getText().toString());
		// The distance is shown in kilometres with one decimal: about 0.33 km becomes "0.3公里".
		assertEquals("0.3公里", ((TextView) row.findViewById(R.id.roam_lv_location_distance)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.main_near_loading_page).getVisibility());

		row.findViewById(R.id.roam_lv_location_search).performClick();
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(MapLocation.class.getName(), map.getComponent().getClassName());
		// The place is passed as a Serializable whose toString includes "name=" and the hall's
		// name, with the phone's location as a Parcelable.
		assertTrue(map.getSerializableExtra("PoiInfo").toString().contains("name=中国电信新街口营业厅"));
		assertNotNull(map.getParcelableExtra("Location"));

		// The map screen opened with that same intent reports "正在定位……" (locating) when its locate
		// button is tapped.
		MapLocation location = Screens.open(MapLocation.class, map);
		location.findViewById(R.id.startlocation).performClick();
		assertEquals("正在定位……", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutLocationServicesTheHallsTabOffersTheSettings() {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both GPS and network providers off, opening the hall tab asks to enable location
		// instead of searching.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity home = Screens.open(MainActivity.class);
		home.findViewById(R.id.main_badge1_layout).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handling runs on the main looper, so the looper is idled before
		// the started intent is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The screen that is started is the system location source settings, matched by its
		// action.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void nearBusinessHallsListsTheSameHalls() throws Exception {
		phoneLocatedWithHalls();
		NearBusinessHall near = Screens.open(NearBusinessHall.class);
		ListView halls = (ListView) near.findViewById(R.id.main_near_listview);
		awaitHalls(halls);
		assertEquals(1, halls.getAdapter().getCount());
		// This screen shows the same single hall as the home tab, with its own tip text above the
		// list.
		assertEquals(near.getString(R.string.near_hall_tip), ((TextView) near.findViewById(R.id.near_tip_text)).getText().toString());
	}
}
