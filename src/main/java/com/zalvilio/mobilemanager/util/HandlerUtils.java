/*
 * Takes a Message from the handler's pool with what and obj set, and queues it on that handler.
 */
package com.zalvilio.mobilemanager.util;

import android.os.Handler;
import android.os.Message;

/**
 * 向 Handler 发送消息
 */
public class HandlerUtils {

	public static void sendMessage(Handler handler, int what, Object obj) {
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}
}
