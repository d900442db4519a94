/*
 * Downloads one URL over HTTP with OkHttp on its own thread, reading the body in 4 KB chunks that
 * are thrown away while a byte count grows, so another thread can poll getDownloadedSize,
 * getFileSize and isFinished. setCancelled may come from another thread: it sets the volatile flag
 * that the read loop checks and cancels the OkHttp call, which makes a blocked execute or read
 * throw. A non-200 reply, or an exception while not cancelled, posts one message to the handler
 * through notifyError.
 */
package com.meltara.measuresdk.http;

import android.os.Handler;
import android.os.Message;

import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadThread extends Thread {
	private static String tag = DownloadThread.class.getSimpleName();
	private Handler handler;

	private URL url;
	/**
	 * Volatile because the stopping thread writes it while run reads it before every chunk.
	 */
	private volatile boolean cancelled = false;
	private boolean finished = false;

	/**
	 * Running total of bytes read; run never resets it.
	 */
	private long downloadedSize;
	private long fileSize = 0;

	private HttpURLConnection connection = null;
	private BufferedInputStream bufferedStream = null;
	private InputStream inputStream = null;
	private Call call = null;

	public DownloadThread(Handler handler, URL url) {
		this.handler = handler;
		this.url = url;
		downloadedSize = 0;
		fileSize = 0;
	}

	public final long getDownloadedSize() {
		return downloadedSize;
	}

	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		// call stays null until run has built it, so cancelling earlier only sets the flag and the
		// loop then exits before its first read.
		if (cancelled && call != null)
			call.cancel();
	}

	public final long getFileSize() {
		return fileSize;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	@Override
	public void run() {
		super.run();
		this.finished = false;

		final byte data[] = new byte[4 * 1024];

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.readTimeout(30, TimeUnit.SECONDS);
		OkHttpClient client = builder.build();

		Request.Builder requestBuilder = new Request.Builder();
		Request request = requestBuilder.url(this.url).build();
		call = client.newCall(request);
		inputStream = null;
		try {
			Response response = call.execute();
			if (response.code() == 200) {

				ResponseBody body = response.body();
				// OkHttp gives -1 when the length is unknown, and that -1 is then added into the
				// coordinator's totalSize.
				fileSize = body.contentLength();

				Logger2.log(LogLevel.D, tag, "[run] " + Thread.currentThread().getName() + "-->下载文件大小为 fileSize=" + fileSize);

				inputStream = body.byteStream();

				while (true) {
					if (cancelled) {
						break;
					}
					int readedByteNum = inputStream.read(data, 0, data.length);
					if (readedByteNum == -1) {
						this.finished = true;
						break;
					}
					downloadedSize += readedByteNum;
				}
				inputStream.close();

			} else {
				notifyError();

				Logger2.log(LogLevel.D, tag, "网络错误!! code:" + response.code() + " thread:" + Thread.currentThread().getName());
			}
		} catch (Exception e) {
			// A cancelled call throws here, so a cancelled thread logs the exception but sends no
			// handler message.
			if (!this.cancelled) {
				notifyError();
				e.printStackTrace();
			}

			Logger2.log(LogLevel.E, tag, "[run] " + Thread.currentThread().getName() + "-->Exception " + e.getMessage());
		} finally {
			if (this.inputStream != null) {
				try {
					this.inputStream.close();
					this.inputStream = null;
				} catch (IOException e) {

				}
			}
		}

		// Set on every exit path, including cancel and error, so isFinished means run has
		// returned, not that the body was fully read.
		this.finished = true;
	}

	private void notifyError() {
		Message msg = new Message();
		// arg1 -11 with arg2 0, the same pair MultiDownloadThread posts from its own catch block.
		msg.arg1 = -11;
		msg.arg2 = 0;
		handler.sendMessage(msg);
	}
}
