/* Stand-in for the Umeng share SDK: the share API object of the app. No platform is reached:
 * a platform sign-in (getPlatformInfo) answers "not signed in" unless a test's own call has set a
 * signed-in account for that platform with setSignedIn. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class UMShareAPI {
	/** The action code of a profile request, as the SDK hands it to the listener. */
	public static final int ACTION_GET_PROFILE = 2;
	private static UMShareAPI instance;
	private final Map<SHARE_MEDIA, Map<String, String>> signedIn = new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void release() {
	}

	/**
	 * Does nothing in this stub, so a result that another app sends back after a sign-in or share
	 * is dropped; in the Umeng SDK this call passes such a result on to the platform's handler.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** For tests only: the account a sign-in on the platform returns (name, uid, accessToken), or null for none. */
	public void setSignedIn(SHARE_MEDIA platform, String name, String uid, String accessToken) {
		if (uid == null) {
			signedIn.remove(platform);
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("name", name);
		data.put("uid", uid);
		data.put("accessToken", accessToken);
		signedIn.put(platform, data);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, String> data = signedIn.get(platform);
		if (data == null) {
			listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("not signed in"));
		} else {
			listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<String, String>(data));
		}
	}
}
