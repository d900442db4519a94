/*
 * AsyncTask that holds the activity, query parameters, a UI callback and a base URL for fetching
 * traffic package details. onPreExecute shows a cancelable progress dialog, and getData makes a
 * blocking GET with the parameters appended as a query string, reads the body and parses it as
 * JSON. A dismissed dialog is taken to mean the user abandoned the request, and the response is
 * then dropped. The isok flag records a successful read for this instance.
 */
package com.zalvilio.mobilemanager.traffic.business;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.traffic.TrafficPackageActivity;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

/**
 * 查流量获取流量套餐详情接口请求类
 * 
 */
public class RequestTrafficPackage extends AsyncTask {
	private String url; // 请求地址
	private List<NameValuePair> params; // 请求参数
	private UICallBackDao uicallback;
	private TrafficPackageActivity ctx; // 回调方法引用方法
	private ProgressDialog progressDlg;
	/**
	 * Becomes true after a body has been read and stays true for the rest of this instance's life.
	 */
	private boolean isok = false;

	public RequestTrafficPackage(TrafficPackageActivity context,
			List<NameValuePair> params2, UICallBackDao uiback, String url) {
		this.ctx = context;
		this.params = params2;
		this.uicallback = uiback;
		this.url = url;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Built on the activity, which is why this runs in onPreExecute on the UI thread.
			// Being cancelable lets Back dismiss it, and getData then discards the reply.
			progressDlg = new ProgressDialog(ctx);
			progressDlg.setMessage("正在请求流量套餐，请稍后...");
			progressDlg.setCancelable(true);
			progressDlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public JSONObject getData() {

		JSONObject json = null;

		// A null params list or a null or empty url returns null without any network call.
		if (params != null && url != null && !"".equals(url)) {
			LogUtil.log("rrequestURL.toString()==" + url.toString());
			LogUtil.log("requestParams.toString()==" + params.toString());
			HttpParams httpParameters = null;
			DefaultHttpClient httptool = null;
			HttpResponse response = null;
			int timeoutConnection = 10000;
			int timeoutSocket = 10000;
			StringBuffer buffer = null;
			BufferedReader br = null;
			// 尝试的次数
			int trycount = 0;

			PreferenceStore sutil = new PreferenceStore(ctx);

			String token = sutil.getString("token", "");

			while (!isok) {
				// 不再尝试后返回
				if (trycount >= 1) {
					break;
				}
				try {
					httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					httptool = new DefaultHttpClient(httpParameters);

					String requesturl = url;

					// 基础拼接部分
					if (params.size() > 0) {
						StringBuilder sb = new StringBuilder(url);
						sb.append("?");
						for (int j = 0; j < params.size(); j++) {
							NameValuePair nvp = params.get(j);
							sb.append(nvp.getName());
							sb.append("=");
							sb.append(nvp.getValue());
							sb.append("&");
						}
						sb.deleteCharAt(sb.length() - 1);
						requesturl = sb.toString();
					}

					HttpGet get = new HttpGet(requesturl);

					// 执行请求
					response = httptool.execute(get);

					// When no dialog exists, dialogIsShowing answers true, so the body is still
					// read.
					if (dialogIsShowing()) {
						// 获取响应实体
						HttpEntity entity = response.getEntity();
						// 逐行读取返回内容
						br = new BufferedReader(new InputStreamReader(
								entity.getContent(), "UTF-8"));
						buffer = new StringBuffer();
						String line = br.readLine();
						while (line != null) {
							buffer.append(line);
							line = br.readLine();
						}
						br.close();

						isok = true;
						break;
					} else {
						// Returning here still runs the finally block, which shuts down the
						// client.
						return null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					try {
						if (br != null) {
							br.close();
							br = null;
						}
						if (httptool != null) {
							httptool.getConnectionManager().shutdown();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				trycount++;
			}
			// buffer is non-null only after a successful read. A body whose result is 0, or
			// missing, since optInt defaults to 0, is replaced by an object holding only result 0
			// and an empty description; other bodies are returned as parsed, and a body that is
			// not JSON yields null.
			if (isok && !"".equals(buffer) && buffer != null) {
				String jsonstr = buffer.toString();
				try {
					json = new JSONObject(jsonstr);
					if (json.optInt("result") == 0) {
						json = new JSONObject();
						json.put("result", 0);
						json.put("description","");
					}
				} catch (Exception e) {
					e.printStackTrace();
					json = null;
				}
			}
		} else {
			json = null;
			LogUtil.log("error:getData-> requestJson is null");
		}

		return json;
	}
	

	/**
	 * A missing dialog counts as showing, so getData continues when onPreExecute created none.
	 */
	private boolean dialogIsShowing() {

		if (progressDlg == null) {
			return true;
		} else {
			return progressDlg.isShowing();
		}

	}
}
