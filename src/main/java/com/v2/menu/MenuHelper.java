/*
 * Fetches the home and service-mall menu lists from the server and saves each tab's list as JSON
 * text in PreferenceStore under its key. It calls back only when the saved text changes. Both
 * entry points share loadedKeys, so a key stops being fetched after one successful load, until
 * resetMenus clears the set. prepareMenus pads a list to whole pages of PAGE_SIZE, and
 * getDrawableId maps an icon name to a resource.
 */
package com.v2.menu;

import android.app.Activity;
import android.content.Context;

import com.v2.model.MenuModel;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页菜单(dyn_menu_页签)与服务商城菜单(dyn_shop_页签): 从服务器取下保存, 更新后通知页面
 */
public class MenuHelper {
	/** 每页菜单数 */
	static final int PAGE_SIZE = 8;
	/** 本次运行已取过的菜单 */
	static final Set<String> loadedKeys = new HashSet<String>();

	/** 首页菜单 */
	public static void setupPrimary(Activity activity, int tabIndex, MenuCallback callback) {
		load(activity, Constants.URL_DYNAMIC_MENU, "dyn_menu_" + tabIndex, tabIndex, callback);
	}

	/** 服务商城菜单 */
	public static void setupSecondary(Activity activity, int tabIndex, MenuCallback callback) {
		load(activity, Constants.URL_DYNAMIC_SERVERSHOP, "dyn_shop_" + tabIndex, tabIndex, callback);
	}

	private static void load(final Activity activity, String url, final String key, int tabIndex,
			final MenuCallback callback) {
		// A key is added only after a successful response, so a call made after a failure, or
		// while a request is still pending, sends another request.
		if (loadedKeys.contains(key)) {
			return;
		}
		List params = RequestParams.buildDefaultHeaders();
		params.add(new org.apache.http.message.BasicNameValuePair("tabIndex", String.valueOf(tabIndex)));
		new RequestDao(activity, new UICallBackDao() {
			@Override
			public void callBack(Object data) {
				// Anything other than a JSON object with result 0 is ignored, which leaves the key
				// unloaded and the saved list unchanged.
				if (!(data instanceof JSONObject) || ((JSONObject) data).optInt("result", -1) != 0) {
					return;
				}
				loadedKeys.add(key);
				JSONArray list = ((JSONObject) data).optJSONArray("list");
				PreferenceStore store = new PreferenceStore(activity);
				String saved = store.getString(key, "");
				String loaded = list == null ? "" : list.toString();
				// A missing list is saved as an empty string. The callback fires only when the
				// text differs from the saved text and the activity is not finishing, so an
				// unchanged menu causes no redraw.
				if (!loaded.equals(saved) && !activity.isFinishing()) {
					store.putString(key, loaded);
					callback.onMenuRefresh();
				}
			}
		}).requestUrl(url, params, false, false);
	}

	/**
	 * 补足整页: 不足 8 个的一页以不可点的空菜单(编码 -1)补齐
	 */
	public static void prepareMenus(List<MenuModel> menus) {
		// Pads with blanks until the size is a non-zero multiple of PAGE_SIZE: 0 items get 8
		// blanks, 10 items get 6 to reach 16, and 8 items get none.
		while (menus.size() == 0 || menus.size() % PAGE_SIZE != 0) {
			MenuModel blank = new MenuModel();
			blank.setMenuName("");
			blank.setMenuCode(-1);
			blank.setAddress("");
			menus.add(blank);
		}
	}

	/**
	 * 账号变化: 之后的 setupPrimary/setupSecondary 重新从服务器取菜单
	 */
	public static void resetMenus() {
		loadedKeys.clear();
	}

	/** 按名称取图片, 没有时为占位图 */
	public static int getDrawableId(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable has that name, and 0 selects the placeholder.
		return id == 0 ? R.drawable.placeholder_grid_item : id;
	}
}
