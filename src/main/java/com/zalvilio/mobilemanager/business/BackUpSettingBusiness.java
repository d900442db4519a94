/*
 * Backs up the call-filter settings: the activity's blacklist and contact (whitelist) JSON and the
 * stored intercept type are sent to the settings backup URL. The reply callback works like the
 * contacts backup. A null reply shows an error, an expired token triggers auto-login, an error
 * status shows the server's message, and success updates the backup time, restore hint and
 * preference flags.
 */
package com.zalvilio.mobilemanager.business;

import com.zalvilio.mobilemanager.backup.BackUpActivity;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BackUpSettingBusiness implements ILogin {

	private BackUpActivity ctx;
	private LoginBusiness loginBusiness;

	public BackUpSettingBusiness(BackUpActivity ctx) {
		this.ctx = ctx;
		loginBusiness = new LoginBusiness(this,ctx);
	}

	private void backUpSetting() throws JSONException {
		RequestDao reqDao = new RequestDao(ctx, new UICallBackDao() {

			@Override
			public void callBack(Object json) {

				if (json == null) {
					// A null reply means no usable response, and a generic error is shown.
					ResponseData.showError(ctx);
				} else {
					try {
						JSONObject responseJSON = (JSONObject) json;
						boolean isTokenAlive = ResponseData
								.isTokenAlive(responseJSON);
						if (!isTokenAlive) {
							autoLogin();
						} else
							// 判断请求是否成功
							if (!ResponseData.responseStatus(responseJSON)) {
								ResponseData.showResponseError(responseJSON,
										ctx);
							} else {
								long time = System.currentTimeMillis();
								String last_fault = "(最近备份时间:"
										+ MethodUtil.getFormatDate("", time)
										+ ")";
								ctx.backupSettingTimeText
										.setText(last_fault);
								boolean haveRestoreBook = ctx.preferences
										.getBoolean("haverestoreSetting", false);
								if (!haveRestoreBook) {
									// 已备份，没有还原过
									ctx.restoreSettingStatusText
											.setText("(云端有您的设置备份，可在此恢复设置)");
								}
								ctx.preferences.putString("BackupSettingTime",
										last_fault);
								ctx.preferences.putBoolean("haveBackupSetting",
										true);
								MethodUtil.showToast(ctx, "操作成功");
							}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		PreferenceStore mUtil = new PreferenceStore(ctx);
		// Intercept type 1 is used when none has been stored.
		int interceptType = new PreferenceStore(ctx).getInt("interceptType", 1);
		String blackList = ctx.getBlackListJson();
		String whiteList = ctx.getContactJson();
		List<NameValuePair> rparam = null;
		try {
			rparam = RequestData.backupSetting(blackList, whiteList,
					interceptType,mUtil);
		} catch (Exception e) {
			LogUtil.logError("BackUpSettingBusiness", e);
		}
		reqDao.requestUrl(
				Constants.server("http://203.0.113.10:99") + "/agent/1/setting/backup.json", rparam,
				true, false);
	}

	@Override
	public void invokBusinss() {
		// Any exception from setting up the request is logged and swallowed, so the caller gets no
		// failure signal.
		try {
			backUpSetting();
		} catch (Exception e) {
			LogUtil.logError("RestoreBookBusiness", e);
		}
	}

	@Override
	public void autoLogin() {
		loginBusiness.autologIn();
	}
}
