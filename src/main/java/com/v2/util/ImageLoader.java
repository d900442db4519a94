/*
 * Downloads an image on a new thread for each call, decodes it, optionally scales it, and posts it
 * to the view.
 */
package com.v2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片: 在后台下载, 按给定大小显示
 */
public class ImageLoader {

	public static void display(final String url, final ImageView view, final int width, final int height) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					ToastUtil.log("ImageLoader", url + " " + e);
				}
				// Any failure is logged and leaves the view's current image as it was.
				if (bitmap == null) {
					return;
				}
				// Scaling happens only when both sizes are positive; 0 in either one keeps the
				// decoded size.
				final Bitmap shown = width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true)
						: bitmap;
				// post runs setImageBitmap on the view's UI thread, since views must not be
				// changed from this worker thread.
				view.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(shown);
					}
				});
			}
		}).start();
	}
}
