/*
 * Holds one snapshot of device details for display: the device serial number, system version,
 * memory and storage capacities, and CPU details. Values are set one at a time through setters and
 * read back unchanged by getters. Nothing is computed, validated or defaulted here beyond Java
 * defaults, so unset strings and arrays are null and cpuCores is 0.
 */
package com.zalvilio.mobilemanager.tool;

public class PhoneInfoModel {
	private String IMEI;// 手机串号
	private String systemVersion;// 系统版本
	/**
	 * The capacity fields hold ready-made text; the long arrays below hold raw sizes whose layout
	 * is decided by whoever fills them.
	 */
	private String RAMCapacility;// 运存大小
	private String ROMCapacility;// ROM大小
	private String SDCapacility;// SD卡
	private String phoneModel;// 手机型号
	private String cpuName;// CPU型号
	private int cpuCores;// CPU内核数量
	private String MaxCpuFreq;// CPU最高频
	private String MinCpuFreq;// CPU最低频

	private long[] sdCardSize;// sd卡内存
	private long[] romSize;// ROM内存
	private long[] memorySize;// 运存

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getRAMCapacility() {
		return RAMCapacility;
	}

	public void setRAMCapacility(String rAMCapacility) {
		RAMCapacility = rAMCapacility;
	}

	public String getROMCapacility() {
		return ROMCapacility;
	}

	public void setROMCapacility(String rOMCapacility) {
		ROMCapacility = rOMCapacility;
	}

	public String getSDCapacility() {
		return SDCapacility;
	}

	public void setSDCapacility(String sDCapacility) {
		SDCapacility = sDCapacility;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getCpuName() {
		return cpuName;
	}

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}

	public int getCpuCores() {
		return cpuCores;
	}

	/**
	 * The core count is an int, unlike the CPU frequency fields, which are kept as text.
	 */
	public void setCpuCores(int cpuCores) {
		this.cpuCores = cpuCores;
	}

	public String getMaxCpuFreq() {
		return MaxCpuFreq;
	}

	public void setMaxCpuFreq(String maxCpuFreq) {
		MaxCpuFreq = maxCpuFreq;
	}

	public String getMinCpuFreq() {
		return MinCpuFreq;
	}

	public void setMinCpuFreq(String minCpuFreq) {
		MinCpuFreq = minCpuFreq;
	}

	/**
	 * Arrays are stored and returned by reference, so a caller's changes to one show up in this
	 * model and in every other holder of the same array.
	 */
	public long[] getSDCardSize() {
		return sdCardSize;
	}

	public void setSDCardSize(long[] sdCardSize) {
		this.sdCardSize = sdCardSize;
	}

	public long[] getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(long[] memorySize) {
		this.memorySize = memorySize;
	}

	public long[] getRomSize() {
		return romSize;
	}

	public void setRomSize(long[] romSize) {
		this.romSize = romSize;
	}

}
