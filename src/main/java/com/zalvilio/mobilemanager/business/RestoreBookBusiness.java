package com.zalvilio.mobilemanager.business;

import com.zalvilio.mobilemanager.backup.BackUpActivity;
import com.zalvilio.mobilemanager.util.LogMgr;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class RestoreBookBusiness implements ILogin {
	private LoginBusiness loginBusiness;
	private BackUpActivity ctx;

	public RestoreBookBusiness(BackUpActivity ctx) {
		this.ctx = ctx;
		loginBusiness = new LoginBusiness(this, ctx);
	}

	private void restoreBook() throws IOException {
		RequestDao reqDao = new RequestDao(ctx, new UICallBackDao() {
			@Override
			public void callBack(Object responseJson) {
				if (responseJson == null) {
					ResponseData.showError(ctx);
				} else {
					try {
						JSONObject respJson = (JSONObject) responseJson;
						// -301
						boolean isAlive = ResponseData.isTokenAlive(respJson);
						if (!isAlive) {
							autoLogin();
						} else {
							if (!ResponseData.responseStatus(respJson)) {
								ResponseData.showResponseError(respJson,
										ctx);
							} else {

								long time = System.currentTimeMillis();
								String timeString = "(最近恢复时间:" + MethodUtil.getFormatDate("", time) + ")";

								ctx.restorebook_time_TextView.setText(timeString);
								ctx.utilTime.saveString("RestoreBookTime", timeString);
								ctx.utilTime.saveBoolean("haveRestoreBook", true);

								MethodUtil.showToast(ctx, "操作成功");

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		});
		SharedPreferencesUtil util = new SharedPreferencesUtil(ctx);

		List<NameValuePair> requestData = RequestData.restoreContacts(util);
		reqDao.requestGetContactsOrSetting("http://203.0.113.10:99/agent/2/contacts/download.json", requestData, true, false);

	}

	@Override
	public void invokBusinss() {
		try {

			restoreBook();
		}

		catch (Exception ex) {
			LogMgr.ex("RestoreBookBusiness", ex);
		}

	}

	@Override
	public void autoLogin() {
		loginBusiness.autologIn();
	}
}
