package com.zalvilio.mobilemanager.business;

import com.zalvilio.mobilemanager.backup.BackUpActivity;
import com.zalvilio.mobilemanager.util.Md5Util;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class BackUpBookBusiness implements ILogin {

	private BackUpActivity ctx;
	private LoginBusiness loginBusiness;

	public BackUpBookBusiness(BackUpActivity ctx) {
		this.ctx = ctx;
		loginBusiness = new LoginBusiness(this, ctx);
	}

	@Override
	public void invokBusinss() {
		backUpBook();
	}

	@Override
	public void autoLogin() {
		loginBusiness.autologIn();
	}

	private void backUpBook() {

		// The contacts file lives in the app's private files directory. Its MD5 is computed from
		// the same path that is uploaded, so the hash and the uploaded content refer to one file.
		String path = ctx.getFilesDir().getPath() + "/tempContacts.txt";
		File mFile = new File(path);
		String md5Code = Md5Util.getFileMD5(mFile);
		
		RequestDao reqDao = new RequestDao(ctx, new UICallBackDao() {

			@Override
			public void callBack(Object json) {

				// A null response means no usable reply, and the user is shown the no-contacts
				// message.
				if (json == null) {
					ResponseData.showNoPhoneList(ctx);
				} else {
					try {
						JSONObject responseJSON = (JSONObject) json;
						boolean isTokenAlive = ResponseData
								.isTokenAlive(responseJSON);
						// When the token has expired, auto-login is started and nothing else is
						// done with this response.
						if (!isTokenAlive) {
							autoLogin();
						} else
							// 判断请求是否成功
							if (!ResponseData.responseStatus(responseJSON)) {
								ResponseData.showResponseError(responseJSON,
										ctx);
							} else {
								 long time =System.currentTimeMillis();
								 String last_fault = "(最近备份时间:"+MethodUtil.getFormatDate("", time)+")";
								 ctx.backupBookTimeText.setText(last_fault);
								 // The restore hint is shown only if no restore has been recorded
								 // under "haveRestoreBook".
								 boolean haveRestoreBook = ctx.preferences.getBoolean("haveRestoreBook", false);
								 if(!haveRestoreBook){
									 //已备份，没有还原过
									 ctx.restoreBookStatusText.setText("(云端有您的通讯录备份，可再次恢复通讯录)");
								 }
								 // The full label, parentheses included, is saved so it can be
								 // shown again as is.
								 ctx.preferences.putString("BackupBookTime", last_fault);
								 ctx.preferences.putBoolean("haveBackupBook", true);	
								MethodUtil.showToast(ctx, "操作成功");											
							}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		PreferenceStore mUtil = new PreferenceStore(ctx);
		List<NameValuePair> rparam = RequestData.backupContacts(md5Code,mUtil);
		reqDao.requestBackupContacts(path, rparam, true, false);
	}




}
