/*
 * Runs the QR scan screen end to end. QRCodeHelper.scan on the launcher starts CaptureActivity for
 * a result, and the test builds that activity itself. It then feeds camera preview frames through
 * the shadow camera. Finally it hands the finished screen's result code and intent back to the
 * launcher so the plug-in's callback can be read. Frames are synthetic NV21 buffers of W by H
 * pixels.
 */
package com.zalvilio.mobilemanager.plugins.qrcode.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvilio.mobilemanager.plugins.Page;

import io.dcloud.common.util.JSUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private static final int W = 640, H = 480;
	private Page page;

	@Before
	public void setUp() {
		page = new Page();
	}

	@After
	public void tearDown() {
		page.close();
	}

	/** Calls scan and opens the screen it starts, as the system would. */
	private CaptureActivity scan() throws Exception {
		page.exec("QRCodeHelper", "scan", "cb1");
		ShadowActivity.IntentForResult started;
		long end = System.currentTimeMillis() + 5000;
		// The start may not be recorded at once, so the launcher is polled for up to 5 s.
		while ((started = shadowOf(page.activity).getNextStartedActivityForResult()) == null) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// Robolectric records started activities without running them, so the screen is built from
		// the recorded intent.
		return Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
	}

	/** Hands the screen's result back to the launcher, as the system does when it finishes. */
	private Page.Callback finishInto(CaptureActivity capture) throws Exception {
		assertTrue(capture.isFinishing());
		// receiveResult hands the code and data to the launcher as the answer to a request for
		// CaptureActivity, which is what the plug-in asked for.
		Intent request = new Intent(page.activity, CaptureActivity.class);
		shadowOf(page.activity).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return page.next();
	}

	/** A camera preview frame (NV21) showing text as a QR code, or nothing for null. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a full-size Y plane followed by interleaved chroma at half resolution, W*H*3/2
		// bytes: 640*480 = 307200 luma bytes plus 153600 chroma. Luma is filled with 0xff and
		// chroma with 128, the neutral value, giving a plain white frame.
		byte[] nv21 = new byte[W * H * 3 / 2];
		Arrays.fill(nv21, (byte) 0xff);
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (code.get(x, y)) {
						// Each dark module sets its luma byte to 0. The 300x300 code is offset by
						// 170 in x and 90 in y, which centres it: (640-300)/2 = 170 and
						// (480-300)/2 = 90.
						nv21[(y + 90) * W + x + 170] = 0;
					}
				}
			}
		}
		return nv21;
	}

	/** Shows the frame to the camera and waits (up to millis) until the screen finishes. */
	private static void show(CaptureActivity capture, byte[] frame, long millis) throws Exception {
		// After the frame is handed over, the loop alternates real sleeps with idling the main
		// looper, so both other threads and posted tasks get to run until the screen finishes or
		// time runs out.
		shadowOf(capture.camera).invokePreviewCallback(frame);
		long end = System.currentTimeMillis() + millis;
		while (!capture.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void scanReturnsTheTextOfTheFirstFrameWithACode() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = scan();
		SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		// surfaceCreated is called by hand with the preview's holder, and the preview must then be
		// running.
		capture.surfaceCreated(preview.getHolder());
		assertTrue(shadowOf(capture.camera).isPreviewing());

		// a frame with no code: the screen goes on to the next frame
		show(capture, frame(null), 1000);
		// After a second with no code, the screen has not finished and is still previewing.
		assertFalse(capture.isFinishing());
		assertTrue(shadowOf(capture.camera).isPreviewing());

		show(capture, frame("http://share.example/bind?acc=0571888"), 5000);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Page.Callback c = finishInto(capture);
		assertEquals("cb1", c.id);
		assertEquals(JSUtil.OK, c.status);
		assertEquals("http://share.example/bind?acc=0571888", c.message);
	}

	@Test
	public void scanWithoutCameraPermissionEndsWithNoResult() throws Exception {
		// No camera permission is granted here. Answering the request with DENIED ends the screen
		// with RESULT_CANCELED, which the plug-in must report as ERROR with the fixed message
		// below.
		CaptureActivity capture = scan();
		capture.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		Page.Callback c = finishInto(capture);
		assertEquals(JSUtil.ERROR, c.status);
		assertEquals("未扫描到任何结果", c.message);
	}
}
