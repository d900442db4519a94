/*
 * Hashes a file in 8 KB chunks and returns the digest as hex text.
 */
package com.zalvilio.mobilemanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的 MD5 校验码
 */
public class Md5Util {

	/**
	 * @return 32 位小写十六进制校验码, 文件读不出时为 ""
	 */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff makes each byte a non-negative int, and %02x pads it to two
				// digits, so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			LogUtil.logError("getFileMD5", e);
			return "";
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is treated as a fatal state rather
			// than a normal result.
			throw new IllegalStateException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
