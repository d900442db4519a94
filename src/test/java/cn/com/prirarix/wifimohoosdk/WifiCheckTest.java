/*
 * Robolectric tests that start the Wi-Fi check SDK through the application and its activities.
 * connectWifi fills the shadow WifiManager with one connected network and a scan of three access
 * points, and each test gets a fresh BackEnd on loopback whose state lists record what the SDK
 * posts. Background threads run in real time while waitFor drives the paused main looper and
 * PacedSystemClock shortens their sleeps, so asynchronous steps are awaited by polling.
 */
package cn.com.prirarix.wifimohoosdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.prirarix.wifimohoosdk.activity.WelcomePermissionActivity;
import cn.com.prirarix.wifimohoosdk.activity.WifiCheckActivity;
import cn.com.prirarix.wifimohoosdk.activity.WifiCheckResultDetailActivity;
import cn.com.prirarix.wifimohoosdk.prefs.SpeedTestPrefs;
import cn.com.prirarix.wifimohoosdk.speedtest.DataCompressor;
import standin.BackEnd;
import standin.WifiCheckRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi check SDK as the app runs it: UIApplication (from the manifest) has called
 * WiFiMohooSDK.init; the plug-in's mohooCheckFront opens the screens. Wi-Fi state comes from
 * Robolectric's shadows, the servers from the back-end stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiCheckTest.PacedSystemClock.class)
public class WifiCheckTest {
	/**
	 * The SSID and BSSID reappear in the posted summary and in the database, where the BSSID comes
	 * back upper-cased.
	 */
	private static final String SSID = "HomeNet";
	/** A Star-Net address, which the SDK's vendor table knows. */
	private static final String BSSID = "c4:09:38:12:34:56";

	private Application app;
	private BackEnd backEnd;

	/**
	 * SystemClock.sleep also passes real time (a twentieth), so the check's background loops give
	 * the main thread, driven by the test, room between their steps, as on a device.
	 */
	@Implements(SystemClock.class)
	public static class PacedSystemClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				// Real time passes at a twentieth, and at least 1 ms: a 1000 ms sleep waits 50 ms
				// before the shadow clock moves on the full 1000.
				Thread.sleep(Math.max(1, millis / 20));
			} catch (InterruptedException e) {
				// Restores the interrupt flag so that a thread being stopped still sees it.
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new BackEnd per test keeps recorded posts and custom routes from leaking between
		// tests; tearDown stops it.
		backEnd = BackEnd.start();
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	@Test
	public void initOnWifiKeepsTheDirectorysServerList() throws Exception {
		File servers = new File(Environment.getExternalStorageDirectory(), "wifimohoo/speedtest_data/server_new.xml");
		// The list must not exist yet, so the final assertion shows that init wrote it.
		assertFalse(servers.exists());
		connectWifi();
		// the application's start, now on Wi-Fi
		app.onCreate();
		// UPDATE_SERVERS_DATE_ING is read with a default of true, so a missing key still counts as
		// updating; both conditions must hold before the file is read.
		waitFor(() -> servers.exists() && !app.getSharedPreferences("DEFAULTSAVEDATE", 0).getBoolean("UPDATE_SERVERS_DATE_ING", true));
		assertTrue(read(servers).contains(backEnd.url() + "/speedtest/upload.php"));
	}

	@Test
	public void checkFrontPostsTheDeviceAndOpensTheCheckWhenPermitted() throws Exception {
		connectWifi();
		grantPermissions();
		WiFiMohooSDK.mohooCheckFront();

		Intent welcome = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomePermissionActivity.class.getName(), welcome.getComponent().getClassName());
		// This flag is required when an activity is started from a context that is not an
		// activity, as the SDK does here.
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		List<JSONObject> devices = records(WifiCheckRoutes.DEVICES);
		// The device record is posted from a background thread, so the list is polled instead of
		// read at once.
		waitFor(() -> !devices.isEmpty());
		assertEquals(app.getPackageName(), devices.get(0).getString("sdkPn"));
		assertEquals(android.os.Build.MODEL, devices.get(0).getString("mobileType"));

		// With permissions already granted, the welcome screen must forward to WifiCheckActivity
		// and close itself.
		Activity screen = Robolectric.buildActivity(WelcomePermissionActivity.class, welcome).setup().get();
		assertEquals(WifiCheckActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void welcomeAsksAndFinishesWhenRefused() {
		WelcomePermissionActivity screen = Robolectric.buildActivity(WelcomePermissionActivity.class).setup().get();
		String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));

		// 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, so location is granted while
		// storage is refused.
		screen.onRequestPermissionsResult(7, asked, new int[] {0, -1});
		assertTrue(screen.isFinishing());
		// Drains every started intent; none may name a component, so no SDK screen was opened.
		for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
			assertNull(started.getComponent());
		}
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void checkFinishesWhenNotOnWifi() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		ActivityController<WifiCheckActivity> controller = Robolectric.buildActivity(WifiCheckActivity.class).setup();
		WifiCheckActivity screen = controller.get();
		// One second of main-looper time lets the check the activity posted run and react to the
		// missing connection.
		idleFor(1000);
		assertTrue(screen.isFinishing());
		assertEquals("未连接WiFi", ShadowToast.getTextOfLatestToast());
		// Tearing the activity down ends its work before the next test.
		controller.pause().stop().destroy();
	}

	@Test
	public void checkRunsItsPhasesThenShowsSavesAndPostsTheResult() throws Exception {
		connectWifi();
		grantPermissions();
		app.onCreate();
		// The check needs the server list from init, so it is started only after the update flag
		// clears.
		waitFor(() -> !app.getSharedPreferences("DEFAULTSAVEDATE", 0).getBoolean("UPDATE_SERVERS_DATE_ING", true));

		WifiCheckActivity screen = Robolectric.buildActivity(WifiCheckActivity.class).setup().get();
		// the best server is found while the bubble waits on the main thread
		waitFor(() -> !"-1".equals(SpeedTestPrefs.getServerUrl(app)));
		// The chosen server is BackEnd's, the only one in the list written at init.
		assertEquals(backEnd.url() + "/speedtest/upload.php", SpeedTestPrefs.getServerUrl(app));
		View results = screen.findViewById(R.id.linearLayout_results);
		List<JSONObject> posted = records(WifiCheckRoutes.RESULTS);
		WebView web = screen.findViewById(R.id.webView);
		// Each turn moves the main clock on by 10 ms so that timed phases advance; the loop ends
		// once the results panel is visible and the summary has been posted.
		waitFor(() -> {
			// the page under test loads as soon as it is asked for
			if ("http://www.baidu.com".equals(shadowOf(web).getLastLoadedUrl()) && web.getProgress() < 100) {
				shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			}
			return results.getVisibility() == View.VISIBLE && !posted.isEmpty();
		}, 10);

		assertEquals(SSID, text(screen, R.id.textView_ssid));
		assertTrue(text(screen, R.id.textView_ap_type).startsWith("FUJIAN STAR-NET"));
		// the signal line shows the signal phase's label
		assertTrue(Arrays.asList(WifiCheckActivity.SIGNAL_HIGH_LABELS[0], WifiCheckActivity.SIGNAL_MID_LABELS[0],
				WifiCheckActivity.SIGNAL_LOW_LABELS[0]).contains(text(screen, R.id.textView_signal_test_result)));
		// The speed text ends in Mbps, which is stripped before parsing.
		assertTrue(Double.parseDouble(text(screen, R.id.textView_speed_test_result).replace("Mbps", "")) > 0);

		JSONObject summary = posted.get(0);
		assertEquals(SSID, summary.getString("ssid"));
		// The BSSID set in connectWifi comes back in upper case.
		assertEquals("C4:09:38:12:34:56", summary.getString("bssid"));
		// testTime must be a yyyy-MM-dd HH:mm:ss timestamp.
		assertTrue(summary.getString("testTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		JSONArray rssi = summary.getJSONObject("rssiResult").getJSONArray("resultList");
		// Five signal samples, each the -50 dBm RSSI set in connectWifi.
		assertEquals(5, rssi.size());
		assertEquals(-50, rssi.getJSONObject(0).getIntValue("rssi"));
		JSONArray pings = summary.getJSONObject("pingResult").getJSONArray("resultList");
		// All five pings must be received.
		assertEquals(5, pings.getJSONObject(0).getIntValue("receiveNum"));
		// the scans saw one other access point on the same channel and one on the next
		JSONObject channel = summary.getJSONObject("channelResult").getJSONArray("resultList").getJSONObject(0);
		// Neighbour shares 2437 MHz with HomeNet, which is not counted itself; NextDoor at 2442
		// MHz is on the adjacent channel and supplies the -70 dBm.
		assertEquals(1, channel.getIntValue("sameFreq"));
		assertEquals(1, channel.getIntValue("neibFreq"));
		assertEquals(-70, channel.getIntValue("neibFreqRssi"));
		assertTrue(summary.getJSONObject("webResult").getJSONArray("resultList").getJSONObject(0).getLongValue("delay") >= 0);
		assertNotNull(summary.getJSONObject("assocResult"));

		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("WifiCheck.db").getPath(), null, 0);
				Cursor row = db.rawQuery("SELECT ssid, ip, check_time, overall, totalRate, mobileType, signal_result, locAddress, jsonSummary FROM WifiCheckInfo", null)) {
			assertTrue(row.moveToFirst());
			assertEquals(SSID, row.getString(0));
			assertEquals("127.0.0.2", row.getString(1));
			for (int i = 2; i < 9; i++) {
				assertNotNull(row.getColumnName(i), row.getString(i));
			}
			// locAddress must read as the IP without its last number.
			assertEquals("127.0.0.", row.getString(7));
		}

		// the detail screen gets the rating list
		screen.findViewById(R.id.button_detail).performClick();
		// The detail screen is built from the intent the button started, which carries the
		// evaluation JSON.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		WifiCheckResultDetailActivity details = Robolectric.buildActivity(WifiCheckResultDetailActivity.class, detail).setup().get();
		assertEquals(SSID, text(details, R.id.textView_ssid));
		assertEquals(summary.getString("testTime"), text(details, R.id.textView_date));
		JSONObject evaluation = JSONObject.parseObject(detail.getStringExtra("json"));
		// The signal average repeats the -50 dBm RSSI of every sample.
		assertTrue(evaluation.toJSONString().contains("平均信号强度：-50 dBm"));

		// the devices found on the network, from the layout's "look" link
		screen.findViewById(R.id.textView_look_buddy).performClick();
		ListView devices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The dialog must list as many devices as the result line counts.
		assertEquals(Integer.parseInt(text(screen, R.id.textView_buddy_test_result)), devices.getAdapter().getCount());

		// Storage is marked mounted before sharing; the chooser must wrap a share intent whose
		// streamed file is not empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void serverSearchEndsWhenTheOnlyServerGivesNoDownload() throws Exception {
		// The only server's download file now answers 404, so no server can be measured.
		backEnd.on("/speedtest/random4000x4000.jpg", request -> BackEnd.Response.text(404, "text/plain", "gone"));
		connectWifi();
		grantPermissions();
		app.onCreate();
		waitFor(() -> !app.getSharedPreferences("DEFAULTSAVEDATE", 0).getBoolean("UPDATE_SERVERS_DATE_ING", true));

		ActivityController<WifiCheckActivity> controller = Robolectric.buildActivity(WifiCheckActivity.class).setup();
		waitFor(() -> {
			// The search reports its failure only in the log, under the tag Mohoo.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mohoo")) {
				if ("server not found".equals(item.msg)) {
					return true;
				}
			}
			return false;
		});
		// -1 is the unset value, the same one the full check waits to see change.
		assertEquals("-1", SpeedTestPrefs.getServerUrl(app));
		controller.pause().stop().destroy();
	}

	@Test
	public void detailStatusFollowsTheCountOfGoodAndBadItems() {
		// One good and one bad card give the orz status, two good and one bad give some-failed,
		// and good cards alone give all-good.
		assertEquals(R.string.wifi_check_orz, detailStatus("{\"good\":[" + CARD + "],\"bad\":[" + CARD + "]}"));
		assertEquals(R.string.wifi_check_some_failed, detailStatus("{\"good\":[" + CARD + "," + CARD + "],\"bad\":[" + CARD + "]}"));
		assertEquals(R.string.wifi_check_all_good, detailStatus("{\"good\":[" + CARD + "]}"));
	}

	@Test
	public void detailSharesItsHeader() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(app, WifiCheckResultDetailActivity.class).putExtra("json", "{\"ssid\":\"s\",\"good\":[" + CARD + "]}").putExtra("date", "d");
		Activity screen = Robolectric.buildActivity(WifiCheckResultDetailActivity.class, intent).setup().get();
		// action_save shares the detail header as an image through a chooser.
		shadowOf(screen).clickMenuItem(R.id.action_save);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	/**
	 * A minimal evaluation card with the title, eva and content fields that the detail JSON lists
	 * hold.
	 */
	private static final String CARD = "{\"title\":\"t\",\"eva\":\"优\",\"content\":\"c\"}";

	/**
	 * Maps the shown status text back to one of the three string ids, or to 0 when none matches,
	 * so that assertions can compare ids.
	 */
	private int detailStatus(String json) {
		Intent intent = new Intent(app, WifiCheckResultDetailActivity.class).putExtra("json", json).putExtra("date", "d");
		Activity screen = Robolectric.buildActivity(WifiCheckResultDetailActivity.class, intent).setup().get();
		String status = text(screen, R.id.textView_general_status);
		for (int id : new int[] {R.string.wifi_check_orz, R.string.wifi_check_some_failed, R.string.wifi_check_all_good}) {
			if (app.getString(id).equals(status)) {
				return id;
			}
		}
		return 0;
	}

	@Test
	public void compressedPostsAreCompleteZips() throws Exception {
		// compress returns Base64 text, and the MIME decoder also accepts line breaks in it.
		byte[] zipped = java.util.Base64.getMimeDecoder().decode(DataCompressor.compress("{\"a\":1}"));
		File file = File.createTempFile("post", ".zip");
		java.nio.file.Files.write(file.toPath(), zipped);
		// ZipFile reads the central directory at the end of the file, so it opens only a complete
		// archive, which must hold an entry named 0.
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
			assertNotNull(zip.getEntry("0"));
		}
	}

	private void connectWifi() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// SupplicantState.COMPLETED marks the network as connected; the RSSI of -50 and the 2437
		// MHz frequency feed the signal and channel results asserted later.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setRssi(-50);
		shadowOf(info).setFrequency(2437);
		shadowOf(info).setNetworkId(1);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0200007f;
		dhcp.gateway = 0x0100007f;
		dhcp.dns1 = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(dhcp);
		// Three scan results: the connected AP, one more on its channel and one on the next
		// channel, which the channel result counts.
		List<ScanResult> scan = new ArrayList<>();
		scan.add(scanResult(BSSID, SSID, 2437, -50));
		scan.add(scanResult("00:11:22:33:44:55", "Neighbour", 2437, -75));
		scan.add(scanResult("00:11:22:33:44:66", "NextDoor", 2442, -70));
		shadowOf(wifi).setScanResults(scan);
	}

	private static ScanResult scanResult(String bssid, String ssid, int frequency, int level) {
		ScanResult result = new ScanResult();
		result.BSSID = bssid;
		result.SSID = ssid;
		result.frequency = frequency;
		result.level = level;
		// Every scanned network is reported as WPA2-PSK.
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return result;
	}

	private void grantPermissions() {
		// Fine location is granted as well, beyond the two permissions the welcome screen asks
		// for.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> records(String name) {
		// BackEnd fills these lists from its own thread, so callers poll them through waitFor.
		return (List<JSONObject>) backEnd.state.get(name);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static void idleFor(long millis) {
		// Runs the main-looper tasks due within the given time and moves the paused clock on by
		// that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Step 0 runs only what is already due, without moving the clock.
		waitFor(condition, 0);
	}

	/**
	 * Runs the main thread (as a device would) until the condition holds, for up to 90 s, moving
	 * its clock on by the given step each turn.
	 */
	private static void waitFor(Callable<Boolean> condition, long step) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (!condition.call()) {
			// Fails the test once 90 s of real time have passed; the 5 ms sleep gives background
			// threads time between checks.
			assertTrue("timed out", System.currentTimeMillis() < end);
			idleFor(step);
			Thread.sleep(5);
		}
	}
}
