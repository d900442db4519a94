/*
 * Drives the NativeHelper plug-in through Page, which starts MainActivity under Robolectric and
 * passes calls through the runtime's bridge. Each test then checks what the action left behind: a
 * started intent, a callback evaluated in the main web view, a file, preferences, an analytics
 * profile, or a request seen by BackEnd. Each test builds its own Page and, where it needs one, a
 * BackEnd. tearDown closes whichever of the two was assigned. Actions that answer on the main
 * looper are read with Page.next right after exec; actions that answer from the network are read
 * with Page.await.
 */
package com.zalvilio.mobilemanager.plugins;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import cn.jpush.android.api.JPushInterface;

import io.dcloud.common.util.JSUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {
	private Page page;
	private BackEnd backEnd;

	/**
	 * Only what the test started is stopped: page and backEnd stay null in tests that never assign
	 * them, so each is checked first.
	 */
	@After
	public void tearDown() {
		if (page != null) {
			page.close();
		}
		if (backEnd != null) {
			backEnd.stop();
		}
	}

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void openPrivateActionStartsTheNamedActionInANewTask() {
		page = new Page();
		// Here the argument is the action name itself, with no callback id in front. The flags are
		// compared with assertEquals, so exactly NEW_TASK and CLEAR_TASK must be set, with no
		// others.
		page.exec("NativeHelper", "openPrivateActionByAction", "com.zalvilio.mobilemanager.OPEN_SOMETHING");
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.zalvilio.mobilemanager.OPEN_SOMETHING", started.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
	}

	@Test
	public void simTypeNamesTheCarrierOfTheSim() throws Exception {
		page = new Page();
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM ready, operator code 46011 must come back as CTCC. After the state turns
		// absent the answer is the empty string, even though the operator is still set.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator("46011");
		// Distinct ids keep the two callbacks apart, though Page.next would accept a repeated text
		// anyway, since it compares by identity.
		page.exec("NativeHelper", "getSimType", "cb1");
		assertEquals("CTCC", page.next().message);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		page.exec("NativeHelper", "getSimType", "cb2");
		assertEquals("", page.next().message);
	}

	@Test
	public void devInfoGivesTheLineNumber() throws Exception {
		page = new Page();
		// Both phone-state permissions are granted before the line number is set. The number must
		// come back under mdn in a JSONObject message.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PHONE_NUMBERS");
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13300001111");
		page.exec("NativeHelper", "getDevInfo", "cb1");
		Page.Callback c = page.next();
		assertEquals(JSUtil.OK, c.status);
		assertEquals("13300001111", ((JSONObject) c.message).getString("mdn"));
	}

	@Test
	public void zingLocalUrlWritesAQrImageOnceAndStaysInItsFolder() throws Exception {
		page = new Page();
		// After the callback id come the text to encode, a file name and a suffix appended to it.
		// The image lands at files/ZKSH_Zing/0571888_bb, and its path is the message.
		page.exec("NativeHelper", "getZingLocalUrl", "cb1", "http://share.example/u?acc=0571", "0571888", "_bb");
		Page.Callback c = page.next();
		assertEquals(JSUtil.OK, c.status);
		File png = new File(app().getFilesDir(), "ZKSH_Zing/0571888_bb");
		assertEquals(png.getPath(), c.message);
		// decode reads the QR back from the written PNG, so the test proves the content, not only
		// that a file exists.
		assertEquals("http://share.example/u?acc=0571", decode(png));

		// an image already written is handed back as it is
		long written = png.lastModified();
		// The text differs here, so a rewrite would change both the modification time and the
		// decoded content. Only the time is compared.
		page.exec("NativeHelper", "getZingLocalUrl", "cb2", "other text", "0571888", "_bb");
		assertEquals(png.getPath(), page.next().message);
		assertEquals(written, png.lastModified());

		// A name with ../ segments that would climb out of ZKSH_Zing into shared_prefs must be
		// refused with ERROR and an empty message.
		page.exec("NativeHelper", "getZingLocalUrl", "cb3", "x", "../../shared_prefs/a", ".xml");
		c = page.next();
		assertEquals(JSUtil.ERROR, c.status);
		assertEquals("", c.message);
	}

	/**
	 * Loads the PNG and copies its ARGB pixels row by row, with the stride equal to the width. It
	 * then runs ZXing's QRCodeReader over a HybridBinarizer. When no code is found the reader
	 * throws, which fails the test.
	 */
	private static String decode(File png) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// the background is transparent: read it as white
			pixels[i] = (pixels[i] >>> 24) == 0 ? 0xffffffff : pixels[i];
		}
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	@Test
	public void pushScriptIsHandedToThePageOnce() throws Exception {
		// The script travels as the ZKSH_EXEJS field of the JSON in the launch intent's
		// EXTRA_EXTRA.
		Intent push = new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"ZKSH_EXEJS\":\"openPage('bill')\"}");
		page = new Page(push);
		page.exec("NativeHelper", "hasToHandleExeJS", "cb1");
		Page.Callback c = page.next();
		assertEquals(JSUtil.OK, c.status);
		assertEquals("openPage('bill')", ((JSONObject) c.message).getString("exeJS"));
		// A second ask must answer ERROR: the first answer used the script up.
		page.exec("NativeHelper", "hasToHandleExeJS", "cb2");
		assertEquals(JSUtil.ERROR, page.next().status);
	}

	@Test
	public void pushOpenedWhileRunningRunsInTheMainPageOnce() throws Exception {
		page = new Page();
		// A push delivered through newIntent while the activity runs is evaluated straight in the
		// main web view once the looper idles. Nothing is then left for hasToHandleExeJS.
		page.controller.newIntent(new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"ZKSH_EXEJS\":\"openPage('bill')\"}"));
		Page.idle();
		WebView main = (WebView) page.webview.obtainApp().obtainWebAppRootView().obtainMainView();
		assertEquals("openPage('bill')", shadowOf(main).getLastEvaluatedJavascript());
		page.exec("NativeHelper", "hasToHandleExeJS", "cb1");
		assertEquals(JSUtil.ERROR, page.next().status);
	}

	@Test
	public void actionRecordRequestsTheGivenAddress() throws Exception {
		backEnd = BackEnd.start();
		// The request arrives on a server thread, and actionRecord takes no callback id. The test
		// therefore waits on the latch that the route releases instead of on a callback.
		final CountDownLatch hit = new CountDownLatch(1);
		// A one-slot array lets the anonymous route store the parameter for the test to read after
		// the latch opens.
		final String[] page1 = new String[1];
		backEnd.on("/record", new BackEnd.Route() {
			@Override
			public BackEnd.Response serve(BackEnd.Request request) {
				page1[0] = request.param("page");
				hit.countDown();
				return BackEnd.Response.text(200, "text/plain", "");
			}
		});
		page = new Page();
		page.exec("NativeHelper", "actionRecord", backEnd.url() + "/record?page=home");
		assertTrue(hit.await(10, TimeUnit.SECONDS));
		assertEquals("home", page1[0]);
	}

	@Test
	public void jpushTagsAreSetAndTheAccountSignsInToAnalytics() throws Exception {
		page = new Page();
		// Tags are given comma-separated. The registration id comes back as the message, and the
		// analytics profile is set to the account and account-type tags joined by |||. All three
		// tags are stored as a set in the preferences file named below.
		page.exec("NativeHelper", "setJPushTags", "cb1", "account_0571888,accountType_1,city_571");
		Page.Callback c = page.next();
		assertEquals(JSUtil.OK, c.status);
		assertEquals(JPushInterface.getRegistrationID(app()), c.message);
		assertTrue(((String) c.message).length() > 0);
		assertEquals("account_0571888|||accountType_1", MobclickAgent.profile);
		assertEquals(new HashSet<String>(Arrays.asList("account_0571888", "accountType_1", "city_571")),
				app().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getStringSet("tags", null));

		// accountType_nologin alone clears the profile to null. page.next idles the looper, so the
		// action's work has run before the check.
		page.exec("NativeHelper", "setJPushTags", "cb2", "accountType_nologin");
		page.next();
		assertNull(MobclickAgent.profile);
	}

	@Test
	public void openWifiMoheStartsTheWifiCheck() throws Exception {
		// the check reports the device to its server first
		backEnd = BackEnd.start();
		page = new Page();
		page.exec("NativeHelper", "openWifiMohe", "cb1");
		// Only the class name of the started component is checked, not its action or extras.
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals("cn.com.prirarix.wifimohoosdk.activity.WelcomePermissionActivity", started.getComponent().getClassName());
	}

	@Test
	public void splashIsShownAndHiddenOverThePage() {
		page = new Page();
		// The first child of the content view is the container the splash is added to and removed
		// from.
		ViewGroup root = (ViewGroup) ((ViewGroup) page.activity.findViewById(android.R.id.content)).getChildAt(0);
		page.exec("NativeHelper", "openDebugMode", "cb1");
		// showSplash adds one view over the page. hideSplash must remove it again, leaving the
		// main web view as the only child.
		page.exec("NativeHelper", "showSplash", "cb2");
		assertEquals(2, root.getChildCount());
		page.exec("NativeHelper", "hideSplash", "cb3");
		assertEquals(1, root.getChildCount());
		assertTrue(root.getChildAt(0) == page.webview.obtainApp().obtainWebAppRootView().obtainMainView());
	}

	@Test
	public void shortUrlComesFromTheShortLinkService() throws Exception {
		backEnd = BackEnd.start();
		page = new Page();
		page.exec("NativeHelper", "getShortUrl", "cb1", "http://share.example/a?b=1");
		// The short link is fetched from the network, so await polls while moving the looper's
		// clock on.
		Page.Callback c = page.await(10000);
		assertEquals(JSUtil.OK, c.status);
		JSONObject url = ((JSONObject) c.message).getJSONArray("urls").getJSONObject(0);
		assertEquals("http://share.example/a?b=1", url.getString("url_long"));
		// BackEnd numbers short links from 0 in the order requested, so the second request below
		// gets /t/1.
		assertEquals(backEnd.url() + "/t/0", url.getString("url_short"));
		// a long address with more parameters and a fragment reaches the service whole
		page.exec("NativeHelper", "getShortUrl", "cb3", "http://share.example/a?b=1&c=2#top");
		c = page.await(10000);
		url = ((JSONObject) c.message).getJSONArray("urls").getJSONObject(0);
		assertEquals("http://share.example/a?b=1&c=2#top", url.getString("url_long"));
		assertEquals(backEnd.url() + "/t/1", url.getString("url_short"));

		backEnd.stop();
		backEnd = null;
		// With the service stopped the request fails. The id check shows that the ERROR callback
		// belongs to this call and is not an earlier one.
		page.exec("NativeHelper", "getShortUrl", "cb2", "http://share.example/c");
		c = page.await(10000);
		assertEquals("cb2", c.id);
		assertEquals(JSUtil.ERROR, c.status);
	}
}
