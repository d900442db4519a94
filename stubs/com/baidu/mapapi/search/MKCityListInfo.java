/* Stand-in for the Baidu map SDK: a city where a search found places. */
package com.baidu.mapapi.search;

public class MKCityListInfo {
	public String city;
	public int num;
}
