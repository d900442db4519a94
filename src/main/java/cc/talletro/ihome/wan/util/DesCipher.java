/*
 * Encrypts and decrypts strings with DES in ECB mode, carrying the ciphertext as uppercase hex.
 * setKey must run first because it builds both ciphers from the key. Until it succeeds, encrypt
 * and decrypt hit null ciphers, log the exception and return null. encrypt zero-pads the text's
 * bytes to whole 8-byte blocks, and decrypt trims that padding off again.
 */
package cc.talletro.ihome.wan.util;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    private static final char[] HEX_CHARS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F' };

    private static String TRANSFORMATION = "DES/ECB/NoPadding";

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    private String key;

    public DesCipher() {

    }

    public void setKey(String key) {
        SecureRandom sr = new SecureRandom();

        try {
            this.key = key;
            // DESKeySpec takes the first 8 bytes of the key's default-charset bytes. A shorter key
            // throws, and the exception is only logged, so the ciphers stay as they were.
            DESKeySpec dks = new DESKeySpec(key.getBytes());

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);

            encryptCipher = Cipher.getInstance(TRANSFORMATION);
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
            decryptCipher = Cipher.getInstance(TRANSFORMATION);
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, sr);

        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public String getKey() {
        return key;
    }

    public static String toHex(byte[] b) {
        int len = b.length;
        char[] data = new char[len * 2];
        for (int i = 0, j = 0; i < len; i++) {
            // The high nibble comes first, and the mask brings the sign-extended shift back to
            // 0-15, so byte 0xA5 gives 'A' then '5'.
            data[j++] = HEX_CHARS[b[i] >>> 4 & 0x0f];
            data[j++] = HEX_CHARS[b[i] & 0x0f];
        }
        return new String(data);
    }

    public static byte[] fromHex(String xstr) {
        int len = xstr.length();

        // Each byte takes two hex digits; with an odd length the last substring runs past the end
        // and throws.
        byte[] d = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            String q = xstr.substring(i, i + 2);
            d[i / 2] = (byte) Integer.parseInt(q, 16);
        }
        return d;

    }

    public String encrypt(String test) {
        try {
            byte[] cleartext =test.getBytes();
            // pad with zero bytes to a multiple of the 8-byte DES block
            if(cleartext.length%8>0){
                // For 13 bytes the new length is 13/8*8+8 = 16, so three zero bytes are appended.
                cleartext = Arrays.copyOf(cleartext, cleartext.length/8*8+8);
            }
            byte[] ciphertext = encryptCipher.doFinal(cleartext);
            return toHex(ciphertext);

        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    public String decrypt(String test) {
        try {
            byte[] ciphertext = fromHex(test);
            byte[] cleartext = decryptCipher.doFinal(ciphertext);
            // trim strips the trailing zero padding, along with any leading or trailing whitespace
            // or control characters in the original text.
            return new String(cleartext).trim();
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

}
