/*
 * The traffic tests sign in against a back end, add one data package with total 1024 and used 256
 * for the phone, and fix the shadowed mobile counters at 1000 received and 500 sent. Receivers are
 * driven by calling onReceive directly. The service start each one asks for is read from the
 * shadow application and built with Robolectric.buildService. Idling the main looper by 60 seconds
 * runs one sampling minute. Results are read from TrafficDataStore, from the notification
 * manager's shadow and from TrafficMain's tabs.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.roam.RoamCountryListTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import standin.BackEnd;
import standin.RoamRoutes;

import static com.zalvilio.mobilemanager.roam.RoamCountryListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Traffic: the monitor service, started by its keep-alive broadcast, samples the mobile traffic into
 * its store each minute and reminds once the month reaches the set volume; TrafficMain shows the
 * month against the plan from the back end, and the plan's packages; installs and removals reach
 * the store through the package receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
	BackEnd backEnd;
	Application app;

	@Before
	public void signIn() throws Exception {
		// startSignedIn both starts the back end and signs the app in, so the plan screens can ask
		// for the phone's packages.
		backEnd = RoamCountryListTest.startSignedIn();
		app = RuntimeEnvironment.getApplication();
		RoamRoutes.of(backEnd).packagesOf(SignInTest.PHONE).add(new RoamRoutes.DataPackage("国内流量", "乐享套餐", 1024, 256));
		// These are baseline counters. Later steps add to them, and the stored traffic is the rise
		// from this baseline.
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(500);
	}

	@After
	public void stopBackEnd() {
		// Both app lists are static, so without this reset they would carry over into the next
		// test.
		TrafficMonitorService.setAppList(null);
		AppFirewall.applications = null;
		backEnd.stop();
	}

	/** The service start the receiver asks for when it gets the broadcast. */
	Intent serviceStartedBy(BroadcastReceiver receiver, Intent broadcast) {
		// The receiver must ask for a service start; the shadow records it, and reading it here
		// takes it off the queue.
		receiver.onReceive(app, broadcast);
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull(start);
		return start;
	}

	/** The current tab's screen, started from its tab as the tab host would, inside TrafficMain. */
	static <T extends Activity> T tab(TrafficMain main, Class<T> screen) {
		// The tab's content intent comes from the shadow of the current tab spec and is checked
		// against the expected class before the screen is built.
		Intent content = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(screen.getName(), content.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, content);
		// The parent is set before setup, because lifecycle callbacks run during setup may already
		// call getParent.
		shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	static long todayTotal(Context context) {
		TrafficDataStore store = new TrafficDataStore(context);
		store.open();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so the + 1 turns it into 1 to 12.
		long total = store.getDayTraffic(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), 1);
		store.close();
		return total;
	}

	@Test
	public void trafficIsSampledIntoItsStoreAndShownAgainstThePlan() throws Exception {
		// The keep-alive action is aimed at the app's own package, as the receiver would get it.
		Intent keepAlive = new Intent("com.zalvilio.mobilemanager.traffic.TrafficMonitorKeepReceiverAction").setPackage(app.getPackageName());
		Intent start = serviceStartedBy(new TrafficMonitorKeepReceiver(), keepAlive);
		// The first sample only records the baseline, so today's total is still 0 once the looper
		// has run the pending work.
		Robolectric.buildService(TrafficMonitorService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, todayTotal(app));

		// Worked numbers: 300000 more received plus 200000 more sent gives the 500000 bytes that
		// one 60-second idle stores.
		ShadowTrafficStats.setMobileRxBytes(1000 + 300000);
		ShadowTrafficStats.setMobileTxBytes(500 + 200000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(500000, todayTotal(app));

		TrafficMain main = Robolectric.buildActivity(TrafficMain.class).setup().get();
		final Traffic_Monitor monitor = tab(main, Traffic_Monitor.class);
		waitFor(() -> monitor.flowBalance != null);
		// 500000 bytes show as 500.0K, so this figure counts 1000 bytes to the K, not 1024.
		assertEquals("500.0K", ((TextView) monitor.findViewById(R.id.day_traffic_txt)).getText().toString());
		assertEquals("256.0M", ((TextView) monitor.findViewById(R.id.used_traffic_txt)).getText().toString());
		assertEquals("1024.0M", ((TextView) monitor.findViewById(R.id.monthly_traffic_txt)).getText().toString());
		// 256 of 1024 used gives 256 / 1024 = 25%.
		assertEquals("25%", ((TextView) monitor.findViewById(R.id.traffic_gauge_percent_view)).getText().toString());
		assertEquals("流量充足", ((TextView) monitor.findViewById(R.id.status_txt)).getText().toString());

		main.findViewById(R.id.traffic_package_area).performClick();
		// The package area moves TrafficMain to tab index 2, which is kept in a static field.
		assertEquals(2, TrafficMain.currentTab);
		final TrafficPackageActivity plan = tab(main, TrafficPackageActivity.class);
		waitFor(() -> plan.packageList.getAdapter() != null);
		ListView list = plan.packageList;
		TextView used = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_condition);
		assertEquals("使用情况：256.0M/1024.0M", used.getText().toString());
	}

	@Test
	public void theReminderComesOnceWhenTheMonthReachesTheSetVolume() throws Exception {
		// The service first starts plainly, and then a second start command with startId 2 carries
		// the reminder volume under the status key.
		Intent start = new Intent(app, TrafficMonitorService.class);
		ServiceController<TrafficMonitorService> service =
				Robolectric.buildService(TrafficMonitorService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// the volume the warning dialog hands the service, in bytes
		service.withIntent(new Intent(app, TrafficMonitorService.class).putExtra("traffic_monitor_status_key", 400000L))
				.startCommand(0, 2);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// First minute: 300000 over the baseline is below the 400000 set, so there is no
		// notification with id 2.
		ShadowTrafficStats.setMobileRxBytes(1000 + 300000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertNull(shadowOf(notifications).getNotification(2));

		// Next minute: 450000 over the baseline passes 400000, so notification 2 is posted.
		ShadowTrafficStats.setMobileRxBytes(1000 + 450000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Notification reminder = shadowOf(notifications).getNotification(2);
		assertNotNull(reminder);
		// The ticker shows the set volume as 400.0K, again counting 1000 bytes to the K.
		assertTrue(reminder.tickerText.toString().contains("包月流量使用已达设置提醒量400.0K/"));
		assertNotNull(reminder.contentView);

		// cancelAll clears the first reminder, so a null after the rise to 600000 shows that the
		// service did not post it again.
		notifications.cancelAll();
		ShadowTrafficStats.setMobileRxBytes(1000 + 600000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertNull(shadowOf(notifications).getNotification(2));
	}

	@Test
	public void theAppListShowsTheAppsOnceTheyAreRead() throws Exception {
		// The list is cleared before the screen is built, so the screen must read the apps itself.
		TrafficMonitorService.setAppList(null);
		final Traffic_AppSimple apps = Robolectric.buildActivity(Traffic_AppSimple.class).setup().get();
		waitFor(() -> apps.listView.getAdapter() != null);
		ListView list = apps.listView;
		// The first row is expected to be this app, with no upload recorded.
		assertEquals(app.getString(R.string.app_name),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_traffic_label)).getText().toString());
		assertEquals("上传 0B", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_traffic_name)).getText().toString());
	}

	@Test
	public void anAppsSwitchChangesTheSettingItShows() throws Exception {
		// The firewall is enabled before the list is built, and the rows then carry per-network
		// switches.
		AppFirewall.setEnabled(app, true);
		final Traffic_AppList apps = Robolectric.buildActivity(Traffic_AppList.class).setup().get();
		waitFor(() -> apps.listView.getAdapter() != null);
		ListView list = apps.listView;
		// the row's 2G/3G switch
		View mobile = list.getAdapter().getView(0, null, list).findViewById(R.id.wifi_switch);
		// The switch's tag holds the row's AppInfo. The click turns mobile access off and stores
		// false under the uid's .3g key, while the .wifi key still reads true.
		mobile.performClick();
		AppFirewall.AppInfo info = (AppFirewall.AppInfo) mobile.getTag();
		assertFalse(info.mobileEnabled);
		assertFalse(PrefsUtil.getBoolean(app, "app:" + info.uid + ".3g", true));
		assertTrue(PrefsUtil.getBoolean(app, "app:" + info.uid + ".wifi", true));
	}

	@Test
	public void anInstalledAppGetsARowAndLosesItWhenRemoved() throws Exception {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.uid = 10123;
		// The package gets the fixed uid 10123, so store rows can be queried by that uid.
		shadowOf(app.getPackageManager()).installPackage(notes);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + notes.packageName));
		Intent start = serviceStartedBy(new TrafficMonitorKeepPackageReceiver(), added);
		// The package receiver hands the package name to the service under PACKAGE_NAME.
		assertEquals(notes.packageName, start.getStringExtra("PACKAGE_NAME"));
		Robolectric.buildService(TrafficMonitorService.class, start).create().startCommand(0, 1);
		TrafficDataStore store = new TrafficDataStore(app);
		store.open();
		// moveToNext returning true means at least one row exists for uid 10123 after the
		// added-package start.
		assertTrue(store.queryTraffic(10123, 0, new Date()).moveToNext());
		store.close();

		// an update removes and installs the same package again: its rows stay
		new TrafficMonitorKeepPackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:" + notes.packageName)).putExtra(Intent.EXTRA_REPLACING, true));
		// With EXTRA_REPLACING set, the receiver asks for no service start at all, so the rows are
		// kept.
		assertNull(shadowOf(app).getNextStartedService());
		// the removal is broadcast once the package is gone, with its uid
		shadowOf(app.getPackageManager()).removePackage(notes.packageName);
		// The package is no longer in the package manager, so the removal must carry the uid for
		// its rows to be found.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + notes.packageName))
				.putExtra(Intent.EXTRA_UID, 10123);
		Robolectric.buildService(TrafficMonitorService.class, serviceStartedBy(new TrafficMonitorKeepPackageReceiver(), removed)).create().startCommand(0, 1);
		store.open();
		// No row remains for the uid.
		assertFalse(store.queryTraffic(10123, 0, new Date()).moveToNext());
		store.close();
	}
}
