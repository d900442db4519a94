/*
 * Encodes text as a QR code with ZXing, paints it into an ARGB bitmap in caller-chosen colours and
 * writes it as a PNG file. On any failure it deletes the file and returns null.
 */
package com.zalvilio.mobilemanager.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片
 */
public final class ZingUtil {

	private ZingUtil() {
	}

	/**
	 * 把 text 编成 width x height 的二维码, 以 PNG 写入 path
	 *
	 * @param backColor 底色 (ARGB)
	 * @param codeColor 码点颜色 (ARGB)
	 * @return 写成时为 path, 内容为空或写入失败时为 null
	 */
	public static String getQRImage(String text, int width, int height, int backColor, int codeColor, String path) {
		// Blank text or a non-positive size returns null before any file is touched.
		if (Utils.isEmpty(text) || width <= 0 || height <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		OutputStream out = null;
		boolean written = false;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			// Row-major pixel buffer: a 200 x 200 code fills 40000 ints, with pixel (x, y) at y *
			// width + x and dark modules in codeColor.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? codeColor : backColor;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			out = new FileOutputStream(path);
			// compress returns false if the PNG could not be written, which also leads to the
			// cleanup below; encoding or I/O exceptions leave written false.
			written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (WriterException e) {
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A failed close may leave the file truncated, so it counts as a failed write.
					written = false;
				}
			}
		}
		if (!written) {
			// 不留下写了一半的图片
			new File(path).delete();
			return null;
		}
		return path;
	}
}
