/*
 * Starts the given Activity class through an explicit Intent, with no extras or flags.
 */
package com.zalvilio.mobilemanager.util;

import android.content.Context;
import android.content.Intent;

/**
 * 打开页面
 */
public class ActivityNavigator {

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}
