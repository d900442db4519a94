/*
 * Restores the user's contacts backup from the server for BackUpActivity and records when that
 * last succeeded. invokBusinss sends the request, and the callback handles the reply. A -301 token
 * expiry triggers autoLogin through a LoginBusiness that was given this object as its ILogin. A
 * failed result shows the server's description. Success updates the activity's status text and its
 * stored preferences.
 */
package com.zalvilio.mobilemanager.business;

import com.zalvilio.mobilemanager.backup.BackUpActivity;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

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
					// A null reply shows the generic request error.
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

								// The same timestamp text is shown and saved under
								// RestoreBookTime, and haveRestoreBook is set true.
								ctx.restoreBookStatusText.setText(timeString);
								ctx.preferences.putString("RestoreBookTime", timeString);
								ctx.preferences.putBoolean("haveRestoreBook", true);

								MethodUtil.showToast(ctx, "操作成功");

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		});
		PreferenceStore util = new PreferenceStore(ctx);

		// Request parameters are built from the values held in a new PreferenceStore.
		List<NameValuePair> requestData = RequestData.restoreContacts(util);
		reqDao.requestGetContactsOrSetting(Constants.server("http://203.0.113.10:99") + "/agent/2/contacts/download.json", requestData, true, false);

	}

	@Override
	public void invokBusinss() {
		// Errors while building or sending the request are logged, not rethrown.
		try {

			restoreBook();
		}

		catch (Exception ex) {
			LogUtil.logError("RestoreBookBusiness", ex);
		}

	}

	@Override
	public void autoLogin() {
		loginBusiness.autologIn();
	}
}
