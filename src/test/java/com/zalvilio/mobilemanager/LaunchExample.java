/*
 * Starts the app the way a launcher would and prints the resulting view tree instead of asserting
 * anything. It resolves the package's launch intent, builds that activity through create, start
 * and resume, and idles the looper. It then walks the decor view depth first and prints each view,
 * with its visibility and any URL a WebView was asked to load.
 */
package com.zalvilio.mobilemanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackEnd;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launch example: does the host's part. Robolectric has created the application from the
 * manifest; this starts the manifest's launcher activity through create, start and resume, with the
 * back-end stand-in on loopback, and prints what the screen holds.
 * Run: mvn -B test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launch() throws Exception {
		// Started before launch so that requests made during startup reach it; the finally block
		// stops it even when launching throws.
		BackEnd backEnd = BackEnd.start();
		try {
			System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
			// getLaunchIntentForPackage resolves the manifest's launcher entry; it would return
			// null if there were none, so the next line assumes that one exists.
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
			System.out.println("launcher: " + launcher.getComponent().getClassName());
			// asSubclass throws ClassCastException if the launcher class is not an Activity.
			Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
			// Runs the tasks the activity posted during startup, so the printed tree shows what
			// they added.
			shadowOf(activity.getMainLooper()).idle();
			print(activity.getWindow().getDecorView(), "");
		} finally {
			backEnd.stop();
		}
	}

	private static void print(View view, String indent) {
		// Anything that is not VISIBLE, whether INVISIBLE or GONE, is marked hidden.
		String line = indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
		if (view instanceof WebView) {
			line += " loading " + shadowOf((WebView) view).getLastLoadedUrl();
		}
		System.out.println(line);
		// Children are printed depth first and indented two more spaces per level.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
