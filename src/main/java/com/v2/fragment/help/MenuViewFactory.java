package com.v2.fragment.help;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.v2.menu.MenuHelper;
import com.v2.model.MenuModel;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.peace.mobilemanager.business.CityInfo;

import java.util.List;

/**
 * 首页菜单格、页码点, 以及首页显示用的文字(WiFi 名称、地区名、信号格数)
 */
public class MenuViewFactory {

	/**
	 * 一个菜单格: 图标与名称; 故障单(1004)和签到(1007)格里有提示文字/红点
	 */
	public static View createMenuView(Activity activity, MenuModel model, boolean isDefMenu) {
		View view = activity.getLayoutInflater().inflate(R.layout.v2_item_home_menu, null);
		ImageView icon = (ImageView) view.findViewById(R.id.menu_icon);
		TextView name = (TextView) view.findViewById(R.id.menu_name);
		name.setText(model.getMenuName());
		if (model.getMenuCode() == -1) {
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setImageResource(MenuHelper.getDrawableId(activity, "menu_" + model.getMenuCode()));
		}
		view.findViewById(R.id.signInHint).setVisibility(View.GONE);
		return view;
	}

	/** 页码点 */
	public static RadioButton createIndicator(Activity activity) {
		RadioButton indicator = new RadioButton(activity);
		indicator.setClickable(false);
		return indicator;
	}

	/** 去掉系统给 WiFi 名称加的引号 */
	public static String formatSsid(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** 区号对应的地市名, 找不到时为空 */
	public static String getAreaName(Context context, String areaCode) {
		if (areaCode == null) {
			return "";
		}
		List<CityInfo.CityItem> cities = new CityInfo(context).getCityList();
		for (CityInfo.CityItem city : cities) {
			if (areaCode.equals(city.getCode())) {
				return city.getName();
			}
		}
		return "";
	}

	/** 信号强度折合的格数(0 到 numLevels-1) */
	public static int calculateSignalLevel(int rssi, int numLevels) {
		return WifiManager.calculateSignalLevel(rssi, numLevels);
	}
}
