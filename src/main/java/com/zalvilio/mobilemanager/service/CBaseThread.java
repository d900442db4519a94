/*
 * Runs an IRunThread's RunMethod repeatedly on its own named thread, sleeping threadSleepTime ms
 * between calls, until interrupted or stopped. It must be launched through start, which raises the
 * isRunning flag the run loop requires. interrupt lowers the flag and wakes any pending sleep.
 */
package com.zalvilio.mobilemanager.service;

/**
 * 基础线程类
 */
public class CBaseThread extends Thread {
	/**
	 * 线程类
	 */
	private static final String mothodName = "CBaseThread";
	/**
	 * 接口
	 */
	private IRunThread iRunThread;
	/**
	 * 线程执行标志
	 */
	private volatile boolean isRunning = false;
	/**
	 * 线程睡眠时间
	 */
	private int threadSleepTime = 100;
	/**
	 * 线程名称
	 */
	private String strThreadName = "";

	/**
	 * 
	 * @Title: IsRunning
	 * @Description: 线程运行状态
	 * @return: boolean 是否已经启动了线程
	 */
	public boolean IsRunning() {
		boolean threadIsRunning = isRunning;
		return threadIsRunning;
	}

	public CBaseThread(IRunThread iRunThread, int threadSleepTime, String strThreadName) {
		this.iRunThread = iRunThread;
		this.threadSleepTime = threadSleepTime;
		this.strThreadName = strThreadName;
	}

	/**
	 * 开始执行
	 */
	@Override
	public void run() {
		try {
			while (!isInterrupted() && isRunning) {
				try {
					iRunThread.RunMethod();
					// A sleep time of zero or less makes the thread one-shot: RunMethod runs once
					// and the loop ends.
					if (threadSleepTime > 0) {
						sleep(threadSleepTime);
					}else {
						isRunning = false;
		            	break;
					}
				} catch (InterruptedException e) {
					throw e;
				}
			}
		} catch (InterruptedException ie) {
			return;
		} catch (Exception e) {
			return;
		}
		isRunning = false;
	}

	/**
	 * 启动线程
	 */
	@Override
	public void start() {
		// Set before the thread begins, so the loop condition is already true when run starts.
		isRunning = true;
		super.setName(strThreadName);
		super.start();
	}

	/**
	 * 停止线程
	 */
	@Override
	public void interrupt() {
		isRunning = false;
		super.interrupt();
	}

}
