/*
 * Receives a request's reply; restore callers treat null as failure.
 */
package com.zalvilio.mobilemanager.business;

public interface UICallBackDao {
	public void callBack(Object data);
}
