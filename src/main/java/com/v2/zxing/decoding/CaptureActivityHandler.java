/*
 * Runs the scan loop on two threads: this handler on the main looper and DecodeHandler on its own
 * HandlerThread. The constructor starts the preview and requests one frame for the decoder. Each
 * decode returns DECODE_SUCCEEDED or DECODE_FAILED, and a failure requests the next frame, so only
 * one frame is in flight at a time. running ends the loop after the first success or after
 * quitSynchronously. CameraManager must be initialised and opened before construction.
 */
package com.v2.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.v2.zxing.V2_ZXingCaptureActivity;
import com.v2.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描页的消息: 相机的预览帧交给解码线程, 解出时交给扫描页, 解不出时取下一帧
 */
public final class CaptureActivityHandler extends Handler {
	static final int DECODE = 1;
	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;
	static final int QUIT = 4;

	private final V2_ZXingCaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean running = true;

	public CaptureActivityHandler(V2_ZXingCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		// Bound to the main looper, so activity calls run on the UI thread whichever thread builds
		// this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		// Messages that arrive after a success or a quit are dropped, so a late result cannot
		// reach a closing activity.
		if (!running) {
			return;
		}
		if (message.what == DECODE_SUCCEEDED) {
			// Cleared before handing over, so a queued failure cannot request another frame after
			// a success.
			running = false;
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == DECODE_FAILED) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	public void quitSynchronously() {
		// Order matters: first stop accepting results, then stop the preview so no new frames
		// arrive, then ask the decode looper to quit and wait up to 500 ms for it.
		running = false;
		CameraManager.get().stopPreview();
		decodeHandler.sendEmptyMessage(QUIT);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Restores the interrupt status instead of discarding it.
			Thread.currentThread().interrupt();
		}
		// Removes results that reached the main queue before or during the wait.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/** 解码线程: 一帧 NV21 的亮度部分 */
	static final class DecodeHandler extends Handler {
		private final Handler resultHandler;
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper, Handler resultHandler, Vector<BarcodeFormat> formats, String characterSet) {
			super(looper);
			this.resultHandler = resultHandler;
			// Hints are set only when given: without a format list the reader tries all the
			// formats it supports, and a null character set leaves its default.
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			if (formats != null && !formats.isEmpty()) {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			}
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QUIT) {
				getLooper().quit();
				return;
			}
			try {
				// Uses the whole frame with no crop. The first width*height bytes of NV21 are the
				// luminance plane, which is all the reader needs; false means no horizontal flip.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2, 0,
						0, msg.arg1, msg.arg2, false);
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				resultHandler.obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
			} catch (ReaderException | IllegalArgumentException e) {
				resultHandler.sendEmptyMessage(DECODE_FAILED);
			} finally {
				// Runs after every frame, success or failure, so reader state never carries over
				// to the next frame.
				reader.reset();
			}
		}
	}
}
