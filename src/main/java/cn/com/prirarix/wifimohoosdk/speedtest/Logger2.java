/*
 * Keeps SpeedTester's logging calls compiling while costing nothing at run time.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

// Logging is disabled; both methods do nothing.
public class Logger2 {
	public static void logInfo(String tag, String info) {
	}

	public static void logError(String tag, String info) {
	}
}
