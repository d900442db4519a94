/*
 * Runs one form-encoded HTTP POST off the UI thread and hands the body, parsed as a JSONObject, to
 * a UICallBackDao. onPreExecute may show a progress dialog, doInBackground calls getData, and
 * onPostExecute delivers the result and then dismisses the dialog. The dialog also serves as a
 * cancel signal: once it is no longer showing, the background thread abandons the response and the
 * callback is skipped. Failures produce a null result rather than an exception.
 */
package com.zalvilio.mobilemanager.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalvilio.mobilemanager.util.LogUtil;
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
import org.json.JSONObject;

public class RequestDaoTask extends AsyncTask{
	private final Context context;
	private final String tag = "RequestDataTask-->";
	private final String requestURL;
	private final List<NameValuePair> params;
	private final UICallBackDao uicallback;
	private ProgressDialog progressDlg;
	/**
	 * Instance state that is never reset, so after one successful read a later getData call on the
	 * same object skips the request loop.
	 */
	private boolean isok=false;// 是否正常接收
	private boolean iSTips=true;
	private final boolean cancleable;
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout; call setTimeOut
	 * before execute, because getData reads it when the request starts.
	 */
	private int timeOut=10000;
	
	public RequestDaoTask(Context context, String url,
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
	public JSONObject getData() 
     {  	
		JSONObject objToJson=null;
		// Null params or a null or empty URL skip the request and return null after logging; an
		// empty params list is still sent, as an empty form body.
		if (params!=null && requestURL!=null && !"".equals(requestURL)) { 			
		 DefaultHttpClient client = null;
		 int TIMEOUT_MILLISEC_HTTPClient = this.timeOut;//连接超时时间设置   
		 int TIMEOUT_MILLISEC_HTTPDATA = this.timeOut;//数据超时时间设置 
         StringBuffer sb = null;

         BufferedReader br = null;
         HttpResponse response_HttpClient = null;
         PreferenceStore sharedPreferencesUtil = new PreferenceStore(context);
         sharedPreferencesUtil.getString("token", "");
       
         int i = 0;
         int maxTries = 1;
         // maxTries is 1, so the body runs once; the loop would stop at the first success because
         // isok turns true.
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
                 // The request has already completed here; if the user dismissed the dialog
                 // meanwhile, the body is left unread and null is returned.
                 if (!dialogIsShowing()) {
                     return null;
                 }
                 HttpEntity entity_HttpClient = response_HttpClient.getEntity();
                 br = new BufferedReader(new InputStreamReader(entity_HttpClient.getContent(),"UTF-8"));
                 sb = new StringBuffer();
                 String str = "";
                 // readLine strips line terminators, so a body of {"a":\n1} is joined into
                 // {"a":1}.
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
                         // Each attempt builds its own client, so shutting down its connection
                         // manager here frees that attempt's connections whether it succeeded or
                         // threw.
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
        	 
             try {
            	 // A body that is not a JSON object, such as an HTML error page or a JSON array,
            	 // throws here and the method returns null.
            	 objToJson=new JSONObject(sb.toString());
            	 
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
         }
          
     }else {
			LogUtil.log("error:getData-> requestJson is null");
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
			// Also true when no dialog exists, so a task without tips always reaches the callback,
			// with null on failure.
			if (dialogIsShowing()) {
				uicallback.callBack(result);
			}
			// The callback runs before the dismiss in the same try, so an exception from callBack
			// is printed and the dismiss is skipped.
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
				// Built on the UI thread before doInBackground starts; when cancleable is true a
				// back press dismisses it, and the task then drops its result.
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
