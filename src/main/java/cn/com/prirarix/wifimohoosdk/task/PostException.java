/*
 * Checked exception that HttpPoster uses to carry a failure description.
 */
package cn.com.prirarix.wifimohoosdk.task;

/**
 * 封装http请求及解析过程中的异常
 *
 */
public class PostException extends Exception {
    public PostException(String message) {
        super(message);
    }
}
