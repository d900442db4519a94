/* Stand-in for the DCloud H5+ runtime (io.dcloud): named storage bundles (the page's plus.storage),
 * kept as SharedPreferences of the running app. */
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PlatformUtil {
	private static Context context;

	private PlatformUtil() {
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static SharedPreferences getOrCreateBundle(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getBundleData(String bundle, String key) {
		return getOrCreateBundle(bundle).getString(key, null);
	}

	public static void setBundleData(SharedPreferences bundle, String key, String value) {
		bundle.edit().putString(key, value).apply();
	}

	public static void removeBundleData(SharedPreferences bundle, String key) {
		bundle.edit().remove(key).apply();
	}
}
