/*
 * Runs a timed multi-connection download test: it starts threadCount DownloadThreads, one per
 * entry of urls, then samples their byte counters once a second on its own thread and posts the
 * per-second change in KB to handler. The first phase lasts initialMs/1000 seconds and posts arg1
 * -10. Unless all workers count as finished, a second phase of (totalMs - initialMs)/1000 seconds
 * follows, posting the second's index and, in its last second, a message with arg1 100 before
 * cancelling the workers. stopDownload, called from another thread, ends both loops and cancels
 * every worker.
 */
package com.meltara.measuresdk.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.net.URL;
import java.util.List;

public class MultiDownloadThread extends Thread {
	private static final String tag = MultiDownloadThread.class.getSimpleName();
	private List urls;
	private Handler handler;
	private DownloadThread threads[];
	private long totalSize;
	private long downloadedTotal;
	private int threadCount;
	private int totalMs;
	private int initialMs;
	private boolean running = true;

	public MultiDownloadThread(Handler handler, List urls, int threadCount, int totalMs, int initialMs) {
		this.handler = handler;
		this.urls = urls;
		this.threadCount = threadCount;
		this.totalMs = totalMs;
		this.initialMs = initialMs;
	}

	private void stopThreads(boolean isStop) {
		if (this.threads != null && this.threads.length > 0) {
			for (int i = 0; i < this.threads.length; i++) {
				if (this.threads[i] != null) {
					this.threads[i].setCancelled(true);
				}
			}
		}
	}

	public final void stopDownload() {
		this.running = false;
		this.stopThreads(true);
	}

	@Override
	public void run() {
		this.threads = new DownloadThread[this.threadCount];
		try {
			for (int i = 0; (i < this.threadCount) && this.running; i++) {
				// urls must hold at least threadCount entries; a shorter list throws, and the
				// catch block posts arg1 -11.
				DownloadThread dt = new DownloadThread(this.handler, new URL((String) urls.get(i)));
				dt.setName("thread-" + i);
				dt.start();
				this.threads[i] = dt;
			}

			long tempSize = 0;
			// Starts false when initialMs is under 1000, which skips the first phase and goes
			// straight to the second.
			boolean isfinished = (this.initialMs / 1000) > 0;

			for (int i = 0; (i < (this.initialMs / 1000)) && this.running; i++) {
				SystemClock.sleep(1000);
				this.totalSize = 0;
				this.downloadedTotal = 0;

				for (DownloadThread dt : this.threads) {
					this.totalSize += dt.getFileSize();
					this.downloadedTotal += dt.getDownloadedSize();

					// isfinished is never reset between samples, so it stays true only if every
					// worker reports finished at every sample of the first phase.
					if (isfinished && dt.isFinished())
						isfinished = true;
					else
						isfinished = false;
				}

				// 回显下载速度
				Message m = new Message();
				m.arg1 = -10;
				// Bytes gained since the last sample, in KB; for example, 1,048,576 then 3,145,728
				// bytes gives 2,097,152 / 1024 = 2048.
				m.arg2 = (int) ((downloadedTotal - tempSize) / 1024);
				handler.sendMessage(m);
				tempSize = this.downloadedTotal;
			}

			Logger2.log(LogLevel.D, tag, "[run] 节点文件总大小" + this.totalSize);
			if (isfinished) {
				Logger2.log(LogLevel.E, tag, "[run] " + this.initialMs + "S 内下载完成");
			} else {
				// Baseline for the second phase is the last first-phase sample, or 0 when that
				// phase was skipped.
				tempSize = this.downloadedTotal;
				for (int i = 0; (i < (this.totalMs - this.initialMs) / 1000) && this.running; i++) {
					SystemClock.sleep(1000);

					// Despite the name, this local sums downloaded bytes and hides the field; the
					// field keeps the first-phase total used below.
					long totalSize = 0;
					isfinished = true;
					for (DownloadThread dt : this.threads) {
						totalSize += dt.getDownloadedSize();
						if (isfinished && dt.isFinished())
							isfinished = true;
						else
							isfinished = false;
					}

					if (isfinished)
						Logger2.log(LogLevel.E, tag, "[run] " + Thread.currentThread().getName() + "-->" + (i + this.initialMs) + "S 内下载完成");

					Message m = new Message();
					m.arg1 = i + 1;
					m.arg2 = (int) ((totalSize - tempSize) / 1024);
					handler.sendMessage(m);
					tempSize = totalSize;

					Logger2.log(LogLevel.D, tag, "[run] tempSize=" + tempSize);
					Logger2.log(LogLevel.D, tag, "[run] totalSize=" + totalSize);
					// set final bandwidth
					if (i == ((this.totalMs - this.initialMs) / 1000 - 1)) {
						Message msgBandwidth = new Message();
						msgBandwidth.arg1 = 100;
						Bundle dData = new Bundle();
						// KB downloaded during the second phase only: the current sum minus
						// downloadedTotal from the first phase.
						dData.putLong("downloadSize", ((totalSize - this.downloadedTotal) / 1024));
						msgBandwidth.setData(dData);
						handler.sendMessage(msgBandwidth);
						this.stopThreads(true);
					}
				}
			}
		} catch (Exception e) {
			Logger2.log(LogLevel.D, tag, "[run] multi file error  Exception  " + e.getMessage());
			Message message = new Message();
			message.arg1 = -11;
			message.arg2 = 0;
			handler.sendMessage(message);
			this.stopThreads(true);
			e.printStackTrace();
		}
		super.run();
	}
}
