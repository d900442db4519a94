/*
 * Lazily creates one shared uncaught-exception handler that passes every uncaught throwable to
 * LogUtil.logError under the tag "uncaughtException".
 */
package com.zalvilio.mobilemanager.util;

import android.content.Context;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static MyExceptionHandler mHandler;
    @SuppressWarnings("unused")
    private static Context mContext;
    private MyExceptionHandler() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context is stored
     * on that first call only, and later arguments are ignored.
     */
    public synchronized static MyExceptionHandler getInstance(Context context) {
        if (mHandler == null) {
            mHandler = new MyExceptionHandler();
            mContext = context;
        }
        return mHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.logError("uncaughtException", ex);
    }
}
