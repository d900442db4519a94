/* Stand-in for the Umeng analytics SDK: the members the app calls, under the names it calls them
 * (a/b are the SDK's obfuscated setDebugMode, setScenarioType, onPause, onResume, onProfileSignOff and
 * onProfileSignIn). Nothing is sent anywhere; the events are counted so that the host can look. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MobclickAgent {
	public enum EScenarioType {
		E_UM_NORMAL, E_UM_GAME
	}

	/** Events seen, in order ("onPageStart:name", "onResume", ...). */
	public static final List<String> EVENTS = new ArrayList<String>();
	/** The signed-in profile id, or null. */
	public static String profile;

	private MobclickAgent() {
	}

	private static void event(String name) {
		synchronized (EVENTS) {
			EVENTS.add(name);
		}
	}

	/**
	 * Does nothing here, whereas Umeng's setDebugMode switches its log output.
	 */
	public static void a(boolean debug) {
	}

	public static void a(Context context, EScenarioType type) {
	}

	public static void a(Context context) {
		onPause(context);
	}

	public static void b(Context context) {
		onResume(context);
	}

	public static void a() {
		profile = null;
	}

	public static void a(String id) {
		profile = id;
	}

	public static void onPageStart(String page) {
		event("onPageStart:" + page);
	}

	public static void onPageEnd(String page) {
		event("onPageEnd:" + page);
	}

	public static void onResume(Context context) {
		event("onResume");
	}

	public static void onPause(Context context) {
		event("onPause");
	}
}
