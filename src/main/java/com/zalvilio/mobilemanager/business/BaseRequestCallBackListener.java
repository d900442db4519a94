/*
 * Wraps each reply in a new one-element array, so data.length is always 1, even for null.
 */
package com.zalvilio.mobilemanager.business;

/**
 * 以数组交回的回调: data[0] 为回复(无回复时 null)
 */
public abstract class BaseRequestCallBackListener implements UICallBackDao {

	public abstract void onReponseData(Object[] data);

	@Override
	public void callBack(Object data) {
		onReponseData(new Object[] { data });
	}
}
