/*
 * Starts MainActivity under Robolectric, finds the IWebview the runtime made for it, and sends
 * plug-in calls through SDK.exec. Results are read back from the last JavaScript the main WebView
 * evaluated, which the runtime writes as plus.bridge.callbackFromNative calls. Only that latest
 * string is visible, so each exec that answers should be followed by next before the next exec, or
 * its callback is overwritten.
 */
package com.zalvilio.mobilemanager.plugins;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zalvilio.mobilemanager.MainActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** The launcher started under Robolectric, its web app's page, and the callbacks the page gets. */
public final class Page {
	/**
	 * The groups are the quoted callback id, the numeric status, the message as JSON text, and
	 * keepCallback. The pattern is anchored at the end, so the evaluated string must end with the
	 * callback.
	 */
	private static final Pattern CALLBACK = Pattern.compile(
			"plus\\.bridge\\.callbackFromNative\\((\"[^\"]*\"),\\{status:(\\d+),message:(.*),keepCallback:(true|false)\\}\\);$");

	/** One callback the page got. */
	public static final class Callback {
		public final String id;
		public final int status;
		/** The message: a String, JSONObject or JSONArray. */
		public final Object message;
		public final boolean keep;

		Callback(String js) throws JSONException {
			Matcher m = CALLBACK.matcher(js);
			if (!m.find()) {
				throw new AssertionError("not a callback: " + js);
			}
			// Id and message are parsed with JSONTokener, so quotes and escapes are undone. A
			// quoted message becomes a String, braces a JSONObject and brackets a JSONArray.
			id = (String) new JSONTokener(m.group(1)).nextValue();
			status = Integer.parseInt(m.group(2));
			message = new JSONTokener(m.group(3)).nextValue();
			keep = Boolean.parseBoolean(m.group(4));
		}
	}

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final IWebview webview;
	private String seen;

	public Page() {
		this(new Intent());
	}

	public Page(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idle();
		IWebview mine = null;
		// The last IWebview whose activity is this one is kept. If none matches, webview stays
		// null.
		for (IWebview w : SDK.obtainAllIWebview()) {
			if (w.getActivity() == activity) {
				mine = w;
			}
		}
		webview = mine;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls an action as the page does: the callback id first, then the arguments. */
	public String exec(String feature, String action, Object... args) {
		return SDK.exec(webview, feature, action, new JSONArray(java.util.Arrays.asList(args)));
	}

	/** The callback evaluated since the last one seen, or null. */
	public Callback next() throws JSONException {
		idle();
		String js = shadowOf((WebView) webview.obtainApp().obtainWebAppRootView().obtainMainView()).getLastEvaluatedJavascript();
		// each callback is a new string, even when it reads as the last one did
		if (js == null || js == seen) {
			return null;
		}
		seen = js;
		return new Callback(js);
	}

	/** Waits (letting time pass on the main looper too) for the next callback. */
	public Callback await(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		Callback c;
		// Each round really sleeps and also advances the main looper's clock by 50 ms, so work on
		// other threads and delayed posted tasks both get to run. The deadline is measured in wall
		// time.
		while ((c = next()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no callback in " + millis + " ms");
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return c;
	}

	public void close() {
		controller.pause().stop().destroy();
	}
}
