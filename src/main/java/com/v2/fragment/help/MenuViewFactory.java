package com.v2.fragment.help;

import android.content.Context;

import com.zalvilio.peace.mobilemanager.business.CityInfo;

import java.util.List;

/**
 * 首页菜单与提示文字的辅助方法
 */
public class MenuViewFactory {

	/**
	 * 区号对应的城市名称(城市列表中没有时为空串)
	 */
	public static String getAreaName(Context context, String areaCode) {
		List<CityInfo.CityItem> cities = new CityInfo(context).getCityList();
		if (cities != null && areaCode != null) {
			for (CityInfo.CityItem city : cities) {
				if (areaCode.equals(city.getCode())) {
					return city.getName();
				}
			}
		}
		return "";
	}

	/**
	 * 去掉系统给 SSID 加的引号, 如 "ChinaNet-abc" 为 ChinaNet-abc
	 */
	public static String trimSsid(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
