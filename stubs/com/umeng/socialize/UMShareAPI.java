/* Stand-in for the Umeng share SDK: the share API object of the app. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {
	private static UMShareAPI instance;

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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
