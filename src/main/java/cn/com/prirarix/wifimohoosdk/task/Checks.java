/*
 * Argument guards that throw IllegalArgumentException with the given message; checkNotEmpty
 * rejects null and "" but accepts whitespace such as "  ".
 */
package cn.com.prirarix.wifimohoosdk.task;

import android.text.TextUtils;

public abstract class Checks {
    public static void checkNotNull(Object target, String message) {
        if (target == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotEmpty(String target, String message) {
        if (target == null || TextUtils.isEmpty(target)) {
            throw new IllegalArgumentException(message);
        }
    }
}
