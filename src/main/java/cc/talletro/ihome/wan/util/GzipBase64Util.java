package cc.talletro.ihome.wan.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Text packed as gzip and then Base64, as the "v" field of cmd 406 carries it.
 */
public class GzipBase64Util {

    public static String compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("UTF-8"));
        gzip.close();
        return Base64.encodeBase64String(out.toByteArray());
    }

    public static String deCompress(String packed) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decodeBase64(packed)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = gzip.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        gzip.close();
        return out.toString("UTF-8");
    }
}
