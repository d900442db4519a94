/*
 * Callbacks for usage statistics: entering a feature and counting operations within it.
 */
package com.v2.moni;

/**
 * 页面的功能使用统计
 */
public interface MoniListener {

	/** 进入功能 */
	void startMoni(int monitorTag);

	/** 记录功能下的一次操作 */
	void addMoni(int monitorTag, int moniCount);

	void addMoni(int moduleCount, int subModuleCount, int monitorTag);
}
