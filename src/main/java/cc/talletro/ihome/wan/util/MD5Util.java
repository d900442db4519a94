/*
 * Hashes a string's default-charset bytes with MD5 and returns the 16-byte digest as 32 lowercase
 * hex digits.
 */
package cc.talletro.ihome.wan.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * @param str
     * @return md5加密后的字符串
     */
    public static String encrypt(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] byteDigest = md.digest();

            StringBuffer builder = new StringBuffer();
            for (int i = 0; i < byteDigest.length; i++) {
                // The mask turns the signed byte into 0-255, so -1 becomes ff rather than
                // ffffffff.
                String string = Integer.toHexString((int) (byteDigest[i] & 0x000000ff));
                // Values below 16, such as 0x0a, give a single digit like "a" and need a leading
                // zero to keep two digits per byte.
                if (string.length() == 1) {
                    string = "0" + string;
                }
                builder.append(string);
            }
            str = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        }

        // If MD5 is unavailable, str is never reassigned and the input comes back unchanged.
        return str;
    }

}
