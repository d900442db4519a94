package com.zalvilio.mobilemanager.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;

/**
 * 举报前的确认框: 确认后交给回调, 取消则什么也不做
 */
public class ConfirmHelper {
	private final Activity activity;
	private final FlowBalanceCallback callback;

	public ConfirmHelper(Activity activity, FlowBalanceCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void show() {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_login_reminder, null);
		((TextView) view.findViewById(R.id.dialog$title$text)).setText("操作确认");
		((TextView) view.findViewById(R.id.dialog$content$text)).setText("您确认举报选中的短信?");
		Button sureBtn = (Button) view.findViewById(R.id.dialog$sure$btn);
		sureBtn.setText("确认");
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onConfirm();
			}
		});
		Button cancelBtn = (Button) view.findViewById(R.id.dialog$cancle$btn);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
}
