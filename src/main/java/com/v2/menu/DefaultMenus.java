package com.v2.menu;

import com.v2.model.MenuModel;
import com.v2.model.ServiceMallModel;
import com.zalvilio.mobilemanager.util.Constants;

import java.util.ArrayList;

/**
 * 服务器没有下发菜单时使用的内置菜单
 */
public class DefaultMenus {

	public static ArrayList<MenuModel> create() {
		ArrayList<MenuModel> menus = new ArrayList<MenuModel>();
		menus.add(menu("宽带信号侦测", 1001, "mt:native:wifi", 0, 0));
		menus.add(menu("智能路由器", 1002, "mt:native:router", 1, 1));
		menus.add(menu("故障单", 1004, "mt:native:repair", 0, 0));
		menus.add(menu("上下行提速", 1005, "mt:native:speedup", 0, 0));
		menus.add(menu("宽带测速", 1006, "mt:native:speed", 0, 0));
		menus.add(menu("签到", 1007, "mt:inside:" + Constants.URL_QDZLL, 1, 1));
		menus.add(menu("常见问题", 1009, "mt:native:problem", 0, 0));
		menus.add(menu("服务商城", 1010, "mt:inside:" + Constants.URL_SERVICESHOP, 0, 0));
		return menus;
	}

	private static MenuModel menu(String name, int code, String address, int needLogin, int needBrandAccount) {
		MenuModel model = new MenuModel();
		model.setMenuName(name);
		model.setMenuCode(code);
		model.setAddress(address);
		model.setNeedLogin(needLogin);
		model.setNeedBrandAccount(needBrandAccount);
		return model;
	}

	public static ArrayList<ServiceMallModel> getShopMenus() {
		ArrayList<ServiceMallModel> menus = new ArrayList<ServiceMallModel>();
		menus.add(shop("订购服务列表", 1, Constants.URL_DGLB));
		menus.add(shop("历史订购记录查询", 2, Constants.URL_DGLS));
		menus.add(shop("最新优惠", 3, Constants.URL_QDZLL));
		return menus;
	}

	private static ServiceMallModel shop(String title, int code, String address) {
		ServiceMallModel model = new ServiceMallModel();
		model.setTitle(title);
		model.setMenuCode(code);
		model.setAddress(address);
		return model;
	}
}
