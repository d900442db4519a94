/*
 * Runs the home screen's two broadband queries through RequestDao, with gateway parameters built
 * from the stored user info, and passes the parsed results to V2_HomeActivity: start fetches the
 * online status and requestBrandInfo fetches the contract info. Both skip the network when no
 * account is bound, and both callbacks drop the reply when it failed or the activity is finishing.
 */
package com.zalvilio.peace.mobilemanager.business;

import com.google.gson.Gson;
import com.v2.activity.V2_HomeActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandInfo;
import com.zalvilio.mobilemanager.model.OnlineStatus;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.json.JSONObject;

/**
 * 首页的宽带业务: 当前宽带的在线状态与签约信息, 交给首页显示
 */
public class BusinessManager {
	final V2_HomeActivity activity;
	/** 当前宽带的签约信息已取到 */
	public boolean hasLoaded = false;

	public BusinessManager(V2_HomeActivity activity) {
		this.activity = activity;
	}

	/** 查询在线状态(只对已关联的宽带) */
	public void start() {
		if (!activity.hasBoundAccount()) {
			return;
		}
		new RequestDao(activity, new UICallBackDao() {
			@Override
			public void callBack(Object data) {
				if (isSuccess(data) && !activity.isFinishing()) {
					activity.updateOnlineStatus(new Gson().fromJson(data.toString(), OnlineStatus.class));
				}
			}
		}).requestUrl(Constants.URL_ONLINESTATUS, params(), false, false);
	}

	/** 查询签约信息, 没有关联宽带时清空 */
	public void requestBrandInfo() {
		if (!activity.hasBoundAccount()) {
			// Resets the flag and passes null so the screen clears what it showed.
			hasLoaded = false;
			activity.updateBrandInfo(null);
			return;
		}
		new RequestDao(activity, new UICallBackDao() {
			@Override
			public void callBack(Object data) {
				if (isSuccess(data) && !activity.isFinishing()) {
					// Set only on a successful reply; a failed reply leaves the previous value.
					hasLoaded = true;
					activity.updateBrandInfo(new Gson().fromJson(data.toString(), BrandInfo.class));
				}
			}
		}).requestUrl(Constants.URL_GET_BRANDINFO, params(), false, false);
	}

	private java.util.List params() {
		// Read fresh on every request, so a newly stored login or account is used at once.
		PreferenceStore store = activity.getPrefsHelper();
		UserInfo userInfo = UserInfoLoader.load(store);
		return RequestData.getGateWayParam(userInfo, store);
	}

	static boolean isSuccess(Object data) {
		// optInt returns -1 when result is missing or not a number, so only an explicit 0 counts;
		// replies that are not a JSONObject fail too.
		return data instanceof JSONObject && ((JSONObject) data).optInt("result", -1) == 0;
	}
}
