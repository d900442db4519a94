/*
 * Serializable record of one diagnosis run, holding its summary values and the DetecteItem results
 * gathered through addItems.
 */
package com.zalvilio.peace.mobilemanager.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次诊断的记录
 */
public class DetectRecor implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized records readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private int errorCount;
	private int productType;
	private String time;
	/**
	 * Final and created here, so it is never null; getDetectItems returns this same list, so
	 * changes callers make show up in the record.
	 */
	private final List<DetecteItem> detectItems = new ArrayList<DetecteItem>(); // 诊断项

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void addItems(DetecteItem item) {
		detectItems.add(item);
	}

	public List<DetecteItem> getDetectItems() {
		return detectItems;
	}
}
