/*
 * Turns a raw reply into onEnd followed by either onError or onSuccess. callBack itself never
 * calls onBegin.
 */
package com.zalvilio.mobilemanager.business;

import com.zalvilio.mobilemanager.util.Constants;

import org.json.JSONObject;

/**
 * 分开开始、结束、成功与失败的回调.
 * onSuccess 的 statusCode 为回复的 result(Constants.Status); 成功时 message 为回复全文,
 * 否则为回复的说明(description); data 总为回复全文. 没有回复时为 onError.
 */
public abstract class IRequestCallback implements UICallBackDao {

	public abstract void onBegin();

	public abstract void onEnd();

	public abstract void onSuccess(int statusCode, String message, String data);

	public abstract void onError(int statusCode, Throwable error);

	@Override
	public void callBack(Object data) {
		// onEnd runs first on every path, so progress UI is cleared before either outcome is
		// reported.
		onEnd();
		if (!(data instanceof JSONObject)) {
			onError(Constants.Status.ERROR, new IllegalStateException("no reply"));
			return;
		}
		JSONObject json = (JSONObject) data;
		// A reply without a numeric result field counts as Constants.Status.ERROR, but it still
		// goes to onSuccess.
		int statusCode = json.optInt("result", Constants.Status.ERROR);
		String text = json.toString();
		onSuccess(statusCode, statusCode == Constants.Status.SUCCESS ? text : json.optString("description"), text);
	}
}
