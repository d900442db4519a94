/*
 * Drives the home gateway and Wi-Fi screens under Robolectric and checks what they show against
 * the state in screens.line(), which the tests read and also change between steps. Each test opens
 * an activity with Screens.open, then polls with Screens.await until the asynchronous load has
 * filled the views, and only then asserts. Dialogs are reached through latestDialog, which is
 * simply the most recent dialog Robolectric recorded, so a click that should open a new dialog
 * must be awaited before it is read. onWifi prepares the connectivity and Wi-Fi shadows and must
 * run before any screen that reads the phone's own connection is opened.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices.MacIpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home gateway screens against the back-end stand-in: gateway state, Wi-Fi name, switch and
 * password, the devices on the Wi-Fi and the Wi-Fi check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class GatewayScreensTest extends ScreenTest {

	/**
	 * A dialog of any other class would throw ClassCastException here, so the await conditions
	 * check instanceof AlertDialog before calling this.
	 */
	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void homeRouterShowsTheGatewayAndRestartsIt() throws Exception {
		final HomeRouterActivity router = Screens.open(HomeRouterActivity.class);
		// Both views must be visible, so the gateway status reply has been applied to the buttons
		// and the port LEDs before the port assertions below run.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return router.findViewById(R.id.reboot_gatew).getVisibility() == View.VISIBLE
						&& router.findViewById(R.id.voip_port2_led1).getVisibility() == View.VISIBLE;
			}
		});
		// The account number arrives masked in the middle and is shown exactly as received after
		// its label.
		assertEquals("宽带账号：02****003", ((TextView) router.findViewById(R.id.brandaccout_info)).getText().toString());
		// the first LAN and phone ports are in use, the others not; the gateway is online
		assertEquals(View.VISIBLE, router.findViewById(R.id.lan_led1).getVisibility());
		// Unused ports are made INVISIBLE rather than GONE, so the test expects exactly that state
		// and the layout keeps their space.
		assertEquals(View.INVISIBLE, router.findViewById(R.id.lan_led2).getVisibility());
		assertEquals(View.INVISIBLE, router.findViewById(R.id.voip_port2_led2).getVisibility());
		assertEquals(View.VISIBLE, router.findViewById(R.id.status_icon).getVisibility());

		// The restart counter on the line rises only when the request reaches it, and the result
		// dialog appears only after the reply, so the wait covers both.
		router.findViewById(R.id.reboot_gatew).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.line().restarts == 1 && ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& latestDialog().findViewById(R.id.net_detect_result) != null;
			}
		});
		// The expected text comes from the string resource, so a wording change in the resources
		// does not break this check.
		assertEquals(router.getString(R.string.restart_result_1),
				((TextView) latestDialog().findViewById(R.id.net_detect_result)).getText().toString());

		// The title's back button only finishes the screen; no dialog is asked first.
		router.findViewById(R.id.title_back).performClick();
		assertTrue(router.isFinishing());
	}

	@Test
	public void diagnosisOfAnOfflineGatewaySaysSo() throws Exception {
		final HomeRouterActivity router = Screens.open(HomeRouterActivity.class);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return router.findViewById(R.id.diagnose).getVisibility() == View.VISIBLE;
			}
		});
		// The line goes offline only after the screen has loaded, so the first status load still
		// sees an online gateway and only the diagnosis reply reports it offline.
		screens.line().online = false;
		router.findViewById(R.id.diagnose).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& latestDialog().findViewById(R.id.net_detect_onlinestat) != null;
			}
		});
		// The online field of the diagnosis dialog reads "否" (no), and the verdict is the resource
		// text for an offline gateway.
		assertEquals("否", ((TextView) latestDialog().findViewById(R.id.net_detect_onlinestat)).getText().toString());
		assertEquals(router.getString(R.string.checkresult_4),
				((TextView) latestDialog().findViewById(R.id.net_detect_result)).getText().toString());
	}

	@Test
	public void wifiInfoRenamesTheWifi() throws Exception {
		final WifiInfoActivity info = Screens.open(WifiInfoActivity.class);
		final TextView ssid = (TextView) info.findViewById(R.id.wifi_ssdname_content);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The SSID is filled in asynchronously, so its full value is the sign that loading
				// has finished.
				return ssid.getText().toString().equals("ChinaNet-0003");
			}
		});
		// The connected-device count is shown as plain text, here one device.
		assertEquals("1", ((TextView) info.findViewById(R.id.wifi_devnum_content)).getText().toString());

		ssid.performClick();
		AlertDialog rename = latestDialog();
		TextView name = (TextView) rename.findViewById(R.id.wifi_rename_dialog_content_edity);
		// The rename field holds only the part after the hyphen: "ChinaNet-0003" shows "0003", and
		// entering "home" must come back as "ChinaNet-home", so the screen puts the fixed prefix
		// back on.
		assertEquals("0003", name.getText().toString());
		name.setText("home");
		rename.findViewById(R.id.wifi_rename_dialog_confirm).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ssid.getText().toString().equals("ChinaNet-home");
			}
		});
		// The line's own SSID changed too, which shows the rename was sent and not only displayed.
		assertEquals("ChinaNet-home", screens.line().ssid);
		// Confirming closes the rename dialog once the new name is in place.
		assertFalse(rename.isShowing());
	}

	@Test
	public void wifiSwitcherTurnsTheWifiOffAndTheHistoryShowsIt() throws Exception {
		final WifiSwitcherActivity switcher = Screens.open(WifiSwitcherActivity.class);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return switcher.findViewById(R.id.off_button).getVisibility() == View.VISIBLE;
			}
		});
		switcher.findViewById(R.id.off_button).performClick();
		// Turning the Wi-Fi off asks for confirmation first; only the dialog's confirm button
		// sends the request.
		latestDialog().findViewById(R.id.confirm_btn).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The on button appears once the switch reply has arrived, and a wifiStatus of 0
				// on the line is the off state.
				return switcher.findViewById(R.id.on_button).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, screens.line().wifiStatus);

		// The history is opened after the switch, so its log must already contain the switch made
		// above.
		final WifiSwitchHistoryActivity history = Screens.open(WifiSwitchHistoryActivity.class);
		final ListView logs = (ListView) history.findViewById(R.id.switch_log_content_list);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter stays null until the log has loaded, so the check guards against
				// null before counting its rows.
				return logs.getAdapter() != null && logs.getAdapter().getCount() == 2;
			}
		});
		// a date row, then the entry
		View entry = logs.getAdapter().getView(1, null, logs);
		// The entry reads "关闭WiFi" (turn Wi-Fi off), matching the switch made earlier in this
		// test.
		assertEquals("关闭WiFi", ((TextView) entry.findViewById(R.id.lbl_history_sites)).getText().toString());
	}

	@Test
	public void devicesOnTheWifiAreNamedByTheirVendor() throws Exception {
		// The device list is filled first and the vendor name afterwards, so the wait holds until
		// the single row carries the vendor name looked up for its MAC.
		final WifiDevmacs devmacs = Screens.open(WifiDevmacs.class);
		final ListView list = (ListView) devmacs.findViewById(R.id.wifi_devmacs_devicelist);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1
						&& "HUAWEI TECHNOLOGIES CO.,LTD".equals(((MacIpModel) list.getAdapter().getItem(0)).getCompany());
			}
		});
		// The row's name label shows the vendor name in place of a device name.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("HUAWEI TECHNOLOGIES CO.,LTD", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
	}

	@Test
	public void wifiPasswordIsCheckedThenChanged() throws Exception {
		// The password checks run on the click itself, so each message is asserted at once without
		// waiting.
		UpdateWifiPasswordActivity update = Screens.open(UpdateWifiPasswordActivity.class);
		EditText password = (EditText) update.findViewById(R.id.id_wifiNewPassword);
		EditText again = (EditText) update.findViewById(R.id.id_configNewPassword);
		TextView message = (TextView) update.findViewById(R.id.id_updateMessage);
		password.setText("abcd1234");
		again.setText("abcd1235");
		update.findViewById(R.id.id_confirmModify).performClick();
		// Two 8-character passwords that differ are rejected as a mismatch; then the matching pair
		// "abc" is rejected for being shorter than 8 characters.
		assertEquals("两次密码不一致！", message.getText().toString());
		password.setText("abc");
		again.setText("abc");
		update.findViewById(R.id.id_confirmModify).performClick();
		assertEquals("请输入至少8位的密码！", message.getText().toString());

		password.setText("abcd1234");
		again.setText("abcd1234");
		update.findViewById(R.id.id_confirmModify).performClick();
		// A valid pair only opens a confirmation dialog; the request is sent when it is confirmed.
		latestDialog().findViewById(R.id.confirm_btn).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "abcd1234".equals(screens.line().wifiPassword);
			}
		});
		// A second wait is needed because the result dialog replaces the confirmation dialog only
		// after the reply, and until then the latest dialog has no section view.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.section) != null;
			}
		});
		assertEquals(update.getString(R.string.update_wifipassword_result),
				((TextView) latestDialog().findViewById(R.id.section)).getText().toString());
		// Confirming the result dialog also finishes the password screen.
		latestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(update.isFinishing());
	}

	/**
	 * Makes the phone appear connected to Wi-Fi: connected Wi-Fi as the active network, a
	 * connection with the given SSID, MAC and an RSSI of -50, and an empty scan result list.
	 */
	static void onWifi(String mac) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, network type, subtype 0, available true and state, all
		// set to connected Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setSSID("ChinaNet-0003");
		shadowOf(info).setMacAddress(mac);
		shadowOf(info).setRssi(-50);
		// The edited info is set back as the manager's connection info, so later getConnectionInfo
		// calls return the SSID, MAC and RSSI set above.
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
	}

	@Test
	public void wifiCheckListsThisPhoneAndOpensTheVerdict() throws Exception {
		onWifi("30:fb:b8:aa:bb:cc");
		final WifiDetectorActivity detector = Screens.open(WifiDetectorActivity.class);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The list must be visible and the first device must have a name, which is set
				// only once the vendor lookup has answered.
				return detector.findViewById(R.id.listLayout).getVisibility() == View.VISIBLE
						&& detector.devices.get(0).getDeviceName() != null;
			}
		});
		// this phone first, named as this phone once the vendor lookup answered
		assertTrue(detector.devices.get(0).isSelf());
		assertTrue(detector.devices.get(0).getDeviceName(), detector.devices.get(0).getDeviceName().endsWith("(本机)"));
		// The SSID label puts "当前连接WiFi：" (current Wi-Fi) before the SSID set by onWifi.
		assertEquals("当前连接WiFi：ChinaNet-0003", ((TextView) detector.findViewById(R.id.ssid)).getText().toString());
		assertTrue(detector.wifiConnected);

		// Tapping the status view is expected to open the normal-device verdict for this network.
		detector.statusView.performClick();
		assertEquals(WifiNormalDeviceActivity.class.getName(),
				shadowOf(detector).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wifiParamsShowTheConnection() {
		onWifi("30:fb:b8:aa:bb:cc");
		// The parameters are read while the screen opens, so no wait is needed before the
		// assertions.
		WifiParamsActivity params = Screens.open(WifiParamsActivity.class);
		assertEquals("ChinaNet-0003", ((TextView) params.findViewById(R.id.wifi_params_ssid)).getText().toString());
		// The MAC shown is the one passed to onWifi, unchanged.
		assertEquals("30:fb:b8:aa:bb:cc", ((TextView) params.findViewById(R.id.wifi_params_macaddress)).getText().toString());
		params.findViewById(R.id.inbox_msg_title_back_button).performClick();
		assertTrue(params.isFinishing());
	}

	@Test
	public void wifiVerdictScreensOfferWhatFits() {
		WifiNormalDeviceActivity normal = Screens.open(WifiNormalDeviceActivity.class);
		// The normal verdict hides its action button, while the unusual verdict's action leads to
		// changing the Wi-Fi password.
		assertEquals(View.GONE, normal.findViewById(R.id.wifi_status_action).getVisibility());
		WifiUnusualDeviceActivity unusual = Screens.open(WifiUnusualDeviceActivity.class);
		unusual.findViewById(R.id.wifi_status_action).performClick();
		assertEquals(UpdateWifiPasswordActivity.class.getName(),
				shadowOf(unusual).getNextStartedActivity().getComponent().getClassName());
	}
}
