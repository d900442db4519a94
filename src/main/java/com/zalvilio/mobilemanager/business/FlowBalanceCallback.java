package com.zalvilio.mobilemanager.business;

/**
 * ConfirmHelper 的回调: 用户在确认框点"确定"后调用
 */
public interface FlowBalanceCallback {
	void onConfirm();
}
