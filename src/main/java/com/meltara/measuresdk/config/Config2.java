package com.meltara.measuresdk.config;

/**
 * 测速 SDK 的配置: 调用方在测速前设置服务地址和开关, SDK 各处读取。
 */
public final class Config2 {
	/** 测速服务地址, 如 http://host:port */
	public static String serverUrl;
	/** 调试模式: 出错时直接弹出提示, 不回调 toast(code) */
	public static boolean debugMode = false;
	/** 是否接受游客 (OK_GuestUser) 的 IP 反查结果 */
	public static boolean guestEnabled = false;
	/** 预热时间 (ms), 这段时间的下载量不计入结果 */
	public static int delayMs = 5000;
	/** HTTP 连接和读取超时 (ms) */
	public static final int HTTP_TIMEOUT = 15000;
	/** 读取应答的缓冲区大小 */
	public static final int BUFFER_SIZE = 8 * 1024;

	private Config2() {
	}
}
