/*
 * Encrypts a string with AES, using a 16-character key read from the app's string resources, and
 * returns the ciphertext as lowercase hex.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.content.Context;

import cn.com.prirarix.wifimohoosdk.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	public static String encrypt(String content, Context context) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String result = null;
		String sKey = context.getString(R.string.secret_key);
		if (sKey == null) {
			System.out.print("Key为空null");
			// callers catch this and send the text unencrypted
			throw new InvalidKeyException("Key为空null");
		}
		// 判断Key是否为16位
		if (sKey.length() != 16) {
			System.out.print("Key长度不是16位");
			throw new InvalidKeyException("Key长度不是16位");
		}
		// The ASCII bytes of the key string are used directly as the key, so 16 characters give a
		// 128-bit key.
		byte[] raw = sKey.getBytes("ASCII");
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(content.getBytes());
		// toHexString returns uppercase, so the result is lowered again here; its length is always
		// twice the ciphertext byte count.
		result = toHexString(encrypted).toLowerCase();

		return result;
	}

	public static String toHexString(byte[] b) {
		// byte array to hex string
		String sTemp = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF maps a negative byte into 0-255, e.g. -1 becomes 255 and prints as
			// ff instead of the sign-extended ffffffff.
			String sTempIn = Integer.toHexString(b[i] & 0xFF);
			// Single-digit values get a leading zero, e.g. 10 gives 0a, so every byte takes
			// exactly two characters.
			if (sTempIn.length() == 1)
				sTemp += "0" + sTempIn;
			else
				sTemp += sTempIn;
		}
		return sTemp.toUpperCase();
	}

}
