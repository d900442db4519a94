/*
 * Every test signs the test account into a BackEnd started before it and stopped after it. The
 * teardown also clears the country list cached on UIApplication, so each test loads it from its
 * own back end. open builds RoamMain, idles until its adapter has rows, then advances the clock
 * two seconds; row finds a country's row by rendering each adapter position. The static helpers
 * startSignedIn, fixAt and waitFor are shared with the other roaming tests.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.model.Country;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a destination: RoamMain loads the country list from the back end, indexes it by pinyin,
 * filters it as the user types and hands the picked country back (as the reminder screen asks) or
 * opens its roaming information.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamCountryListTest {
	/**
	 * Started fresh for each test by signIn and stopped by stopBackEnd.
	 */
	BackEnd backEnd;

	@Before
	public void signIn() throws Exception {
		backEnd = startSignedIn();
	}

	/** Starts the back end with the test account and signs it in, as the screens of this area need. */
	public static BackEnd startSignedIn() throws Exception {
		BackEnd backEnd = BackEnd.start();
		// The account must be registered on the back end before SignInTest.signIn posts the same
		// credentials, or the sign-in has nothing to match.
		BaseRoutes.of(backEnd).accounts.put(SignInTest.PHONE, new BaseRoutes.Account(SignInTest.PHONE, SignInTest.PASSWORD));
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		return backEnd;
	}

	/** Gives the device a last known fix at the place. */
	public static void fixAt(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enables the network provider, then hands the shadow location manager a fix from that
		// provider.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Stamped with the current time, as a fix just taken would be.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	@After
	public void stopBackEnd() {
		// The country list is held app-wide; clearing it means the next test's screen fetches the
		// list from its own back end instead of reusing this one.
		UIApplication.getInstance().setCountrys(null);
		backEnd.stop();
	}

	/** Idles the main looper until the condition holds (the app's requests answer on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Tries up to 500 times with 10 ms sleeps, about five seconds plus idling time, then
		// fails. Sleeping gives background work time to post its answer to the looper.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after each idle so the condition sees whatever the posted callbacks just
			// changed.
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static RoamMain open(Intent intent) throws Exception {
		final RoamMain main = Robolectric.buildActivity(RoamMain.class, intent).setup().get();
		// The adapter is only set once the country list has loaded, so a non-null adapter with
		// rows means the list is on screen.
		waitFor(() -> main.adapter != null && main.adapter.getCount() > 0);
		// Moves the main looper's clock two seconds ahead so tasks the screen posted with a delay
		// have run before the test inspects it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		return main;
	}

	/** The row of the list (after the search header) that shows the given country. */
	static View row(RoamMain main, String name) {
		ListView list = (ListView) main.findViewById(R.id.roam_country_list);
		// getView with a null convertView inflates a fresh row each time. Returns null when no
		// row's text matches, so a caller that clicks on the result fails there.
		for (int i = 0; i < main.adapter.getCount(); i++) {
			View view = main.adapter.getView(i, null, list);
			if (name.equals(((TextView) view.findViewById(R.id.roam_listview_item_child_text)).getText().toString())) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void searchedCountryIsHandedBackToTheReminderScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoamMain.class);
		intent.putExtra("isComingFromSearch", true);
		RoamMain main = open(intent);

		// Opened from search, the flipper shows its second child (index 1).
		assertEquals(1, main.flipper.getDisplayedChild());
		// The back end supplies 13 countries, cached on UIApplication by the screen.
		assertEquals(13, UIApplication.getInstance().getCountrys().size());
		// current place (China), the popular ones, then every country under its letter
		assertEquals(1 + 5 + 13, main.adapter.getCount());

		EditText search = (EditText) main.findViewById(R.id.roam_search_edit_text);
		search.setText("ri");
		// "ri" narrows the list to a single row, the one for 日本, and puts the adapter in search
		// mode.
		assertEquals(1, main.adapter.getCount());
		assertTrue(main.adapter.isSearch);
		row(main, "日本").findViewById(R.id.roam_listview_item_child).performClick();

		ShadowActivity shadow = shadowOf(main);
		// With isComingFromSearch, the pick is returned as RESULT_OK with the Country serialized
		// under "country", and the screen finishes instead of opening another one.
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Country picked = (Country) shadow.getResultIntent().getSerializableExtra("country");
		assertEquals("JP", picked.getCountryCode());

		search.setText("");
		// Clearing the text restores all 19 rows: 1 current place, 5 popular, 13 lettered.
		assertEquals(1 + 5 + 13, main.adapter.getCount());
	}

	@Test
	public void pickedCountryOpensItsRoamingInfoButChinaIsRefused() throws Exception {
		RoamMain main = open(new Intent(RuntimeEnvironment.getApplication(), RoamMain.class));

		// the current place comes first; with no location it is China
		View china = main.adapter.getView(0, null, (ListView) main.findViewById(R.id.roam_country_list));
		assertEquals("中国", ((TextView) china.findViewById(R.id.roam_listview_item_child_text)).getText().toString());
		// China is refused with a toast, and no activity is started, so getNextStartedActivity
		// returns null.
		china.findViewById(R.id.roam_listview_item_child).performClick();
		assertEquals("您当前的位置在中国，请选择漫游目的地所在国家", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		row(main, "泰国").findViewById(R.id.roam_listview_item_child).performClick();
		// Any other country starts RoamInfo with the Country serialized under "country".
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RoamInfo.class.getName(), started.getComponent().getClassName());
		assertEquals("TH", ((Country) started.getSerializableExtra("country")).getCountryCode());
	}

	@Test
	public void theCountryOfTheLastFixTakesTheCurrentPlace() throws Exception {
		// The fix must exist before the screen opens; the test expects these coordinates to
		// resolve to JP.
		fixAt(35.68, 139.69);

		final RoamMain main = open(new Intent(RuntimeEnvironment.getApplication(), RoamMain.class));
		// The current place is replaced after the list first shows, so the test waits for adapter
		// position 0 to become JP.
		waitFor(() -> "JP".equals(((Country) main.adapter.getItem(0)).getCountryCode()));
		assertNotNull(row(main, "日本"));
	}

	@Test
	public void theIndexBarJumpsToTheFirstRowOfALetter() throws Exception {
		RoamMain main = open(new Intent(RuntimeEnvironment.getApplication(), RoamMain.class));
		BladeView blade = main.bladeView;
		int letter = -1;
		// The blade has sections + 1 slots: slot 0 is TOP_SECTION and slot i is sections[i − 1].
		// The loop finds the slot index for "B".
		for (int i = 0; i < main.adapter.getSections().length + 1; i++) {
			if ("B".equals(i == 0 ? BladeView.TOP_SECTION : main.adapter.getSections()[i - 1])) {
				letter = i;
			}
		}
		// Touches the middle of that slot. For example, with 20 slots on a 400 px blade and "B" in
		// slot 2, y = 2.5 × 400 / 20 = 50.
		float y = (letter + 0.5f) * blade.getHeight() / (main.adapter.getSections().length + 1);
		blade.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.roam_country_list);
		// the search header comes before the rows
		Country first = (Country) main.adapter.getItem(list.getFirstVisiblePosition() - 1);
		assertEquals("巴西", first.getCountryName());
		assertEquals("B", first.getIndex());
	}
}
