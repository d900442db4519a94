/*
 * Lazily builds a fixed-size executor. prepare must run before submit, because submit uses the
 * executor field directly, and prepare rebuilds the executor after a shutdown.
 */
package com.zalvilio.mobilemanager.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求线程池: 固定的线程数, 有上限的等待队列
 */
public class ThreadPool {
	private final int threads;
	private final int queueSize;
	private ThreadPoolExecutor executor;

	public ThreadPool(int threads, int queueSize) {
		this.threads = threads;
		this.queueSize = queueSize;
	}

	/** 线程池未建或已关闭时新建 */
	public void prepare() {
		if (executor == null || executor.isShutdown()) {
			// Core and maximum sizes are equal, so the pool never grows. Once queueSize tasks are
			// waiting, execute rejects new ones with RejectedExecutionException under the default
			// abort policy.
			executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(queueSize));
		}
	}

	public void submit(Runnable task) {
		executor.execute(task);
	}
}
