package com.meltara.measuresdk.log;

/**
 * 日志开关: 打开时调试日志也输出, 关闭时只输出错误。
 */
public final class MeasureLogger {
	public static boolean debug = false;

	private MeasureLogger() {
	}
}
