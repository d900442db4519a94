/*
 * Login-related UI for the home screen: opening the login page for a result, passing activity
 * results to the share SDK for third-party authorization, prompting to bind a broadband account, a
 * one-time paging hint, switching the current broadband account, and setting the application's
 * login flag. Most helpers are static and change V2_HomeActivity fields directly. Only
 * onActivityResult needs an instance, and attach must be called before it so the share SDK
 * receives a non-null activity.
 */
package com.v2.util;

import android.app.Activity;
import android.content.Intent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.umeng.socialize.UMShareAPI;
import com.v2.activity.V2_HomeActivity;
import com.v2.activity.V2_LinkBrandActivity;
import com.v2.activity.V2_LoginActivity;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录: 打开登录页; 登录页上第三方账号授权的结果交给分享 SDK; 首页上与登录、宽带账号有关的提示
 */
public class LoginHelper {
	private Activity activity;

	/**
	 * 打开登录页, 登录结果以 SuperActivity.LOGIN_REQUEST 交回
	 */
	public static void startLogin(Activity activity) {
		// The login page receives moduleId -1, LoginTitleType 0 and a from value naming the
		// calling class.
		Intent intent = new Intent(activity, V2_LoginActivity.class);
		intent.putExtra("moduleId", -1);
		intent.putExtra("LoginTitleType", 0);
		intent.putExtra("from", "src:" + activity.getClass().getName());
		activity.startActivityForResult(intent, SuperActivity.LOGIN_REQUEST);
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded, whatever its request code.
		UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 需要宽带账号的功能: 未登录时先登录, 已登录时去关联宽带账号
	 */
	public static void login(V2_HomeActivity activity) {
		// When not logged in, this starts login with code -1. Otherwise it goes straight to the
		// broadband-binding page, even if an account is already bound.
		if (!activity.isLoggedIn()) {
			activity.startLoginForResult(-1);
		} else {
			activity.startActivity(new Intent(activity, V2_LinkBrandActivity.class));
		}
	}

	/** 提示先关联宽带账号 */
	public static void showBindAccountHint(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("系统提示").setMessage("您还没有关联宽带账号，是否现在关联？")
				.setPositiveButton("去关联", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, V2_LinkBrandActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void showWeakSignalHint(Activity activity) {
		ToastUtil.show(activity, "当前WiFi信号弱，建议靠近无线路由器");
	}

	/** 首次使用时提示菜单可以翻页 */
	public static void showMenuHint(Activity activity) {
		PreferenceStore store = new PreferenceStore(activity);
		// Reads true when the flag is unset. The flag is cleared before the toast, so the hint
		// shows once until the preference is removed.
		if (store.getBoolean("v2_menuHint", new Boolean[]{true})) {
			store.putBoolean("v2_menuHint", false);
			ToastUtil.show(activity, "左右滑动可查看更多功能");
		}
	}

	/** 登录后还没有关联宽带账号时提示关联 */
	public static void showLoginHint(V2_HomeActivity activity) {
		if (!activity.hasBoundAccount()) {
			showBindAccountHint(activity);
		}
	}

	/**
	 * 切换当前宽带账号: 列出已关联的宽带, 选中的成为当前宽带
	 */
	public static void showBrandSwitch(final V2_HomeActivity activity) {
		final PreferenceStore store = activity.getPrefsHelper();
		final List<BrandAccount> brands = new ArrayList<BrandAccount>();
		for (BrandAccount brand : UserInfoLoader.getBrandAccounts(store)) {
			// Only accounts with a non-empty net account and prodSpecId "9" are offered. If none
			// qualify, the bind prompt is shown instead of an empty list.
			if (brand != null && !TextUtils.isEmpty(brand.getNetAccount()) && "9".equals(brand.getProdSpecId())) {
				brands.add(brand);
			}
		}
		if (brands.isEmpty()) {
			showBindAccountHint(activity);
			return;
		}
		// names and brands share indexes, so the clicked position selects the matching
		// BrandAccount.
		String[] names = new String[brands.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = brands.get(i).getNetAccount();
		}
		new AlertDialog.Builder(activity).setTitle("切换宽带账号")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BrandAccount brand = brands.get(which);
						BrandAccountItem item = BandAccountBussiness.toItem(brand);
						// After the new current account is saved, cached brand info and online
						// status are cleared and the page is redrawn before new brand info is
						// requested. This keeps data from the previous account from showing.
						BandAccountBussiness.SaveCurrentBrandAccountItem(item, store);
						activity.brandInfo = null;
						activity.onlineStatus = null;
						activity.refreshContent();
						activity.businessManager.requestBrandInfo();
					}
				}).show();
	}

	/** 未登录: 清掉首页上一个账号的信息 */
	public static void onLoggedOut(V2_HomeActivity activity) {
		((UIApplication) activity.getApplication()).setHasLogin(false);
		// Only the login flag and these two cached fields are reset here; menus and saved
		// preferences are left as they are.
		activity.brandInfo = null;
		activity.onlineStatus = null;
	}

	/** 刚登录: 按新账号取菜单 */
	public static void onLoggedIn(V2_HomeActivity activity) {
		((UIApplication) activity.getApplication()).setHasLogin(true);
		activity.refreshTabBindings();
	}
}
