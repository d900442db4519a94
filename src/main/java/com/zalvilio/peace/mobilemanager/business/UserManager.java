/*
 * Asks the server for a newer client version using the installed version name, keeps the answer in
 * latest and tells V2_HomeActivity whether one exists. promptUpdate later shows a dialog whose
 * download button opens the version's URL.
 */
package com.zalvilio.peace.mobilemanager.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.v2.activity.V2_HomeActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.UpdateClientModel;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;

import org.json.JSONObject;

/**
 * 客户端版本: 查询有无新版本, 交给首页; 有新版本时提示下载
 */
public class UserManager {
	final V2_HomeActivity activity;
	/** 服务器上有新版本 */
	public boolean hasNewVersion = false;
	/**
	 * Null until a check returns a version; promptUpdate does nothing while it is null.
	 */
	UpdateClientModel latest;

	public UserManager(V2_HomeActivity activity) {
		this.activity = activity;
	}

	public void start() {
		checkUpdate();
	}

	/** 查询新版本, 结果交给首页的 setHasNewVersion */
	public void checkUpdate() {
		new RequestDao(activity, new UICallBackDao() {
			@Override
			public void callBack(Object data) {
				// A non-JSON reply, a failed status or a finishing activity ends the callback
				// without touching latest or the screen.
				if (!(data instanceof JSONObject) || !ResponseData.responseStatus((JSONObject) data)
						|| activity.isFinishing()) {
					return;
				}
				latest = ResponseData.getVersion((JSONObject) data);
				// A null version from getVersion reports that there is no update.
				activity.setHasNewVersion(latest != null);
			}
		}).requestUrlPost(Constants.server("http://203.0.113.54:99") + "/agent/1/version/get.json",
				RequestData.getVersion(MethodUtil.getVersionName(activity), activity.getPrefsHelper()), false, false);
	}

	/** 提示下载新版本 */
	public void promptUpdate() {
		if (latest == null) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + latest.getVersion())
				.setMessage(latest.getUpdateDesc())
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW on the URL leaves the download to whichever app handles that
						// URL.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.getUrl())));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
