/*
 * Reads and writes the logged-in user through PreferenceStore. Login data is handed to
 * ResponseData, and the broadband list is kept under the brandAccounts key.
 */
package com.zalvilio.mobilemanager.business;

import com.google.gson.Gson;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

/**
 * 本地保存的登录用户(ResponseData.saveLoginInfo 写入的内容)
 */
public class UserInfoLoader {

	public static UserInfo load(PreferenceStore store) {
		return ResponseData.getLoginUserInfo(store);
	}

	/** 绑定的宽带账号列表 */
	public static List<BrandAccount> getBrandAccounts(PreferenceStore store) {
		// Reads the same brandAccounts key that saveBrandAccounts writes.
		return store.deSerialization(store.getString("brandAccounts", ""));
	}

	/** @param json 宽带账号列表(JSON 数组) */
	public static void saveBrandAccounts(PreferenceStore store, String json) {
		store.putString("brandAccounts", json);
	}

	/** 保存用户(登录信息与宽带账号列表)及其选定的宽带账号 */
	public static void store(PreferenceStore store, UserInfo userInfo) {
		// The password is read back from the pwd preference rather than taken from userInfo, and
		// the broadband list is stored as Gson JSON.
		ResponseData.saveLoginInfo(userInfo, store, userInfo.getAccount(), store.getString("pwd", ""),
				new Gson().toJson(userInfo.getBrandList()));
		BrandAccountItem item = new BrandAccountItem();
		item.setBandAccount(userInfo.getBandAccount());
		item.setItvAccount(userInfo.getITVAccount());
		item.setStatus(userInfo.getStatus());
		item.setAccessNumber(userInfo.getAccessNumber());
		// The current broadband item is rebuilt from the user's own account fields and saved after
		// the login info.
		BandAccountBussiness.SaveCurrentBrandAccountItem(item, store);
	}
}
