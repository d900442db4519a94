/*
 * Tests the my-QR-code screen and naming a referrer, either by scanning a code or by typing a
 * phone number. setUp adds a second account, OTHER, and sets the ringer to silent. decode reads a
 * QR code back from an image, and frame draws a QR code into a raw camera preview buffer, which
 * the test feeds to the capture screen's camera through its shadow. The scanned text travels back
 * as the "result" extra into V2_MyZing, which sends it to the back end and reports the outcome
 * with a toast.
 */
package com.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.v2.zxing.V2_ZXingCaptureActivity;
import com.v2.zxing.camera.CameraManager;
import com.zalvilio.mobilemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.BackEnd;
import standin.BaseRoutes;
import standin.V2Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My QR code (opened from the my-broadband tab) and scanning another user's code to name them referrer. */
@RunWith(RobolectricTestRunner.class)
public class ZingTest {
	/**
	 * The account whose code is scanned or whose number is typed, and who must end up as PHONE's
	 * referrer.
	 */
	static final String OTHER = "13800000002";
	BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = V2Screens.backEnd();
		BaseRoutes.of(backEnd).accounts.put(OTHER, new BaseRoutes.Account(OTHER, "other123"));
		// the phone is on silent: the scanner vibrates without the beep
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	/** The text of the QR code in an image. */
	static String decode(BufferedImage image) throws Exception {
		// getRGB with scan size equal to the width returns packed ARGB ints row by row, which is
		// the layout RGBLuminanceSource expects.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/** A camera preview frame (NV21, 640x480) showing the text as a QR code. */
	static byte[] frame(String text) throws Exception {
		int w = 640, h = 480;
		// NV21 holds w × h luma bytes followed by w × h / 2 interleaved chroma bytes: 640 × 480 =
		// 307200 plus 153600 gives 460800.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 0xff);
		// Luma is white (0xff) everywhere and chroma is 128, the neutral value, so the frame is a
		// grey-scale image with no colour.
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (code.get(x, y)) {
					// Only luma is changed; dark modules are set to 0 at offset 170, 90, which
					// centres the 300 × 300 code because (640 − 300) / 2 = 170 and (480 − 300) / 2
					// = 90.
					nv21[(y + 90) * w + x + 170] = 0;
				}
			}
		}
		return nv21;
	}

	@Test
	public void myCodeShowsAndAScannedCodeNamesItsOwnerReferrer() throws Exception {
		V2_HomeActivity home = V2Screens.signedInUserTab(R.id.ewm);
		// Peeked before follow consumes it, so its "zing" extra can be read afterwards.
		Intent opened = shadowOf(home).peekNextStartedActivity();
		V2_MyZing zing = V2Screens.follow(home, V2_MyZing.class).get();

		// my code: the image the back end draws for the address, which carries my passport code
		ImageView image = (ImageView) zing.findViewById(R.id.qr_image);
		V2Screens.await(() -> image.getDrawable() != null);
		// Waiting for the drawable only shows that the screen has loaded; the code itself is
		// decoded from an image fetched again from the URL in the "zing" extra.
		String mine = decode(ImageIO.read(new URL(opened.getStringExtra("zing"))));
		assertTrue(mine, mine.contains("passportCode=" + BaseRoutes.of(backEnd).accounts.get(V2Screens.PHONE).passportCode));

		// scan the other user's code
		zing.findViewById(R.id.btn_swan).performClick();
		Intent scan = shadowOf(zing).peekNextStartedActivity();
		V2_ZXingCaptureActivity capture = V2Screens.follow(zing, V2_ZXingCaptureActivity.class).get();
		// The surface callback is called by hand so that CameraManager holds a camera before its
		// private field is read.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		// CameraManager keeps its camera in a private field, so reflection is needed to hand the
		// Camera to its shadow.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		String theirs = backEnd.url() + "/agent/3/uc/ewm.html?timestamp=1&clientType=android&channel=GW&passportCode="
				+ BaseRoutes.of(backEnd).accounts.get(OTHER).passportCode + "&accountType=201&account=" + OTHER + "&userType=0";
		// The frame is delivered through the preview callback as if the camera had captured it,
		// and the capture screen decodes it and finishes.
		shadowOf(camera).invokePreviewCallback(frame(theirs));
		V2Screens.await(capture::isFinishing);
		// The capture screen returns the decoded text unchanged in the "result" extra.
		assertEquals(theirs, shadowOf(capture).getResultIntent().getStringExtra("result"));

		// Reset so that the wait below only sees a toast raised after the result is delivered.
		ShadowToast.reset();
		shadowOf(zing).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		V2Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		assertEquals(OTHER, V2Routes.of(backEnd).referrers.get(V2Screens.PHONE));
		// The referral is recorded in one direction only: OTHER gets no referrer.
		assertNull(V2Routes.of(backEnd).referrers.get(OTHER));
	}

	@Test
	public void aGroupCodeWithoutAnAddressIsSent() throws Exception {
		V2_HomeActivity home = V2Screens.signedInUserTab(R.id.ewm);
		V2_MyZing zing = V2Screens.follow(home, V2_MyZing.class).get();
		zing.findViewById(R.id.btn_swan).performClick();
		Intent scan = shadowOf(zing).peekNextStartedActivity();

		ShadowToast.reset();
		// The result is handed in directly, without the camera; text with no address part makes
		// the screen show the invalid-code toast.
		shadowOf(zing).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "channel=GW&userType=1"));
		V2Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTypedPhoneNumberNamesItsOwnerReferrer() throws Exception {
		V2_HomeActivity home = V2Screens.signedInUserTab(R.id.ewm);
		V2_MyZing zing = V2Screens.follow(home, V2_MyZing.class).get();
		View panel = zing.findViewById(R.id.recommend_panel);
		// The recommend panel becomes visible only after the screen has loaded, so the test waits
		// for it before typing.
		V2Screens.await(() -> panel.getVisibility() == View.VISIBLE);

		EditText phone = (EditText) zing.findViewById(R.id.phone_to_submit);
		// Seven digits fail the phone check at once, which is why the toast is asserted without
		// waiting.
		phone.setText("1380000");
		zing.findViewById(R.id.submit_btn).performClick();
		assertEquals("请填写正确手机号！", ShadowToast.getTextOfLatestToast());
		phone.setText(OTHER);
		zing.findViewById(R.id.submit_btn).performClick();
		// The panel hides once the submission succeeds, and by then the back end has stored the
		// referrer.
		V2Screens.await(() -> panel.getVisibility() == View.GONE);
		assertEquals(OTHER, V2Routes.of(backEnd).referrers.get(V2Screens.PHONE));
	}
}
