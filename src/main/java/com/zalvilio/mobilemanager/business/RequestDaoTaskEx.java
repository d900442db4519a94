/*
 * Performs the same POST-and-callback cycle as the JSON variant, but returns the response body as
 * a plain String and does not check its inputs first. onPreExecute may show a progress dialog,
 * doInBackground runs getData, and onPostExecute passes the text or null to the UICallBackDao
 * while the dialog is still showing, then dismisses it. A dialog the user has dismissed makes the
 * background thread stop after the request and return null.
 */
package com.zalvilio.mobilemanager.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestDaoTaskEx extends AsyncTask{
	private final Context context;
	private final String tag = "RequestDataTask-->";
	private final String requestURL;
	private final List<NameValuePair> params;
	private final UICallBackDao uicallback;
	private ProgressDialog progressDlg;
	private boolean isok=false;// 是否正常接收
	private boolean iSTips=true;
	private final boolean cancleable;
	private int timeOut=10000;
	
	public RequestDaoTaskEx(Context context, String url,
			List<NameValuePair> params, boolean iSTips, boolean cancleable,
			UICallBackDao uicallback) {
		this.context = context;
		this.uicallback = uicallback;
		this.params = params;
		this.iSTips=iSTips;
		this.cancleable=cancleable;
		requestURL=url; 
		} 
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public String getData() 
     {  
		// Stays null unless the attempt reads a body, so the callback gets null for timeouts,
		// network errors and cancellation.
		String objToJson=null;
		 DefaultHttpClient client = null;
		 int TIMEOUT_MILLISEC_HTTPClient = this.timeOut;//连接超时时间设置   
		 int TIMEOUT_MILLISEC_HTTPDATA = this.timeOut;//数据超时时间设置 
         StringBuffer sb = null;//用于得到返回的文本信息（getData())
         BufferedReader br = null;//用于接收返回的文本信息
         HttpResponse response_HttpClient = null;//用于得到HTTP响应（执行Post返回的结果）
         PreferenceStore sharedPreferencesUtil = new PreferenceStore(context);
         sharedPreferencesUtil.getString("token", "");
       
         // A null URL or null params throws inside the try below; the exception is printed and the
         // result stays null.
         int i = 0;
         int maxTries = 1;
         // Runs once because maxTries is 1; isok is an instance field, so a repeated call on the
         // same object skips this loop.
         while (!isok && i < maxTries) {

             try {      
            	HttpParams httpParameters = new BasicHttpParams();      
         		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC_HTTPClient);      
         		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC_HTTPDATA);  
                 // Timeout connection
                 client = new DefaultHttpClient(httpParameters);
                 HttpPost method_HttpClient = new HttpPost(requestURL);
                 method_HttpClient.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));//以UTF-8编码提交参数
                 response_HttpClient = client.execute(method_HttpClient);
                 // Checked after the response arrives; a dismissed dialog means the body is never
                 // read.
                 if (!dialogIsShowing()) {
                     return null;
                 }
                 HttpEntity entity_HttpClient = response_HttpClient.getEntity();
                 br = new BufferedReader(new InputStreamReader(entity_HttpClient.getContent(),"UTF-8"));
                 sb = new StringBuffer();
                 String str = "";
                 // Lines are concatenated with no separator, so a body of "ok\nyes" is returned as
                 // "okyes".
                 while ((str = br.readLine()) != null) {
                     sb.append(str);
                 }
                 br.close();
                 br = null;
                 isok = true;
                 
             }
             catch (Exception e) {
                 e.printStackTrace();
             }
             finally {
                 try {
                     if (br != null) {
                         br.close();
                         br = null;
                     }
                     if (client != null) {
                         // The client is created per attempt, so its connections are released here
                         // on success and on failure.
                         client.getConnectionManager().shutdown();
                     }
                 }
                 catch (IOException e) {
                     e.printStackTrace();
                 }
             }
             i++;
         }	
         if (isok && !"".equals(sb) && sb != null) {
              // An empty but successful body yields an empty string, not null, so callers must
              // tell "" apart from failure.
              objToJson=sb.toString();
         }
          
      return objToJson; 
  } 
 
                    
	@Override
	protected Object doInBackground(Object... params) {
		
		return getData();
	}  
	@Override
	protected void onPostExecute(Object result) {
		try {
			// True when no dialog was created, so a task without tips always calls back.
			if (dialogIsShowing()) {
				uicallback.callBack(result);
			}
			if (iSTips) {
				if(progressDlg!=null){
					progressDlg.dismiss();				
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean dialogIsShowing() {
		if (progressDlg == null)
			return true;
		if (progressDlg.isShowing()) {
			return true;
		} else {
			return false;
		}
	} 
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (iSTips) {
				// Cancelable only when the constructor flag is set; dismissing it later makes both
				// getData and onPostExecute skip the result.
				progressDlg = new ProgressDialog(context);
				progressDlg.setMessage("请稍等...");
				progressDlg.setTitle("请稍等...");
				progressDlg.setCancelable(cancleable);
				progressDlg.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	private String removeBOM(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}
 
		if (data.startsWith("\ufeff")) {
			return data.substring(1);
		} else {
			return data;
		}
 
	}         
}
