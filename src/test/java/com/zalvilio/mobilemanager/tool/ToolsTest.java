/*
 * Checks the tools menu and its two screens, with Robolectric shadows as the data sources. StatFs
 * stats and a sticky battery broadcast feed the capability screen, and a SignalStrength built by
 * reflection feeds the signal screen. open builds each screen from an explicit intent and runs it
 * through setup; text reads a TextView by id. The capability screen fills in after setup returns,
 * so that test polls, while the signal screen updates on a search click followed by one looper
 * idle.
 */
package com.zalvilio.mobilemanager.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.view.SurfaceMobileSignalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tools menu and its two screens: the phone's capabilities and the live signal level.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensBothTools() {
		AppToolsActivity menu = open(AppToolsActivity.class);
		// getNextStartedActivity consumes the record, so each check sees only the start made by
		// the click just before it.
		menu.findViewById(R.id.apptools_ketm).performClick();
		assertEquals(ToolCapabilityActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.apptools_ketm3).performClick();
		assertEquals(ToolSignalActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.common_button_back).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void capabilitiesShowBatteryCoresAndStorage() throws Exception {
		// 4 KB blocks: system 1000 with 250 free, SD card 2000 with 1500 free, data 3000 with 300 free
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 250, 250);
		// registerStats takes total, free and available block counts; free and available are kept
		// equal so either reading gives the same space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1500);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 3000, 300, 300);
		// Level 170 on a scale of 200 gives 170 * 100 / 200 = 85. The broadcast is sent sticky so
		// it is still available to a receiver registered later.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 170).putExtra(BatteryManager.EXTRA_SCALE, 200);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

		ToolCapabilityActivity screen = open(ToolCapabilityActivity.class);
		// Waits up to 500 rounds, about five seconds, for tool_screen to be filled, which happens
		// after setup returns.
		for (int i = 0; i < 500 && text(screen, R.id.tool_screen).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("85", text(screen, R.id.tool_battery_level));
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text(screen, R.id.tool_cpu_cores));
		// The texts show free space over total with 4096-byte blocks. System: 250 free is
		// 1,024,000 bytes = 1000.0K, over 4,096,000 bytes ≈ 3.9M. SD card: 1500 free ≈ 5.9M, over
		// 8,192,000 bytes ≈ 7.8M.
		assertEquals("1000.0K/3.9M", text(screen, R.id.tool_rom_used));
		assertEquals("5.9M/7.8M", text(screen, R.id.tool_sdcard_used));
		// the bars show the used share
		assertEquals(75, ((ProgressBar) screen.findViewById(R.id.tool_rom_progress)).getProgress());
		// Used shares: system (1000 − 250) / 1000 = 75, SD card (2000 − 1500) / 2000 = 25, data
		// (3000 − 300) / 3000 = 90.
		assertEquals(25, ((ProgressBar) screen.findViewById(R.id.tool_sdcard_progress)).getProgress());
		assertEquals(90, ((ProgressBar) screen.findViewById(R.id.tool_data_progress)).getProgress());
	}

	/**
	 * The builder takes RSSI in dBm; GSM ASU is (dBm + 113) / 2, so −89 gives 12 and −107 gives 3.
	 */
	static SignalStrength gsm(int rssiDbm) {
		CellSignalStrengthGsm gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssiDbm).build();
		// The six-part constructor isn't in the public SDK, so it is called by reflection. Every
		// other technology is left at its default empty strength, which makes GSM the only valid
		// reading.
		return ReflectionHelpers.callConstructor(SignalStrength.class,
				ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma()),
				ClassParameter.from(CellSignalStrengthGsm.class, gsm),
				ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
				ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
				ClassParameter.from(CellSignalStrengthLte.class, new CellSignalStrengthLte()),
				ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
	}

	@Test
	public void signalScreenShowsTheReportedLevel() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName("中国电信");
		ActivityController<ToolSignalActivity> controller = Robolectric.buildActivity(ToolSignalActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ToolSignalActivity.class)).setup();
		ToolSignalActivity screen = controller.get();
		// Before any reading is taken, the screen shows the searching text.
		assertEquals("搜索中...", text(screen, R.id.tool_signel_text));
		// a pause and resume leaves one ring, the new one
		controller.pause().resume();
		ViewGroup ring = (ViewGroup) screen.findViewById(R.id.tool_signel_container);
		assertEquals(2, ring.getChildCount());
		assertTrue(ring.getChildAt(0) instanceof SurfaceMobileSignalView);

		// -89 dBm is ASU 12: the top GSM level
		shadowOf(telephony).setSignalStrength(gsm(-89));
		// Each search click reads the shadow's current SignalStrength, and the idle lets the
		// screen's main-thread work finish before the texts are checked.
		screen.findViewById(R.id.tool_signel_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4格", text(screen, R.id.tool_signel_text));
		assertEquals("中国电信", text(screen, R.id.tool_operator_text));

		// -107 dBm is ASU 3
		shadowOf(telephony).setSignalStrength(gsm(-107));
		screen.findViewById(R.id.tool_signel_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1格", text(screen, R.id.tool_signel_text));

		// The back button finishes the screen rather than starting another.
		screen.findViewById(R.id.common_button_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
