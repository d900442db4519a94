/* Stand-in for the Umeng share SDK: its thread-pool switch. */
package com.umeng.socialize.common;

public final class QueuedWork {
	public static boolean isUseThreadPool = true;

	private QueuedWork() {
	}
}
