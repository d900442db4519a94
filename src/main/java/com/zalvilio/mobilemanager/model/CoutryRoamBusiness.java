/*
 * Public-field record of one service hall, one per element of CountryRoam's list; Gson fills it
 * when CountryRoam is parsed, and toString prints all six fields.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 国际漫游某个国家的营业厅列表
 * 
 */
public class CoutryRoamBusiness implements Serializable{
    private static final long serialVersionUID = 1L;
    public String name;			//营业厅名称
    public String city;			//城市
    public String address;		//地址
    public String longitude;	//经纬度
    public String dimensions;	//经纬度
    public String scope_business;  //业务范围
    @Override
    public String toString() {
	return "CoutryRoamBusiness [name=" + name + ", city=" + city
		+ ", address=" + address + ", longitude=" + longitude
		+ ", dimensions=" + dimensions + ", scope_business=" + scope_business + "]";
    }
}
