/*
 * Measures download speed by running DownloadThreads against one URL and sampling their combined
 * byte count every 50 ms. It first waits for any data, then reports a running speed every 10
 * samples through the handler and finally a trimmed mean. Only two downloaders start at first; the
 * other two join once a running speed exceeds 4 Mbit/s.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URL;
import java.util.Arrays;

public class SpeedTester extends Thread {
	private Handler handler;
	private String url;
	private DownloadThread thread1;
	private DownloadThread thread2;
	private DownloadThread thread3;
	private DownloadThread thread4;
	private String tag = "Mohoo";

	private int[] speedSamples;
	private final int resultCount;
	private final int sampleCount;
	private long[] byteCounts;
	private boolean stopped = false;
	private boolean fourThreadMode = false;

	public SpeedTester(String url, Handler msgHandler, int fingerSize) {
		this.url = url;
		this.handler = msgHandler;

		// Each unit of fingerSize adds 20 samples of 50 ms and two half-second results, e.g.
		// fingerSize 5 gives 100 samples and 10 results.
		sampleCount = 20 * fingerSize;
		resultCount = 2 * fingerSize;
		speedSamples = new int[resultCount];
		byteCounts = new long[sampleCount];

		stopped = false;
	}

	// 计算平均数 (50%-90% 区间)
	private double averageSpeed() {
		Arrays.sort(speedSamples);
		int count = 0;
		int totalBytes = 0;
		for (int i = 0; i < resultCount; i++) {
			// Keeps sorted indexes from half of resultCount up to below 0.9 of it, e.g. indexes 5
			// to 8 of 10, which drops the slowest half and the fastest tenth.
			if (i >= 0.5 * resultCount && i < 0.9 * resultCount) {
				count = count + 1;
				totalBytes = totalBytes + speedSamples[i];
			}
		}

		// Integer division truncates the mean to whole bytes per second.
		return totalBytes / count;
	}

	private void stopDownloads() {
		stopped = true;
		if (thread1 != null)
			thread1.cancel();
		if (thread2 != null)
			thread2.cancel();
		if (thread3 != null)
			thread3.cancel();
		if (thread4 != null)
			thread4.cancel();
	}

	public void run() {
		try {
			stopped = false;
			long previous = 0;
			URL site = new URL(url);
			thread1 = new DownloadThread(site);
			thread2 = new DownloadThread(site);
			thread3 = new DownloadThread(site);
			thread4 = new DownloadThread(site);
			thread1.start();
			thread2.start();
			int waited = 0;
			while (stopped != true) {
				sleep(100);
				previous = thread1.getBytesRead() + thread2.getBytesRead() + thread3.getBytesRead() + thread4.getBytesRead();
				if (previous != 0) {
					break;
				}
				waited = waited + 1;
				// 150 polls of 100 ms is about 15 seconds with no bytes read, after which the
				// handler gets a zero average and the downloads are cancelled.
				if (waited > 150) {
					Bundle data1 = new Bundle();
					data1.putDouble("SPEED_AVG", 0);
					Message msg1 = new Message();
					msg1.setTarget(handler);
					msg1.setData(data1);
					// connect timeout
					msg1.what = 3587;
					msg1.sendToTarget();
					stopDownloads();
					break;
				}

			}

			long start = System.nanoTime() / 1000000;
			int counter = 0;
			while (stopped != true) {
				// Sleeps only for the rest of the 50 ms slot, so the time spent reading the
				// counters does not stretch the interval.
				long waitFor = 50 - (System.nanoTime() / 1000000 - start);
				if (waitFor > 0) {
					sleep(waitFor);
				}
				start = System.nanoTime() / 1000000;
				long current = thread1.getBytesRead() + thread2.getBytesRead() + thread3.getBytesRead() + thread4.getBytesRead();
				byteCounts[counter] = current - previous;
				previous = current;
				counter = counter + 1;
				if (counter >= sampleCount) {
					stopDownloads();
					break;
				} else {
					if (counter % 10 == 0) {
						int totalBytesRead = 0;
						for (int i = 0; i < 10; i++) {
							totalBytesRead = (int) (totalBytesRead + byteCounts[counter - i - 1]);
						}
						// Ten 50 ms samples cover half a second, so doubling gives bytes per
						// second, e.g. 250000 bytes gives 500000.
						speedSamples[counter / 10 - 1] = totalBytesRead * 2;

						Bundle data = new Bundle();
						// Converts to megabits per second: 262144 bytes / 0.5 × 8 / 1048576 gives
						// exactly 4, the threshold for starting the two extra downloaders.
						double speedTemp = totalBytesRead / 0.5 * 8 / 1024 / 1024;
						if(speedTemp>4&&!fourThreadMode){
							fourThreadMode = true;
							Logger2.logInfo(tag, "FourThreadMode");
							thread3.start();
							thread4.start();
						}
						data.putDouble("SPEED_TEMP", speedTemp);
						Message msg = new Message();
						msg.setTarget(handler);
						msg.setData(data);
						// intermediate speed
						msg.what = 3586;
						msg.sendToTarget();
					}
				}
			}
			Logger2.logInfo(tag, averageSpeed() + " B");
			Bundle data = new Bundle();
			// The average is in bytes per second and is converted with the same factor used for
			// the running speed.
			data.putDouble("SPEED_AVG", averageSpeed() * 8 / 1024 / 1024);
			Message msg = new Message();
			msg.setTarget(handler);
			msg.setData(data);
			// final result
			msg.what = 3585;
			msg.sendToTarget();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
