/*
 * Process-wide singleton that records a start time on attach. On release it reports the elapsed
 * whole seconds through MoniManager with the fixed values 2 and 2, then detaches.
 */
package com.v2.moni;

import android.content.Context;

/**
 * 首页的一次使用: 打开时记下, 关闭时记录时长
 */
public class MoniSession {
	private static final MoniSession instance = new MoniSession();
	private Context context;
	private long start;

	public static MoniSession getInstance() {
		return instance;
	}

	public void attach(Context context) {
		this.context = context;
		start = System.currentTimeMillis();
	}

	public void release() {
		// A release without an earlier attach, or a second release, records nothing.
		if (context != null) {
			MoniManager.addMoni(context, 2, 2, (int) ((System.currentTimeMillis() - start) / 1000));
			context = null;
		}
	}
}
