/*
 * Backs up the phone's contacts to the server: every local contact is written to a file as a JSON
 * array of name parts and labelled phone numbers, and that file is uploaded with its MD5 and the
 * request parameters from RequestData. The reply callback handles a null response, an expired
 * token (which triggers LoginBusiness.autologIn), an error status and success. On success it
 * updates the activity's backup-time and restore-status texts and stores the backup time and flag
 * in preferences. invokBusinss is the entry point, and autoLogin is the ILogin hook that
 * LoginBusiness is built with.
 */
package com.zalvilio.mobilemanager.business;

import com.zalvilio.mobilemanager.backup.BackUpActivity;
import com.zalvilio.mobilemanager.database.PhoneContactsDao;
import com.zalvilio.mobilemanager.model.PhoneLabel_NumberList;
import com.zalvilio.mobilemanager.model.PhonePeopleInfoList;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.Md5Util;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackUpBookBusiness implements ILogin {

	private BackUpActivity ctx;
	private LoginBusiness loginBusiness;

	public BackUpBookBusiness(BackUpActivity ctx) {
		this.ctx = ctx;
		// Passes this object as the ILogin that LoginBusiness works with.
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

		// Fixed name in the app's private files directory, so each backup overwrites the previous
		// temporary file.
		String path = ctx.getFilesDir().getPath() + "/tempContacts.txt";
		File mFile = new File(path);
		try {
			writeContactsFile(mFile);
		} catch (Exception e) {
			LogUtil.logError("BackUpBookBusiness", e);
			MethodUtil.showToast(ctx, "备份失败");
			// If the file cannot be written, the user sees a failure toast and no request is sent.
			return;
		}
		// The MD5 is computed from the finished file and sent with the upload parameters.
		String md5Code = Md5Util.getFileMD5(mFile);
		
		RequestDao reqDao = new RequestDao(ctx, new UICallBackDao() {

			@Override
			public void callBack(Object json) {

				if (json == null) {
					ResponseData.showNoPhoneList(ctx);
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
								 long time =System.currentTimeMillis();
								 // The formatted time is shown on screen and saved under
								 // BackupBookTime, so the screen and preferences show the same
								 // text.
								 String last_fault = "(最近备份时间:"+MethodUtil.getFormatDate("", time)+")";
								 ctx.backupBookTimeText.setText(last_fault);
								 // The restore-status text is only changed when no restore has
								 // been recorded.
								 boolean haveRestoreBook = ctx.preferences.getBoolean("haveRestoreBook", false);
								 if(!haveRestoreBook){
									 //已备份，没有还原过
									 ctx.restoreBookStatusText.setText("(云端有您的通讯录备份，可再次恢复通讯录)");
								 }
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

	/**
	 * 把手机通讯录写成要上传的文件: 联系人的 JSON 数组, 与恢复时下载的 list 同一格式
	 */
	private void writeContactsFile(File file) throws IOException, JSONException {
		JSONArray list = new JSONArray();
		// The map is keyed by name, so each name produces one JSON object with all of its numbers.
		for (Map.Entry<String, PhonePeopleInfoList> entry : new PhoneContactsDao(ctx).queryALL().entrySet()) {
			JSONObject contact = new JSONObject();
			contact.put("name", entry.getKey());
			contact.put("firstName", entry.getValue().getFirstName());
			contact.put("middlename", entry.getValue().getMiddleName());
			JSONArray phones = new JSONArray();
			for (PhoneLabel_NumberList number : entry.getValue().getLabel_Number_List()) {
				JSONObject phone = new JSONObject();
				phone.put("label", number.getLabel());
				phone.put("number", number.getNumber());
				phone.put("type", number.getType());
				phones.put(phone);
			}
			contact.put("phone", phones);
			list.put(contact);
		}
		// Opening the stream truncates an existing file, and the finally block closes it even when
		// the write throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(list.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}




}
