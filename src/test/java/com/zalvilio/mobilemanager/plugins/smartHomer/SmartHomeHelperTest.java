/*
 * Drives each SmartHomeHelper action through SDK.exec against a SmartHomeGateway served by
 * BackEnd, with gateway GW holding two devices, one scene and two Wi-Fi networks in range. drain
 * runs the main looper one task at a time and parses every new callback string the web view
 * evaluates into answers. answer then waits for the entry with a given callback id. Several
 * callbacks can arrive between checks and some keep their callback open, so answers are queued by
 * id rather than read as the latest only. A test connects before any action that needs a session.
 */
package com.zalvilio.mobilemanager.plugins.smartHomer;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.util.MD5Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvilio.mobilemanager.MainActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackEnd;
import standin.SmartHomeGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each action of the smart-home plug-in through the runtime's bridge entry, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeHelperTest {
	static final String GW = "000CD835505D";
	/**
	 * DOTALL lets the message span lines, and the id group is lazy. Unlike Page's pattern, this
	 * one is not anchored and does not require the plus.bridge prefix.
	 */
	static final Pattern CALLBACK = Pattern.compile("callbackFromNative\\((\".*?\"),\\{status:(\\d+),message:(.*),keepCallback:(true|false)\\}\\);",
			Pattern.DOTALL);

	BackEnd backEnd;
	SmartHomeGateway gateway;
	ActivityController<MainActivity> app;
	IWebview webview;
	/**
	 * Counter behind the callback ids: each exec takes the next one, cb1, cb2 and so on.
	 */
	int ids;
	/**
	 * The last evaluated string already parsed. It is compared by identity, so a callback that
	 * reads the same as the one before still counts as new.
	 */
	String lastJs;
	/**
	 * Callbacks parsed but not yet claimed by answer, each stored as {id, status, message,
	 * keepCallback}.
	 */
	final List<String[]> answers = new ArrayList<String[]>();

	@Before
	public void start() throws Exception {
		backEnd = BackEnd.start();
		gateway = new SmartHomeGateway(backEnd).gateway(GW, "123456").addDevice("D1", "02", "door", "-61")
				.addDevice("D2", "03", "window", "-72").addScene("home", "1", "1").wifiInRange("living", -40).wifiInRange("study", -70);
		app = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		List<IWebview> all = SDK.obtainAllIWebview();
		// The newest IWebview in the list is taken as the one for this activity.
		webview = all.get(all.size() - 1);
		// The gateway is given this phone's device id before any connect is tried.
		gateway.pairPhone(SmartHomeHelper.getRegisterInfo(webview.getContext()).getDeviceId());
		// the runtime keeps one plug-in a feature for the process: each test starts with a new one, as a new app start would
		Field features = SDK.class.getDeclaredField("features");
		// The map is a private static field, so it is read by reflection with get(null).
		features.setAccessible(true);
		((Map<?, ?>) features.get(null)).remove("SmartHomeHelper");
	}

	@After
	public void stop() throws Exception {
		// Sessions are closed first, then the gateway and its server, and the activity last.
		NetSDK.disconnectAll();
		gateway.close();
		backEnd.stop();
		app.destroy();
	}

	@Test
	public void searchListsTheGatewayOnTheNetwork() throws Exception {
		String[] answer = answer(exec("search"));
		// Status 1 means success and 9 means failure throughout these checks.
		assertEquals("1", answer[1]);
		JSONObject found = JSON.parseArray(answer[2]).getJSONObject(0);
		assertEquals(GW, found.getString("gwID"));
		assertEquals("127.0.0.1", found.getString("gwSerIP"));
	}

	@Test
	public void lanWifiSetupListsNetworksAndJoinsOne() throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101A8C0;
		shadowOf((WifiManager) webview.getContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		String[] list = answer(exec("getWiFiListFromLan"));
		assertEquals("1", list[1]);
		assertEquals("living", JSON.parseObject(list[2]).getJSONArray("data").getJSONObject(0).getString("ssid"));

		assertEquals("1", answer(exec("configureWiFi", "{\"cmd\":\"setWifi\",\"msgid\":\"3\",\"ssid\":\"study\",\"pwd\":\"secret\"}"))[1]);
		// The join completes on the gateway after the answer, so the test polls up to 250 x 20 ms
		// = 5 s for the second network's connected flag.
		for (int i = 0; i < 250 && !gateway.wifi().getJSONObject(1).getBooleanValue("connected"); i++) {
			Thread.sleep(20);
		}
		assertTrue(gateway.wifi().getJSONObject(1).getBooleanValue("connected"));
	}

	@Test
	public void sessionWifiSetupListsNetworksAndSetsOne() throws Exception {
		connect();
		String[] list = answer(exec("getWiFiList", GW));
		assertEquals("study", JSON.parseArray(list[2]).getJSONObject(1).getString("ssid"));
		String[] set = answer(exec("configWiFi", GW, "[{\"ssid\":\"living\",\"pwd\":\"secret\"}]"));
		// configWiFi answers with message 0, and the first network is already connected when the
		// answer comes.
		assertEquals("0", set[2]);
		assertTrue(gateway.wifi().getJSONObject(0).getBooleanValue("connected"));
	}

	@Test
	public void connectReadsInfoChangesPasswordAndLogsOut() throws Exception {
		connect();
		assertEquals(1, gateway.loggedIn());
		assertEquals("V2.1.0", JSON.parseObject(answer(exec("getGatewayInfo", GW, ""))[2]).getString("gwVer"));
		assertEquals("1", answer(exec("modifyGWPW", GW, "123456", "654321"))[1]);
		// The gateway stores the password as its MD5, so the new plain text is hashed the same way
		// for the check.
		assertEquals(MD5Util.encrypt("654321"), gateway.passwordMd5());
		assertEquals("1", answer(exec("doLogout"))[1]);
		// The logout answer comes before the gateway drops the session, hence the wait.
		awaitLoggedIn(0);
	}

	@Test
	public void disConnectEndsTheSessionUnanswered() throws Exception {
		connect();
		// disConnect gives no callback. Once the session has ended, drain collects everything
		// pending, and none of it may carry this id.
		String id = exec("disConnect");
		awaitLoggedIn(0);
		assertFalse(NetSDK.isConnected(GW));
		drain();
		for (String[] answer : answers) {
			assertFalse(answer[0].equals(id));
		}
	}

	@Test
	public void disconnectMonitorHearsTheGatewayGo() throws Exception {
		String connectId = connect();
		String monitor = exec("addDisconnectMonitor");
		// Closing the gateway fails the still-open connect callback with 9, and fires the monitor
		// with success and keepCallback true.
		gateway.close();
		assertEquals("9", answer(connectId)[1]);
		String[] lost = answer(monitor);
		assertEquals("1", lost[1]);
		assertEquals("true", lost[3]);
	}

	@Test
	public void devicesAreListedOneOrAll() throws Exception {
		connect();
		String all = exec("getDevList", GW);
		// each device answers on its own, the callback kept open for more
		String[] first = answer(all);
		String[] second = answer(all);
		assertEquals(new HashSet<String>(Arrays.asList("door", "window")),
				new HashSet<String>(Arrays.asList(JSON.parseObject(first[2]).getString("name"), JSON.parseObject(second[2]).getString("name"))));
		// Only the second answer is checked for keepCallback true.
		assertEquals("true", second[3]);
		// Asking for D2 alone returns just that device, with its endpoint info.
		JSONObject one = JSON.parseObject(answer(exec("getDevList", GW, "D2"))[2]);
		assertEquals("D2", one.getString("devID"));
		assertEquals("14", one.getJSONObject("devEPInfo").getString("ep"));
	}

	@Test
	public void aDeviceJoinsWhileJoiningIsOpen() throws Exception {
		connect();
		// joinDevice is refused while joining is closed. After openAddDevStatus it succeeds, and
		// the listener registered beforehand reports the new device.
		assertFalse(gateway.joinDevice("D3", "03", "smoke"));
		String added = exec("devAddedListener", GW);
		assertEquals("1", answer(exec("openAddDevStatus", GW))[1]);
		assertTrue(gateway.joinDevice("D3", "03", "smoke"));
		assertEquals("smoke", JSON.parseObject(answer(added)[2]).getString("name"));
	}

	@Test
	public void devicesAreRenamedRefreshedAndDeleted() throws Exception {
		connect();
		assertEquals("1", answer(exec("renameDev", GW, "D1", "front door"))[1]);
		assertEquals("front door", gateway.device("D1").getString("name"));
		assertEquals("1", answer(exec("refreshDev", GW, "D1"))[1]);
		assertEquals("1", answer(exec("deleteDev", GW, "D1"))[1]);
		assertNull(gateway.device("D1"));
	}

	@Test
	public void deviceReportsReachTheRegisteredCallback() throws Exception {
		connect();
		String reports = exec("regMsgs");
		// A report from D2 with data 1 must arrive on the regMsgs callback.
		gateway.report("D2", "1");
		String[] report = answer(reports);
		assertEquals("D2", JSON.parseObject(report[2]).getString("devID"));
		assertEquals("1", JSON.parseObject(report[2]).getString("epData"));
	}

	@Test
	public void scenesAreListed() throws Exception {
		connect();
		JSONObject scene = JSON.parseArray(answer(exec("getSceneList", GW))[2]).getJSONObject(0);
		assertEquals("home", scene.getString("name"));
		assertEquals(GW, scene.getString("gwID"));
	}

	@Test
	public void aSceneIsAddedThenSwitched() throws Exception {
		connect();
		// the name travels the DES lines as UTF-8 and comes back whole
		JSONObject added = JSON.parseObject(answer(exec("addScene", GW, "1", "回家模式", "2", "1"))[2]);
		assertEquals("回家模式", added.getString("name"));
		String sceneID = added.getString("sceneID");
		assertEquals("回家模式", gateway.scene(sceneID).getString("name"));
		// switchSceneActive answers with the new status, and the gateway holds the same status.
		assertEquals("2", JSON.parseObject(answer(exec("switchSceneActive", GW, sceneID, "2"))[2]).getString("status"));
		assertEquals("2", gateway.scene(sceneID).getString("status"));
	}

	@Test
	public void sceneActionsAreSavedReadAndListed() throws Exception {
		connect();
		String triggers = "[{\"type\":\"0\",\"object\":\"D1\",\"exp\":\"=1\"}]";
		String actions = "[{\"sortNum\":\"1\",\"type\":\"2\",\"object\":\"D2\",\"epData\":\"1\",\"delay\":\"5\"}]";
		// The arguments after GW are C, an empty string, program name 7, and the trigger and
		// action lists as JSON text. The answer carries the new programID that is used to read the
		// program back and to find it in the task list.
		JSONObject saved = JSON.parseObject(answer(exec("saveSceneAction", GW, "C", "", "7", triggers, actions))[2]);
		String programID = saved.getString("programID");
		JSONObject read = JSON.parseObject(answer(exec("getActionList", GW, programID))[2]);
		assertEquals("D1", read.getJSONArray("triggerList").getJSONObject(0).getString("object"));
		assertEquals("5", read.getJSONArray("actionList").getJSONObject(0).getString("delay"));
		JSONObject listed = JSON.parseArray(answer(exec("getProgramTasks", GW))[2]).getJSONObject(0);
		assertEquals(programID, listed.getString("programID"));
		assertEquals("7", listed.getString("programName"));
	}

	@Test
	public void alarmHistoryPagesBackFromATime() throws Exception {
		connect();
		gateway.report("D1", "1");
		// The pause gives the two reports different times, so D2 is the newest.
		Thread.sleep(5);
		gateway.report("D2", "1");
		// A time of 0 returns both alarms, newest first. Asking again from the newest time returns
		// only the older one.
		com.alibaba.fastjson.JSONArray alarms = JSON.parseArray(answer(exec("getHistoryAlertMsg", GW, 0))[2]);
		assertEquals(2, alarms.size());
		assertEquals("D2", alarms.getJSONObject(0).getString("devID"));
		long newest = alarms.getJSONObject(0).getLongValue("time");
		alarms = JSON.parseArray(answer(exec("getHistoryAlertMsg", GW, newest))[2]);
		assertEquals(1, alarms.size());
		assertEquals("D1", alarms.getJSONObject(0).getString("devID"));
	}

	// ---- faults of the rules the jobs rest on ----

	@Test
	public void aWrongPasswordIsToldAndAnEarlyRetryRefused() throws Exception {
		// A wrong password fails with result 13 and canGoMain 0 in the message, and no login
		// reaches the gateway.
		String[] refused = answer(exec("doConnect", GW, "000000"));
		assertEquals("9", refused[1]);
		JSONObject why = JSON.parseObject(refused[2]);
		assertEquals(13, why.getIntValue("result"));
		assertEquals(0, why.getIntValue("canGoMain"));
		assertEquals(0, gateway.loggedIn());

		Thread.sleep(500); // the attempt ends on the SDK's thread
		// A retry soon after is refused, even with the right password, and the message contains
		// the word checked below.
		String[] early = answer(exec("doConnect", GW, "123456"));
		assertEquals("9", early[1]);
		assertTrue(early[2].contains("频繁"));
	}

	@Test
	public void alarmHistoryWithoutASessionAnswersErrorOnly() throws Exception {
		// Without a session, the history call fails once with 9. After a pause and a drain, no
		// second callback with this id may appear.
		String id = exec("getHistoryAlertMsg", GW, 0);
		assertEquals("9", answer(id)[1]);
		Thread.sleep(200);
		drain();
		for (String[] answer : answers) {
			assertFalse(answer[0].equals(id));
		}
	}

	// ---- the bridge ----

	private String exec(String action, Object... args) {
		// The callback id always goes first in the argument array, as a page sends it, followed by
		// the action's arguments.
		String cbID = "cb" + ++ids;
		JSONArray array = new JSONArray().put(cbID);
		for (Object arg : args) {
			array.put(arg);
		}
		SDK.exec(webview, "SmartHomeHelper", action, array);
		return cbID;
	}

	private String connect() {
		String id = exec("doConnect", GW, "123456");
		// The id is returned because connect's callback can fire again later, as the
		// disconnect-monitor test relies on.
		assertEquals("1", answer(id)[1]);
		return id;
	}

	private void awaitLoggedIn(int count) throws InterruptedException {
		// Polls up to 250 x 20 ms = 5 s, since the login count changes on the gateway after the
		// answer has arrived.
		for (int i = 0; i < 250 && gateway.loggedIn() != count; i++) {
			Thread.sleep(20);
		}
		assertEquals(count, gateway.loggedIn());
	}

	/** The next callback for cbID, as {cbID, status, message, keepCallback}, waiting up to 15 s. */
	private String[] answer(String cbID) {
		// Each round drains the looper, then removes and returns the first queued answer with this
		// id, or sleeps 10 ms. Answers for other ids stay queued for later calls.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			drain();
			for (Iterator<String[]> it = answers.iterator(); it.hasNext(); ) {
				String[] answer = it.next();
				if (answer[0].equals(cbID)) {
					it.remove();
					return answer;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("no answer to " + cbID);
		// Not reached, since fail throws. The return only satisfies the compiler.
		return null;
	}

	/** Runs the main looper's tasks one at a time, keeping each callback the web view evaluates. */
	private void drain() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		WebView view = (WebView) webview.obtainApp().obtainWebAppRootView().obtainMainView();
		while (!looper.isIdle()) {
			// One task at a time, so each callback is read before a later task replaces the last
			// evaluated string.
			looper.runOneTask();
			String js = shadowOf(view).getLastEvaluatedJavascript();
			if (js != lastJs && js != null) {
				lastJs = js;
				Matcher m = CALLBACK.matcher(js);
				assertTrue(js, m.find());
				// a message handed over as text arrives quoted: keep the text
				String message = m.group(3).startsWith("\"") ? JSON.parseArray("[" + m.group(3) + "]").getString(0) : m.group(3);
				// The id goes through the same one-element array, which strips its quotes.
				answers.add(new String[] {JSON.parseArray("[" + m.group(1) + "]").getString(0), m.group(2), message, m.group(4)});
			}
		}
	}
}
