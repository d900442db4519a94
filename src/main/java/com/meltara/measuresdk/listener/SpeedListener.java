package com.meltara.measuresdk.listener;

/**
 * 测速过程的回调。
 */
public interface SpeedListener {
	/** 出错提示码: 1 无网络, 2 请求失败, 3 IP 反查失败, 4 获取节点失败, 5 保存结果失败, 6 测速中断 */
	void toast(int what);

	/** 当前下载速度 (kb/s) */
	void measure(int what);

	void failure(String errorMessage);

	/** 测速完成: 平均速率, 峰值速率 (kb/s), 平均速率折合的带宽 */
	void compelte(int download, int upload, float earliestTime);
}
