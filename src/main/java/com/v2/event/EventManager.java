package com.v2.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.UMShareAPI;

/**
 * 首页的分享: 显示分享内容, 由用户选择分享方式; 分享 SDK 的返回结果交给它
 */
public class EventManager {
	Activity activity;

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
	}

	public void showShareDialog(String tips, final String description) {
		new AlertDialog.Builder(activity).setTitle(tips).setMessage(description)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_TEXT, description);
						activity.startActivity(Intent.createChooser(send, "分享到"));
					}
				}).setNegativeButton("取消", null).show();
	}
}
