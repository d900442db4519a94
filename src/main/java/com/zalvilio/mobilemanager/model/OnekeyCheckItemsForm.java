/*
 * One check item with a code, a name and its position in the list; the same mutable type serves
 * both the item-list reply and the result reply.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 宽带体检的一个检测项: 项目列表回复中 code 为项目编码、name 为项目名称; 检测回复中 code 为结果码、name 为结果
 */
public class OnekeyCheckItemsForm {

	private String code;
	private String name;
	private int num; // 检测项在列表中的序号

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
