/*
 * Checks that launching MainActivity starts the bundled web app in a WebView that is attached and
 * shown. The test builds the activity and idles the looper so startup finishes, then checks the
 * content root, the SDK's record of that same view, the loaded asset URL and the client parameters
 * written to the page's storage. Destroying the controller at the end matters because the launcher
 * is single-task.
 */
package com.zalvilio.mobilemanager;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.internal.sdk.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsTheWebAppInAnAttachedWebView() {
		// The application Robolectric created must be the same object that
		// UIApplication.getInstance returns.
		assertSame(RuntimeEnvironment.getApplication(), UIApplication.getInstance());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		shadowOf(activity.getMainLooper()).idle();

		// The first child of android.R.id.content is the activity's own root, which must hold only
		// the WebView.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// the splash is closed and the web app's view is attached at index 0, shown
		assertEquals(1, root.getChildCount());
		WebView webView = (WebView) root.getChildAt(0);
		assertTrue(webView.isShown());
		// The attached WebView must be the same object the SDK reports as the main view of its
		// first web view's app.
		assertSame(webView, SDK.obtainAllIWebview().get(0).obtainApp().obtainWebAppRootView().obtainMainView());
		assertEquals("file:///android_asset/apps/IntelligentBroadband/www/index.html", shadowOf(webView).getLastLoadedUrl());

		// the client's parameters are handed to the page's storage
		SharedPreferences bundle = PlatformUtil.getOrCreateBundle(MainActivity.INTELLIGENTBD_SK);
		assertEquals("android", bundle.getString("clientType", null));
		assertEquals("GW", bundle.getString("channel", null));
		// the launcher is single-task: later tests' pushes find only their own main page
		controller.destroy();
	}
}
