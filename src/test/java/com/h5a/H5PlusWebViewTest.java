/*
 * Robolectric tests of the H5Plus_WebView screen, which runs the h5a web app. Each test saves or
 * skips a login, opens the screen with a page in the DIRECT_PAGE_KEY extra, and finds that
 * screen's web view in the SDK's list of web views. It then checks the URL the web view loaded,
 * the start arguments its "plusBridge" interface returns, and the values the screen wrote into the
 * "h5a_storages" bundle. The last test calls PagePlugin through SDK.exec, the way page script
 * would, and follows the screen that call starts.
 */
package com.h5a;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5PlusWebViewTest {

	/** The web view of the web app the activity runs. */
	private static IWebview webviewOf(Activity activity) {
		// Runs the queued main-thread tasks first, so anything the activity posted during setup
		// has happened before the SDK list is searched.
		shadowOf(Looper.getMainLooper()).idle();
		// The match is by identity with the activity, because several screens can be open at once;
		// the last test has two.
		for (IWebview w : SDK.obtainAllIWebview()) {
			if (w.getActivity() == activity) {
				return w;
			}
		}
		// Fails the test instead of returning null, so a screen without a web app is reported here
		// and not as a later NullPointerException.
		throw new AssertionError("no web app in " + activity);
	}

	private static ActivityController<H5Plus_WebView> open(String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Plus_WebView.class)
				.putExtra(H5Plus_WebView.DIRECT_PAGE_KEY, page);
		// setup() takes the activity through create, start and resume, so the screen has already
		// loaded its app when this returns.
		return Robolectric.buildActivity(H5Plus_WebView.class, intent).setup();
	}

	@Test
	public void screenRunsTheH5aAppWithTheSignedInUsersParameters() throws Exception {
		UserInfo user = new UserInfo();
		user.setLoginTypeTel(1);
		user.setAreaCode("0571");
		user.setToken("tk-9");
		user.setPassportCode("pp-9");
		// The first line in this JSON is expected as brandAccount/accessNumber and the second,
		// with prodSpecId 881, as itvAccNum/itvAccessNumber, as the assertions below check.
		ResponseData.saveLoginInfo(user, new PreferenceStore(RuntimeEnvironment.getApplication()), "18900001111", "secret",
				"[{\"netAccount\":\"0571bb1\",\"prodSpecId\":\"9\",\"accessNumber\":\"057188880001\"},"
						+ "{\"netAccount\":\"itv0571\",\"prodSpecId\":\"881\",\"accessNumber\":\"057188880002\"}]");

		ActivityController<H5Plus_WebView> screen = open("family/index.html");
		WebView view = (WebView) webviewOf(screen.get()).obtainApp().obtainWebAppRootView().obtainMainView();
		// The requested page "family/index.html" is not loaded directly; the root view always
		// loads the app's index.html.
		assertEquals("file:///android_asset/apps/h5a/www/index.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.isShown());
		// the page to show reaches the web app as its start arguments
		Object bridge = shadowOf(view).getJavascriptInterface("plusBridge");
		// getMethod only finds public methods, and calling one on a class that is not public still
		// needs setAccessible.
		java.lang.reflect.Method arguments = bridge.getClass().getMethod("arguments");
		arguments.setAccessible(true);
		assertEquals("{\"url\":\"family/index.html\"}", arguments.invoke(bridge));

		SharedPreferences params = PlatformUtil.getOrCreateBundle("h5a_storages");
		assertEquals("18900001111", params.getString("account", null));
		assertEquals("18900001111", params.getString("phone", null));
		assertEquals("0571", params.getString("areaCode", null));
		assertEquals("tk-9", params.getString("token", null));
		assertEquals("0571bb1", params.getString("brandAccount", null));
		assertEquals("057188880001", params.getString("accessNumber", null));
		assertEquals("itv0571", params.getString("itvAccNum", null));
		assertEquals("057188880002", params.getString("itvAccessNumber", null));
		// The sign is only checked for being present, because the test does not fix its value.
		assertFalse(params.getString("verifySign", "").isEmpty());
		screen.pause().stop().destroy();
	}

	@Test
	public void aTokenWithBase64PaddingReachesTheWebAppWhole() throws Exception {
		UserInfo user = new UserInfo();
		user.setLoginTypeTel(1);
		// The trailing '=' padding must reach the bundle unchanged, and the assertion compares the
		// whole string.
		user.setToken("dGstOQ==");
		ResponseData.saveLoginInfo(user, new PreferenceStore(RuntimeEnvironment.getApplication()), "18900001111", "secret", "[]");

		ActivityController<H5Plus_WebView> screen = open("index.html");
		SharedPreferences params = PlatformUtil.getOrCreateBundle("h5a_storages");
		assertEquals("dGstOQ==", params.getString("token", null));
		// coming back to the screen stores them again
		params.edit().clear().apply();
		screen.newIntent(new Intent(RuntimeEnvironment.getApplication(), H5Plus_WebView.class));
		assertEquals("dGstOQ==", params.getString("token", null));
		screen.pause().stop().destroy();
	}

	@Test
	public void changePageOpensTheTargetPageAndFinishHwGoesToTheBackground() throws Exception {
		ActivityController<H5Plus_WebView> screen = open("index.html");
		IWebview webview = webviewOf(screen.get());

		// The JSON array holds the plugin call's arguments, here the single target page.
		SDK.exec(webview, "PagePlugin", "changePage", new JSONArray().put("bill/detail.html"));
		// getNextStartedActivity removes the intent it returns, so each started screen is checked
		// only once.
		Intent started = shadowOf(screen.get()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(H5Plus_WebView.class.getName(), started.getComponent().getClassName());
		assertEquals("bill/detail.html", started.getStringExtra(H5Plus_WebView.DIRECT_PAGE_KEY));
		// The second screen is built from the started intent and loads the same fixed index.html.
		ActivityController<H5Plus_WebView> next = Robolectric.buildActivity(H5Plus_WebView.class, started).setup();
		assertEquals("file:///android_asset/apps/h5a/www/index.html", shadowOf((WebView) webviewOf(next.get()).obtainApp()
				.obtainWebAppRootView().obtainMainView()).getLastLoadedUrl());

		SDK.exec(webviewOf(next.get()), "PagePlugin", "finishHW", new JSONArray());
		// finishHW moves the task to the back instead of finishing the activity, and
		// isTaskMovedToBack records that.
		assertTrue(shadowOf(next.get()).isTaskMovedToBack());
		next.pause().stop().destroy();
		screen.pause().stop().destroy();
	}
}
