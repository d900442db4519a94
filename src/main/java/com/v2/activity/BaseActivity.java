/*
 * Counts the user as logged in only when a stored user has a current broadband account item with a
 * non-empty account string. When login is required, onLoginRequired ignores moduleId and goes
 * straight to the login screen.
 */
package com.v2.activity;

import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;

public class BaseActivity extends SuperActivity{
	@Override
	public boolean isLogin() {
		PreferenceStore prefsHelper = new PreferenceStore(this);
		// 判断是否绑定宽带
		UserInfo userInfo = UserInfoLoader.load(prefsHelper);
		boolean hasBoundAccount = false;
		if (userInfo != null) {
			BrandAccountItem bmAccountItem = userInfo
					.getCurrentBrandAccountItem(prefsHelper, userInfo);
			// A null user, a null account item, or a null or empty account string all give false.
			if (bmAccountItem != null && bmAccountItem.getBandAccount() != null
					&& !bmAccountItem.getBandAccount().equals("")) {
				hasBoundAccount = true;
			}
		}
		return hasBoundAccount;
	}
	
	public void onLoginRequired(int moduleId) {
		//启动到登陆界面
		toLoginActivity();
	}
}
