package com.v2.config;

import android.content.Context;

/**
 * 首页会话: 首页打开时为活动状态, 关闭时清除
 */
public class SessionState {
	public static boolean active = false;

	public static void init(Context context) {
		active = true;
	}
}
