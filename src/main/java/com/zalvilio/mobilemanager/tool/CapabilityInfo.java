/*
 * Holds the readings as display-ready strings plus raw byte arrays. Its package-private fields are
 * written directly by CapabilityLoader and exposed through read-only getters.
 */
package com.zalvilio.mobilemanager.tool;

/**
 * 手机性能页展示的数据, 由 CapabilityLoader 填写. 存储数组为 {总量, 可用}, 单位字节.
 */
public class CapabilityInfo {
	String cpuName;
	String cpuFreq;
	String cpuCores;
	String ramTotal;
	String ramAvail;
	/**
	 * Percent of full charge, left at 0 when no battery intent was available.
	 */
	int batteryLevel;
	String cameraInfo;
	String screenInfo;
	long[] romStorage;
	long[] sdStorage;
	long[] dataStorage;

	public String getCpuName() {
		return cpuName;
	}

	public String getCpuFreq() {
		return cpuFreq;
	}

	public String getCpuCores() {
		return cpuCores;
	}

	public String getRamTotal() {
		return ramTotal;
	}

	public String getRamAvail() {
		return ramAvail;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public String getCameraInfo() {
		return cameraInfo;
	}

	public String getScreenInfo() {
		return screenInfo;
	}

	/**
	 * Returns the array itself, not a copy, so callers share it with this object.
	 */
	public long[] getRomStorage() {
		return romStorage;
	}

	public long[] getSdStorage() {
		return sdStorage;
	}

	public long[] getDataStorage() {
		return dataStorage;
	}
}
