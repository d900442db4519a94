/*
 * Has a single method, so ConfirmHelper callers can pass it as an anonymous class.
 */
package com.zalvilio.mobilemanager.business;

/**
 * 确认之后的提交(ConfirmHelper 确认后调用)
 */
public interface FlowBalanceCallback {
	void onSubmit();
}
