/* Stand-in for the Umeng share SDK: the app keys of each platform. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public final class PlatformConfig {
	/** platform name -> its key and secret as set. */
	public static final Map<String, String[]> CONFIGS = new HashMap<String, String[]>();

	private PlatformConfig() {
	}

	public static void setWeixin(String id, String secret) {
		CONFIGS.put("WEIXIN", new String[]{id, secret});
	}

	public static void setSinaWeibo(String key, String secret, String redirectUrl) {
		CONFIGS.put("SINA", new String[]{key, secret, redirectUrl});
	}

	public static void setQQZone(String id, String key) {
		CONFIGS.put("QQ", new String[]{id, key});
	}
}
