/*
 * Single-method callback through which a result object is handed back.
 */
package com.zalvilio.mobilemanager.asyncTask;

public interface UICallBack {

	void callBack(Object resultObj);
}
