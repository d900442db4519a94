/*
 * Measures upload speed by posting a multipart request (a file part plus one UTF-8 string part per
 * name/value pair) to a URL and turning the bytes sent and the time taken into kilobits per
 * second. doInBackground calls upload(), which samples the device's transmitted-byte counter and
 * the clock before and after the request, reads the reply as JSON and returns the kilobytes sent,
 * 0.0 on failure or -1 on cancellation. upload() leaves isUploadOK, connFail and the two
 * timestamps in fields, which doInBackground and onPostExecute read afterwards. The cancelSpeed
 * flag is checked between steps, and a cancelled run yields null, so no listener callback fires.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * 测试上传线程
 * 
 */
public class UpLoadTestNetworkSpeed extends
		AsyncTask<Object, Double, List<Double>> {

	private final static int BUFFER_SIZE = 4 * 1024;
	// 用于测试上传速度的文件
	private String uploadPath;
	// 用于测试上传服务器地址
	private String uploadUrl;

	// 请求的基本信息
	private List<NameValuePair> params;

	// 进度条
	private TextView mTipsText;

	// 用于通知进度改变的监听器
	private ISpeedStateChangeListener mListener;
	// 是否上传成功
	private boolean isUploadOK = false;
	// 上传文件大小
	private double uploadFileSize;
	/**
	 * Set just before the request is executed; uploadEndTime is set after the response arrives, so
	 * their difference in milliseconds covers the whole request.
	 */
	private long uploadStartTime;

	private long uploadEndTime;

	// 是否取消测试速度
	private boolean cancelSpeed = false;

	private Context mContext;

	public UpLoadTestNetworkSpeed(Context mContext, TextView mTipsText,
			String uploadPath, String uploadUrl, List<NameValuePair> params) {
		super();
		this.mContext = mContext;
		this.mTipsText = mTipsText;
		this.uploadPath = uploadPath;
		this.uploadUrl = uploadUrl;
		this.params = params;
	}

	/**
	 * 返回监听器
	 * 
	 * @return
	 */
	public ISpeedStateChangeListener getmListener() {
		return mListener;
	}

	/**
	 * 设置监听器
	 * 
	 * @param mListener
	 */
	public void setmListener(ISpeedStateChangeListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * 标记用户是否取消测速
	 * 
	 * @return
	 */
	public boolean isCancelSpeed() {
		return cancelSpeed;
	}

	/**
	 * 设置测试速度的flag
	 * 
	 * @param cancelSpeed
	 */
	public void setCancelSpeed(boolean cancelSpeed) {
		this.cancelSpeed = cancelSpeed;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 显示进度条
		if (mTipsText != null) {
			mTipsText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onProgressUpdate(Double... values) {
		// 更新进度
		double curSpeed = values[0];
		// The listener is dereferenced without a null check here and in onPostExecute, so
		// setmListener must be called before the task runs.
		mListener.speedChange(curSpeed);
	}

	@Override
	protected void onPostExecute(List<Double> result) {
		// 判断是否取消测速

		if (result != null) {
			if (result.size() > 0) {
				if (mTipsText != null) {
					// 隐藏进度条
					mTipsText.setVisibility(View.INVISIBLE);
				}
				// A non-empty result holds exactly one speed, so the same value is passed as both
				// arguments.
				mListener.uploadSuccess(result.get(0), result.get(0));
			} else {
				// 测速失败
				if (mTipsText != null) {
					// 隐藏进度条
					mTipsText.setVisibility(View.INVISIBLE);
				}
				// connFail is true only when upload() hit an exception, which separates a
				// connection error from a server reply that reported failure.
				if (connFail) {
					mListener.connFail("连接上传服务失败，请稍后重试");
				} else {
					mListener.speedFail("测试上传测速失败，请重试");
				}
			}
		}

	}

	/**
	 * Written by upload() on the background thread and read in onPostExecute after doInBackground
	 * returns.
	 */
	private boolean connFail = false;

	/**
	 * 测试上传速度：上传数据后根据上传的数据量和耗时计算平均速度
	 * 取消测速时返回null，上传失败时返回空列表
	 */
	protected List<Double> doInBackground(Object... params) {
		List<Double> lsttemp = new ArrayList<Double>();

		// 判断是否停止测速
		if (cancelSpeed) {
			// 返回null
			return null;
		}
		// 上传数据，返回上传的数据量(KB)
		double upSpeed = upload();
		// -1 means the user cancelled inside upload(), and returning null makes onPostExecute do
		// nothing.
		if (upSpeed == -1) {
			return null;
		}

		// 结束上传
		if (isUploadOK) {
			// 判断是否停止上传
			if (cancelSpeed) {
				// 上传停止,返回null
				return null;
			}
			// 如果上传成功，则向客户端返回速度
			long costTime = uploadEndTime - uploadStartTime;
			double finalRealTxSize = upSpeed;
			// Kilobytes times 8 gives kilobits, and times 1000 over milliseconds gives per second:
			// 512 KB in 2000 ms gives 512*8*1000/2000 = 2048 kbit/s.
			upSpeed = finalRealTxSize * 8 * 1000 / costTime;
			// A non-positive speed leaves the list empty, which onPostExecute reports as a
			// failure.
			if (upSpeed > 0) {
				lsttemp.add(upSpeed);
			}
			if (cancelSpeed) {
				return null;
			}
		}
		// When the server did not confirm the upload, isUploadOK stays false and the empty list is
		// returned.
		return lsttemp;
	}

	/**
	 * 上传数据
	 * 
	 * @return 上传成功时返回上传的数据量(KB)，上传失败返回0.0，取消上传返回-1
	 */
	private double upload() {
		// 上传数据

		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(uploadUrl);

		BufferedReader res = null;
		// 判断是否停止上传，返回-1
		if (cancelSpeed) {
			return -1;
		}
		// 创建网络连接对象
		HttpClient httpclient = null;
		// Both limits are 6 seconds; a connect or read timeout throws, is caught below and counts
		// as a connection failure.
		int TIMEOUT_MILLISEC = 6000;// 设置请求超时6秒
		int SO_TIMEOUT = 6000; // 设置等待数据超时时间6秒
		// Samples of the device-wide transmitted-byte counter taken around the request; their
		// difference is preferred over the entity length as the amount sent.
		long lastRxBytes = 0L;
		long finalRxBytes = 0L;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			httpclient = new DefaultHttpClient(httpParameters);
			// 将文件加入到上传中
			MultipartEntity entity = new MultipartEntity();
			FileBody file = new FileBody(new File(uploadPath));
			entity.addPart("upSpeedFile", file);

			for (int i = 0; i < params.size(); i++) {
				NameValuePair pair = params.get(i);

				entity.addPart(
						pair.getName(),
						new StringBody(pair.getValue(), Charset
								.forName("UTF-8")));
			}
			// 记录发送的数据量大小
			uploadFileSize = entity.getContentLength() * 1.0 / 1024;
			// 记录上传初始时间
			uploadStartTime = System.currentTimeMillis();
			// Sampled after the entity is built and right before execute, so building the parts is
			// not counted as sent data.
			lastRxBytes = MethodUtil.getTotalTxBytes();
			httpPost.setEntity(entity);

			// 判断是否停许
			if (cancelSpeed) {
				return -1;
			}

			// 测试上传速度
			HttpResponse response = httpclient
					.execute(httpPost, httpContext);

			// 判断是否停许
			if (cancelSpeed) {
				return -1;
			}
			HttpEntity resEntity = response.getEntity();
			response.getStatusLine().getStatusCode();

			finalRxBytes = MethodUtil.getTotalTxBytes();
			// 记录上传结束时间
			uploadEndTime = System.currentTimeMillis();

			res = new BufferedReader(new InputStreamReader(
					resEntity.getContent(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or sending the request marks a connection failure; the
			// result is 0.0 unless the user has cancelled.
			connFail = true;
			if (cancelSpeed) {
				return -1;
			}
			return 0.0;
		}
		StringBuffer resutl = null;
		try {
			String json = null;
			resutl = new StringBuffer();
			json = res.readLine();

			if (cancelSpeed) {
				return -1;
			}
			while (json != null) {
				if (cancelSpeed) {
					return -1;
				}

				resutl.append(json);
				if (cancelSpeed) {
					return -1;
				}
				json = res.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while reading the reply also marks a connection failure, but whatever text
			// was read so far is still parsed below.
			connFail = true;
		} finally {
			if (res != null) {
				try {
					res.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (cancelSpeed) {
			return -1;
		}
		// An empty reply counts as a failed upload, and isUploadOK stays false.
		if (resutl == null || "".equals(resutl.toString())) {
			return 0.0;
		}
		LogUtil.log("resutl.toString()==" + resutl.toString());
		JSONObject responseJSON = null;
		try {
			responseJSON = new JSONObject(resutl.toString());
			if (cancelSpeed) {
				return -1;
			}
			// This local shadows the field, which is only ever set to true, on the next line.
			boolean isUploadOK = ResponseData.responseStatus(responseJSON);
			if (isUploadOK) {
				this.isUploadOK = isUploadOK;
				// 上传成功返回大小
				double per = (finalRxBytes - lastRxBytes) * 1.0 / 1024;
				if (per > 0) {
					return per;
				} else {
					return uploadFileSize;
				}
			} else {
				return 0.0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the reply is not valid JSON.
		if (cancelSpeed) {
			return -1.0;
		} else {
			return 0.0;
		}

	}

}
