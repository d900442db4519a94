/*
 * Sends a GET request off the UI thread with the parameter list appended as a URL-encoded query
 * string, and passes the body, parsed as a JSONObject, to a UICallBackDao. It follows the same
 * lifecycle as the POST tasks: an optional progress dialog first, getData in the background, then
 * the callback and dismissal, with a dismissed dialog causing the result to be dropped. Failures
 * are logged together with the request parameters and produce a null result.
 */
package com.zalvilio.mobilemanager.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RequestDaoWithGetTask extends AsyncTask{
	private final Context context;
	private final String tag = "RequestDataTask-->";
	private final String requestURL;
	private final List<NameValuePair> params;
	private final UICallBackDao uicallback;
	private ProgressDialog progressDlg;
	/**
	 * Never reset, so a second getData call on the same instance skips the request loop after a
	 * success.
	 */
	private boolean isok=false;// 是否正常接收
	private boolean iSTips=true;
	private final boolean cancleable;
	
	public RequestDaoWithGetTask(Context context, String url,
			List<NameValuePair> params, boolean iSTips, boolean cancleable,
			UICallBackDao uicallback) {
		this.context = context;
		this.uicallback = uicallback;
		this.params = params;
		this.iSTips=iSTips;
		this.cancleable=cancleable;
		requestURL=url; 
		} 
	public JSONObject getData() 
     {  
		JSONObject objToJson=null;
		// Null params or a null or empty URL return null without any request; an empty list is
		// allowed and sends the bare URL.
		if (params!=null && requestURL!=null && !"".equals(requestURL)) { 			
		 DefaultHttpClient client = null;
		 // Fixed at ten seconds for both connecting and reading; this class has no setter for
		 // them.
		 int TIMEOUT_MILLISEC_HTTPClient = 10*1000;//连接超时时间设置   
		 int TIMEOUT_MILLISEC_HTTPDATA = 10*1000;//数据超时时间设置 
         StringBuffer sb = null;

         BufferedReader br = null;
         HttpResponse response_HttpClient = null;
         PreferenceStore sharedPreferencesUtil = new PreferenceStore(context);
         sharedPreferencesUtil.getString("token", "");
       
         int i = 0;
         int maxTries = 1;
         while (!isok && i < maxTries) {

             try {      
            	HttpParams httpParameters = new BasicHttpParams();      
         		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC_HTTPClient);      
         		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC_HTTPDATA);  
                 // Timeout connection
                 client = new DefaultHttpClient(httpParameters);
                 String requestPath = requestURL;
                 // Without this check an empty list would leave a bare "?" on the URL.
                 if (params.size() > 0) {
                	 // Parameters are joined as name=value pairs separated by "&", and the
                	 // trailing "&" is then removed. For example, a URL with [a=1, b=2] becomes
                	 // url?a=1&b=2. Names and values are URL-encoded as UTF-8.
                	 StringBuilder stringBuilder = new StringBuilder(requestURL);
                	 stringBuilder.append("?");
                     for (int i1 = 0; i1 < params.size(); i1++) {
                         NameValuePair nameValuePair = params.get(i1);
                         stringBuilder.append(URLEncoder.encode(nameValuePair.getName(), "UTF-8"));
                         stringBuilder.append("=");
                         // String.valueOf turns a null value into the text "null", so the pair (q,
                         // null) is sent as q=null; URLEncoder also encodes spaces as "+".
                         stringBuilder.append(URLEncoder.encode(String.valueOf(nameValuePair.getValue()), "UTF-8"));
                         stringBuilder.append("&");
                     }
                     // Removes the "&" after the last pair; the size check guarantees that at
                     // least one pair was appended.
                     stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                     requestPath = stringBuilder.toString();
				}
                 // Logs the full URL, query included, before it is sent.
                 LogUtil.log("rrequestPath.toString()=="+requestPath);
                 HttpGet method_HttpClient = new HttpGet(requestPath);
                 response_HttpClient = client.execute(method_HttpClient);
                 // The response has arrived but the dialog was dismissed, so the body is left
                 // unread and null goes back.
                 if (!dialogIsShowing()) {
                     return null;
                 }
                 HttpEntity entity_HttpClient = response_HttpClient.getEntity();
                 br = new BufferedReader(new InputStreamReader(entity_HttpClient.getContent(),"UTF-8"));
                 sb = new StringBuffer();
                 String str = "";
                 // readLine drops line breaks, so the JSON text is rebuilt as a single line.
                 while ((str = br.readLine()) != null) {
                     sb.append(str);
                 }
                 br.close();
                 br = null;
                 isok = true;
             }
             catch (Exception e) {
            	 // Logging the parameters ties a network or read failure to the inputs that caused
            	 // it.
            	 if (params!=null) {
            		 LogUtil.log("requestParams"+params.toString());
				}
                 e.printStackTrace();
             }
             finally {
                 try {
                     if (br != null) {
                         br.close();
                         br = null;
                     }
                     if (client != null) {
                         // Each attempt owns a new client, so its connection manager is shut down
                         // here whatever the outcome.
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
            	 // Non-object JSON or an HTML error page throws here; the parameters are logged
            	 // and null is returned.
            	 objToJson=new JSONObject(sb.toString());
            	 
            } 
            catch (Exception e) {
            	if (params!=null) {
            		 LogUtil.log("requestParams"+params.toString());
				}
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
			// Also true when no dialog exists, so a task without tips always delivers its result
			// or null.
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
				progressDlg = new ProgressDialog(context);
				// Only this suggestion endpoint, built through Constants.server, gets a message
				// about downloading past feedback; other URLs show a dialog with no title or
				// message.
				if(requestURL.equals(Constants.server("http://203.0.113.10:99") + "/agent/1/suggestion/get.json")){
					progressDlg.setMessage("正在下载历史反馈意见，请稍后...");
				}
				
				// When cancelable, dismissing the dialog stops the result from reaching the
				// callback.
				progressDlg.setCancelable(cancleable);
				progressDlg.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
           
}
