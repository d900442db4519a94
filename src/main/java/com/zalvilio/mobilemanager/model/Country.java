/*
 * Carries one roaming country: its code, name, flag icon address, popular flag, pinyin and index
 * letter. Each field has a plain accessor with no checks, and the class is Serializable so
 * instances can be passed in serialized form.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 漫游国家(国家列表回复 countries 中的一项)
 */
public class Country implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String countryCode; // 国家代号
	private String countryName; // 国家名称
	private String icoUrl; // 国旗图标
	private boolean popular; // 热门国家
	private String pinyin; // 拼音
	private String index; // 索引字母

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setIcoUrl(String icoUrl) {
		this.icoUrl = icoUrl;
	}

	public boolean isPopular() {
		return popular;
	}

	public void setPopular(boolean popular) {
		this.popular = popular;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
