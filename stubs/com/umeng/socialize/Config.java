/* Stand-in for the Umeng share SDK: its debug switch. */
package com.umeng.socialize;

public final class Config {
	public static boolean DEBUG;

	private Config() {
	}
}
