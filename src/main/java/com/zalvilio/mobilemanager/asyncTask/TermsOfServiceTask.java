/*
 * Loads terms_of_service.html from assets in the background. It renders the file into a UITextView
 * through Html.fromHtml with an MxgsaTagHandler. The constructor shows a cancelable progress
 * dialog right away, so the task has to be constructed on the UI thread. After reading the file
 * into strContent, doInBackground sends message 1 to myHandler, which sets the text and closes the
 * dialog.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import base.UITextView;

import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.view.MxgsaTagHandler;

public class TermsOfServiceTask extends AsyncTask{
	private ProgressDialog progressDialog;
	private UITextView tv_content;
	private Context ctx;
	private String strContent;

	public TermsOfServiceTask(UITextView tv_content,Context ctx) {
		this.tv_content = tv_content;
		this.ctx = ctx;
		// The dialog appears at construction, before execute is called.
		progressDialog = ProgressDialog.show(ctx, "正在加载数据...", "请稍后...", true,true);
		progressDialog.setCancelable(true);
	}

	@Override
	protected Object doInBackground(Object... params) {
		strContent = MethodUtil.getFromAssets("terms_of_service.html", ctx);
		

		
		Message msg = myHandler.obtainMessage();
		msg.what = 1;
		myHandler.sendMessage(msg);
		return strContent;
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs this task, so
	 * handleMessage runs there.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				tv_content.setText(Html.fromHtml(strContent,null, new MxgsaTagHandler(ctx)));
				progressDialog.dismiss();
				progressDialog.cancel();
				break;
			}

		}

	};

	protected void onPostExecute(String result) {
	}
}
