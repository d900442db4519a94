/* Stand-in for the Whale SDK that the app starts at launch: it only records that it was started. */
package cn.albatross.anchovy.whale;

import android.content.Context;

public final class Whale {
	public static boolean started;

	private Whale() {
	}

	public static void start(Context context) {
		started = true;
	}
}
