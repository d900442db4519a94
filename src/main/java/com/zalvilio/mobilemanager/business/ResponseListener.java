/*
 * Always passes 0 as what, and passes the reply unchanged, null included.
 */
package com.zalvilio.mobilemanager.business;

/**
 * 只关心回复内容的回调: result 为回复(JSONObject 或文字), 无回复时为 null
 */
public abstract class ResponseListener implements UICallBackDao {

	public abstract void onSuccess(int what, Object result);

	@Override
	public void callBack(Object data) {
		onSuccess(0, data);
	}
}
