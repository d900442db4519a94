/*
 * Runs a barcode scan screen. It opens the camera through CameraManager once its preview surface
 * exists and creates a CaptureActivityHandler. handleDecode takes a decoded Result, beeps and
 * vibrates, and returns the text to the caller under "result" with RESULT_OK, or RESULT_CANCELED
 * when the text is empty, then finishes. onPause stops the handler and closes the camera, so each
 * onResume reopens it, either at once or from surfaceCreated.
 */
package com.v2.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.zalvilio.mobilemanager.R;
import com.google.zxing.Result;
import com.v2.zxing.camera.CameraManager;
import com.v2.zxing.decoding.CaptureActivityHandler;
import com.v2.zxing.decoding.InactivityTimer;
import com.v2.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class V2_ZXingCaptureActivity extends Activity implements SurfaceHolder.Callback {
	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Tells onResume whether the preview surface already exists, so it can open the camera
	 * directly or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		// Must run before any CameraManager.get() call in initCamera or onPause.
		CameraManager.init(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		findViewById(R.id.cancel_scan).setOnClickListener(new CancelClickListener(this));
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; this is checked again on every resume.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (captureHandler != null) {
			// The handler is stopped before the camera driver closes, and the field is cleared so
			// the next initCamera builds a new one.
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = result.getText();
		// Empty text shows a toast and cancels; either way the screen finishes after beeping.
		if (resultString.equals("")) {
			Toast.makeText(V2_ZXingCaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening fails, the method returns before the handler is made, so getHandler stays
			// null.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Only one handler exists per camera session; onPause clears it.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if the callback repeats.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for a new surface.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built once and only when the beep is enabled; an IOException drops it, so
		// no sound plays.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// The beep plays at one tenth of full volume on the music stream, whose volume
				// keys this screen controls.
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms on each decode, since onResume always sets vibrate to true.
			vibrator.vibrate(200L);
		}
	}

	/** 提示音放完后回到开头, 下次从头播放 */
	static class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
		final V2_ZXingCaptureActivity activity;

		BeepCompletionListener(V2_ZXingCaptureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next decode plays the beep from its start.
			mediaPlayer.seekTo(0);
		}
	}

	/** 取消扫描 */
	static class CancelClickListener implements View.OnClickListener {
		final V2_ZXingCaptureActivity activity;

		CancelClickListener(V2_ZXingCaptureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
