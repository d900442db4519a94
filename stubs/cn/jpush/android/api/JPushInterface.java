/* Stand-in for the JPush push SDK: no push service is reached. init gives the device a
 * registration id, kept in the app's preferences; tags are kept and confirmed to the callback. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public final class JPushInterface {
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static final String PREFS = "jpush_stand_in";

	private JPushInterface() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Does nothing here, whereas JPush's setDebugMode switches the SDK's debug logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		if (!prefs(context).contains("registrationId")) {
			prefs(context).edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).apply();
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registrationId", "");
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		prefs(context).edit().putStringSet("tags", tags).apply();
		if (callback != null) {
			callback.gotResult(0, null, tags);
		}
	}
}
