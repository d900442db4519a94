/*
 * Uploads a contacts file as a multipart POST on a background thread and hands the parsed JSON
 * reply to a UICallBackDao. onPreExecute may open a progress dialog. doInBackground builds and
 * sends the request with 20-second connect and read timeouts. onPostExecute closes the dialog and
 * then calls back. The arguments given to execute() are ignored; everything comes from the
 * constructor.
 */
package com.zalvilio.mobilemanager.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalvilio.mobilemanager.util.LogUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 通讯录备份: 把通讯录文件(filePath)连同参数以 multipart 上传到 url, 回复(JSONObject, 失败时 null)交给回调
 */
public class BackupContactsTask extends AsyncTask<Object, Integer, Object> {
	private final Context context;
	private final String url;
	private final String filePath;
	private final List<NameValuePair> params;
	private final boolean progressBar;
	private final UICallBackDao callback;
	private ProgressDialog progressDlg;

	public BackupContactsTask(Context context, String url, String filePath, List<NameValuePair> params,
			boolean progressBar, UICallBackDao callback) {
		this.context = context;
		this.url = url;
		this.filePath = filePath;
		this.params = params;
		this.progressBar = progressBar;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar) {
			progressDlg = ProgressDialog.show(context, "请稍等...", "请稍等...");
		}
	}

	@Override
	protected Object doInBackground(Object... args) {
		DefaultHttpClient client = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			client = new DefaultHttpClient(httpParams);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("file", new FileBody(new File(filePath)));
			for (NameValuePair pair : params) {
				// Each extra pair becomes a UTF-8 text part named after the pair; String.valueOf
				// turns a null value into the text "null".
				entity.addPart(pair.getName(), new StringBody(String.valueOf(pair.getValue()), Charset.forName("UTF-8")));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// The body must be a JSON object: plain text or an array makes the constructor throw,
			// and the task then returns null.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			LogUtil.logError("BackupContactsTask", e);
			return null;
		} finally {
			if (client != null) {
				// Runs after success and failure alike and releases the client's connections, so
				// no task leaves any open.
				client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
		// Called even when the result is null, so the callback has to handle the failure case
		// itself.
		callback.callBack(result);
	}
}
