/*
 * Message codes for the QR scanning flow, covering decode outcomes, restart, result delivery,
 * decode start and quit, each value distinct so handlers can switch on them.
 */
package com.zalvilio.mobilemanager.plugins.qrcode;

/**
 * 二维码常量池
 *
 */
public class QRCodeConstants {
    /**
     * 解析成功
     */
    public static final int DECODE_SUCCESS = 1;

    /**
     * 解析失败
     */
    public static final int DECODE_ERROR = -1;

    /**
     * 解析失败，重新解析
     */
    public static final int RESTART_PREVIEW = -2;

    /**
     * 返回解析结果
     */
    public static final int RESULT_SCAN_RESULT = 2;

    public static final int LAUNCH_PRODUCT_QUERY = 3;

    /**
     * 开始解析
     */
    public static final int DECODE = 4;

    /**
     * 退出
     */
    public static final int QUIT = 5;
}
