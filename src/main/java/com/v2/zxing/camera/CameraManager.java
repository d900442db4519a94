/*
 * Process-wide wrapper around the one Camera used for scanning. init creates the instance once.
 * After that, call openDriver, startPreview, requestPreviewFrame, stopPreview and closeDriver in
 * that order. The previewing flag makes repeated start and stop calls harmless, and frame requests
 * are ignored unless a preview is running. get returns null until init has been called.
 */
package com.v2.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫描用的相机: 打开、预览, 按需取一帧预览图交给解码的 handler
 */
public final class CameraManager {
	private static CameraManager cameraManager;

	final Context context;
	Camera camera;
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			// The application context is kept, so the instance does not hold on to the first
			// activity that calls init.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		// Opening again while a camera is held does nothing, so a holder passed later is not
		// applied.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Preview is stopped before release so that previewing is false for the next open.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览图: 以 message 交给 handler, arg1/arg2 为宽高, obj 为 NV21 数据
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// A one-shot callback delivers a single frame, so each further frame needs a new
			// request; the decode loop makes one after every failed decode.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					if (handler != null) {
						// The frame is sent unchanged with the current preview size; a null
						// handler drops it.
						handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
					}
				}
			});
		}
	}
}
