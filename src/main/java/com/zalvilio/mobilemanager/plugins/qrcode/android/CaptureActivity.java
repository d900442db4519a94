/*
 * Scans a QR code from camera frames. Once the surface exists and camera permission is held,
 * startCamera opens the camera, starts a decode HandlerThread and requests one preview frame;
 * onPreviewFrame posts that frame to DecodeHandler, which decodes it off the main thread and
 * reports success or error to resultHandler. An error requests the next frame, so only one frame
 * is ever being decoded. stopCamera, run on pause and on surface loss, quits the decode thread and
 * releases the camera; onResume restarts it while the surface remains.
 */
package com.zalvilio.mobilemanager.plugins.qrcode.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvilio.mobilemanager.plugins.qrcode.QRCodeConstants;

import java.io.IOException;

/**
 * 扫一扫界面: 取相机预览帧交给解码线程用 zxing 解析, 解析成功时把文字放在 DECODED_CONTENT_KEY 下以
 * RESULT_OK 返回; 解析不出则取下一帧。无相机或无相机权限时以 RESULT_CANCELED 返回。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String DECODED_CONTENT_KEY = "codedContent";
	/**
	 * onRequestPermissionsResult does not check this code, so every permission result takes the
	 * same path.
	 */
	private static final int REQUEST_CAMERA = 1;

	/**
	 * Non-null only while a preview runs; resultHandler checks it so messages arriving after
	 * stopCamera request nothing.
	 */
	Camera camera;
	/**
	 * A non-null value tells the resume and permission paths that the surface exists.
	 */
	private SurfaceHolder surface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/** 主线程: 接收解码结果 */
	private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case QRCodeConstants.DECODE_SUCCESS:
					setResult(RESULT_OK, new Intent().putExtra(DECODED_CONTENT_KEY, (String) msg.obj));
					finish();
					break;
				case QRCodeConstants.DECODE_ERROR:
				// Requesting exactly one more frame keeps a single decode in flight.
				case QRCodeConstants.RESTART_PREVIEW:
					if (camera != null) {
						camera.setOneShotPreviewCallback(CaptureActivity.this);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
		// Default result, so leaving by back, a denied permission or a camera failure all report
		// RESULT_CANCELED; only a decode success overrides it.
		setResult(RESULT_CANCELED);
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty array, as when the request is interrupted, counts as a denial.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		} else if (surface != null) {
			startCamera();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		stopCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (surface != null) {
			startCamera();
		}
	}

	private void startCamera() {
		// Returns early when the camera is already running, which makes repeated starts harmless,
		// and while permission is still missing.
		if (camera != null || (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		try {
			// Camera.open() returns null on a device without a back-facing camera; the next line
			// then throws a NullPointerException, which the catch handles like any open failure.
			camera = Camera.open();
			camera.setPreviewDisplay(surface);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			stopCamera();
			finish();
			return;
		}
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), resultHandler);
		camera.setOneShotPreviewCallback(this);
	}

	private void stopCamera() {
		if (decodeHandler != null) {
			// QUIT queues behind any pending DECODE, so a frame already handed over is still
			// decoded, and its result may reach resultHandler after the camera is gone.
			decodeHandler.sendEmptyMessage(QRCodeConstants.QUIT);
			decodeHandler = null;
			decodeThread = null;
		}
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read for every frame so the decoder knows the luminance plane, the first
		// width*height bytes; e.g. 640x480 gives 307200 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (decodeHandler != null) {
			decodeHandler.obtainMessage(QRCodeConstants.DECODE, size.width, size.height, data).sendToTarget();
		}
	}

	/** 解码线程: 解析一帧 NV21 预览数据 (前 width*height 字节为亮度) */
	private static final class DecodeHandler extends Handler {
		private final Handler resultHandler;
		private final QRCodeReader reader = new QRCodeReader();

		DecodeHandler(Looper looper, Handler resultHandler) {
			super(looper);
			this.resultHandler = resultHandler;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QRCodeConstants.QUIT) {
				getLooper().quit();
				return;
			}
			if (msg.what != QRCodeConstants.DECODE) {
				return;
			}
			int width = msg.arg1;
			int height = msg.arg2;
			try {
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj, width, height, 0, 0, width,
						height, false);
				Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				resultHandler.obtainMessage(QRCodeConstants.DECODE_SUCCESS, result.getText()).sendToTarget();
			} catch (ReaderException | IllegalArgumentException e) {
				resultHandler.sendEmptyMessage(QRCodeConstants.DECODE_ERROR);
			} finally {
				// Reset after every frame, success or failure, so no reader state carries over.
				reader.reset();
			}
		}
	}
}
