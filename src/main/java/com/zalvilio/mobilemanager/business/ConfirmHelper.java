/*
 * Each confirm() call builds and shows a new two-button AlertDialog.
 */
package com.zalvilio.mobilemanager.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提交前的确认框: 确定后交给回调提交, 取消则不提交
 */
public class ConfirmHelper {
	private final Context context;
	private final FlowBalanceCallback callback;

	public ConfirmHelper(Context context, FlowBalanceCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void confirm() {
		// The negative button has no listener, so cancelling only dismisses the dialog and the
		// callback never runs.
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确认提交？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSubmit();
					}
				}).setNegativeButton("取消", null).show();
	}
}
