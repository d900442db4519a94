/*
 * Fetches one image over HTTP on a background thread. The decoded Bitmap goes to an
 * ImageLoadedCallback on the main thread, together with the address it came from.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张图片, 完成后交给回调(地址作为回调 id; 下载失败时图片为 null)
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageLoadedCallback callback;
	private String url;

	public DownloadImageTask(ImageLoadedCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Kept in a field so that onPostExecute can report which address the bitmap belongs to.
		url = urls[0];
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Connection and read failures, including either 10-second timeout, end here and reach
			// the callback as a null bitmap.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		callback.loaded(bitmap, url);
	}
}
