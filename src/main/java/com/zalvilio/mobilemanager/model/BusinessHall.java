/*
 * Declares no fields; only its type and serialization version exist.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 附近营业厅列表中的一个营业厅(交给地图页面显示)
 */
public class BusinessHall implements Serializable {

	private static final long serialVersionUID = 1L;
}
