/*
 * Runs a background step with an optional modal ProgressDialog. onPreExecute shows the dialog when
 * isTips is true, and its cancelability follows cancleable. onPostExecute hands the result to the
 * UICallBack and then dismisses the dialog. This class's doInBackground returns null, so
 * subclasses supply the work, and any exceptions in the UI steps are printed and swallowed.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class SuperAsyncTask extends AsyncTask{
	private UICallBack uicallback;
	private ProgressDialog progressDlg;
	private boolean iSTips=true;
	Context context;
	private boolean cancleable;
	public SuperAsyncTask(Context context,boolean isTips,boolean cancleable,UICallBack uicallback){
		this.context=context;
		this.iSTips=isTips;
		this.cancleable=cancleable;
		this.uicallback = uicallback;
	}

	@Override
	protected Object doInBackground(Object... params) {

		return null;
	}

	
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if(iSTips){
				progressDlg = new ProgressDialog(context);
				progressDlg.setCancelable(cancleable);
				progressDlg.setMessage("操作中，请稍候...");
				progressDlg.show();	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	protected void onPostExecute(Object result) {
		try {
			if(uicallback!=null){
				// The callback runs before the dismiss, so if it throws, the dialog stays shown.
				uicallback.callBack(result);
			}
			if(iSTips&&progressDlg!=null){		
				progressDlg.dismiss();	
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
