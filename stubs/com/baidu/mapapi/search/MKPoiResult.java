/* Stand-in for the Baidu map SDK: the places of one search page, or the cities that hold places
 * when the search found none near the point. */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
	private final ArrayList<MKCityListInfo> cities = new ArrayList<MKCityListInfo>();

	void add(MKPoiInfo info) {
		pois.add(info);
	}

	void addCity(MKCityListInfo info) {
		cities.add(info);
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public int getCityListNum() {
		return cities.size();
	}

	public MKCityListInfo getCityListInfo(int index) {
		return cities.get(index);
	}
}
