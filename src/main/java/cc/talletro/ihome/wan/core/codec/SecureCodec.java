/*
 * Frames outgoing text as the codec's key followed by its cipher text, and reverses that by
 * rebuilding a DES cipher from the leading key.
 */
package cc.talletro.ihome.wan.core.codec;

import cc.talletro.ihome.wan.core.network.TcpConnection;
import cc.talletro.ihome.wan.util.DesCipher;

public class SecureCodec extends TcpConnection {

    @Override
    public String encrypt(String content) {
        String key = getCodec().encrypt(content);
        // Decode assumes this key prefix is exactly eight characters long.
        String data = getCodec().getKey() + key;
        return data;
    }

    @Override
    public String decode(String content) {
        // the first 8 characters carry the DES key, the rest is the cipher text
        String desKey = content.substring(0, 8);
        DesCipher desCipher = new DesCipher();
        desCipher.setKey(desKey);
        String clearData = desCipher.decrypt(content.substring(8));
        return clearData;
    }
}
