package com.zalvilio.mobilemanager.business;

import com.zalvilio.mobilemanager.model.BrandAccount;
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
		return store.deSerialization(store.getString("brandAccounts", ""));
	}

	/** @param json 宽带账号列表(JSON 数组) */
	public static void saveBrandAccounts(PreferenceStore store, String json) {
		store.putString("brandAccounts", json);
	}
}
