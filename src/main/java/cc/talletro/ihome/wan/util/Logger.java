package cc.talletro.ihome.wan.util;

import cc.talletro.ihome.wan.LogCallback;

/**
 * SDK log. Lines go to the callback when one is set; without one only errors are printed.
 */
public class Logger {

    private static volatile LogCallback callback;

    public static void setCallback(LogCallback logCallback) {
        callback = logCallback;
    }

    public static void debug(String message) {
        log("debug", message, null);
    }

    public static void info(String message) {
        log("info", message, null);
    }

    public static void error(String message) {
        log("error", message, null);
    }

    public static void error(Throwable throwable) {
        log("error", String.valueOf(throwable), throwable);
    }

    private static void log(String level, String message, Throwable throwable) {
        LogCallback current = callback;
        if (current != null) {
            current.log(level, message, throwable);
        } else if ("error".equals(level)) {
            System.err.println("NetSDK " + message);
        }
    }
}
