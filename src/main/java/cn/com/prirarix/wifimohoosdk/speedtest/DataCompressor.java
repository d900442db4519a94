/*
 * Turns a string into Base64 text of a zip archive with one entry, "0". That entry holds the
 * Java-serialized form of the string's UTF-8 byte array, so a reader has to Base64-decode, unzip
 * that entry and deserialize a byte[] to get the text back.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataCompressor {
    public static String compress(String encrypt_data) throws UnsupportedEncodingException {
        byte[] input = encrypt_data.getBytes("UTF-8");
        byte[] compressed = null;
        ZipOutputStream zos = null;
        ByteArrayOutputStream bos = null;
        try {
            Logger2.logInfo("QQ", "=============数据流压缩开始，传入任意类型对象即可===========");
            bos = new ByteArrayOutputStream();
            zos = new ZipOutputStream(bos);
            //开始压缩
            zos.putNextEntry(new ZipEntry("0"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // writeObject puts the serialization header and the array's class descriptor ahead of
            // the bytes, so the zip entry is larger than the raw UTF-8 input.
            oos.writeObject(input);
            zos.write(baos.toByteArray());
            // finish writes the zip's directory too, before the bytes are taken
            zos.finish();
            compressed = bos.toByteArray();
        } catch (IOException e) {
            Logger2.logInfo("QQ", "=============数据流压缩失败===========");
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            Logger2.logInfo("QQ", "=============数据流压缩结束，返回字节类型，可以直接传输===========");
        }
        // Base64.DEFAULT breaks the output into lines and ends it with a newline, so a receiver
        // must accept embedded line breaks.
        return Base64.encodeToString(compressed, 0, compressed.length, Base64.DEFAULT);
    }
}
