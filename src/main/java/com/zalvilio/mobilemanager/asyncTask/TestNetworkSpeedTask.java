/*
 * Measures upload and then download throughput on a background thread and reports it to a
 * SpeedChangeListener. doInBackground runs upload() first and calls download() only if the server
 * accepted the upload. Each method times its transfer, reads byte counters through MethodUtil, and
 * leaves times and status flags in fields that doInBackground turns into kilobits per second.
 * During the download, averaged speeds reach the listener through publishProgress. onPostExecute
 * then reports success with both speeds and the peak, or a connection or other failure. The
 * cancelSpeed flag is polled between steps; once it is set, the methods return -1 and the task
 * ends with a null result, which reports nothing.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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
 * @ClassName: TestNetworkSpeedTask
 * @Description: 测试手机网速的异步任务类
 */
public class TestNetworkSpeedTask extends AsyncTask<Object, Double, List<Double>> {
    /**
     * Bytes requested per read in download; a speed sample is taken every 20 reads, so each sample
     * spans about 80 KB when reads fill the buffer.
     */
    private static final int BUFFER_SIZE = 4096;

    private TextView mTipsText;
    private SpeedChangeListener mListener;
    private Context mContext;
    private String downloadUrl;
    private String downloadPath;
    private String downloadName;
    private String uploadUrl;
    private String uploadPath;
    private List<NameValuePair> params;
    // 以 KB为单位
    private double uploadFileSize;
    /**
     * Highest capped interval speed seen in download, in kilobits per second; it starts at 0 and
     * is handed to speedSuccess.
     */
    private double mMaxSpeed;
    // 以 时间为单位
    private long downloadStartTime;
    private long downloadEndTime;
    private long uploadStartTime;
    private long uploadEndTime;

    /**
     * Set only after a complete measurement; doInBackground needs both flags true before it
     * computes any speed.
     */
    private boolean isDownloadOK = false;
    private boolean isUploadOK = false;
    /**
     * Written through setCancelSpeed by the caller and polled by the worker thread at checkpoints;
     * once true, upload and download return -1.
     */
    private boolean cancelSpeed = false;
    // 区分是网络链接失败，还是其他原因导致的测速失败
    private boolean connFail = false;

    /**
     * Methods are called on the UI thread: speedChange once per progress sample, then at most one
     * of speedSuccess, connFail or speedFail from onPostExecute.
     */
    public interface SpeedChangeListener {
        public void speedChange(double curSpeed);

        public void speedSuccess(double downloadSpeed, double uploadSpeed, double maxSpeed);
        
        public void connFail();

        public void speedFail();
        
        public void speedCancel();
    }

    public SpeedChangeListener getmListener() {
        return mListener;
    }

    public void setmListener(SpeedChangeListener mListener) {
        this.mListener = mListener;
    }

    public boolean isCancelSpeed() {
        return cancelSpeed;
    }

    public void setCancelSpeed(boolean cancelSpeed) {
        this.cancelSpeed = cancelSpeed;
    }

    /**
     * params must not be null, because upload logs and iterates it. The listener is set separately
     * with setmListener and must be set before execution, since the progress and result callbacks
     * call it without a null check.
     */
    public TestNetworkSpeedTask(Context context, TextView tipsText, String downloadPath, String downloadName, String downloadUrl,
            String uploadPath, String uploadUrl, List<NameValuePair> params) {
        this.mContext = context;
        this.mTipsText = tipsText;
        this.downloadPath = downloadPath;
        this.downloadName = downloadName;
        this.downloadUrl = downloadUrl;
        this.uploadPath = uploadPath;
        this.uploadUrl = uploadUrl;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mTipsText != null){
            mTipsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // Only the first value is used, because download publishes one speed at a time.
        double curSpeed = values[0];
        mListener.speedChange(curSpeed);
    }

    @Override
    protected void onPostExecute(List<Double> result) {
        // A null result means the run was cancelled, and then no listener method is called.
        if (null != result) {
            if(result.size() > 0){
                if(mTipsText != null){
                    mTipsText.setVisibility(View.INVISIBLE);
                }
                // The list holds the download speed and then the upload speed, in the order
                // doInBackground adds them.
                mListener.speedSuccess(result.get(0), result.get(1), mMaxSpeed);
            }else{
                if(mTipsText != null){
                    mTipsText.setVisibility(View.INVISIBLE);
                }
                // An empty list with connFail set follows a 404, a non-200 status, a timeout or an
                // exception; otherwise the upload was rejected or the download did not complete.
                if (connFail) {
                    mListener.connFail();
                }else{
                    mListener.speedFail();
                }
            }
        }
    }

    @Override
    protected List<Double> doInBackground(Object... params) {
        List<Double> result = new ArrayList<Double>();

        // 上传速度测试
        if (cancelSpeed) {
        	result = null;
        	return result;
        }
        // -1 means cancel; 0 means failure or rejection, which leaves isUploadOK false, skips the
        // download and returns an empty list.
        double uploadSize = upload();
        if (uploadSize == -1) {
        	result = null;
        	return result;
        }
        
        // 下载速度测试
        if (isUploadOK) {
            if (cancelSpeed) {
	        	result = null;
	        	return result;
            }
            
            double downloadFileSize = 0.0d;
            try {
                // Returns the kilobytes counted by the receive counter, 0 when the measurement did
                // not complete, or -1 on cancel.
                downloadFileSize = download();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from download, such as a refused connection at getResponseCode,
                // is reported as a connection failure.
                connFail = true;
                downloadFileSize = 0;
            }
            if (downloadFileSize == -1) {
            	result = null;
            	return result;
            }
            if (isDownloadOK && isUploadOK) {
                double downloadSpeed = 0.0d;
                // 下载取得的是下载流量
                if (downloadFileSize > 0) {
                    // Kilobytes times 8 gives kilobits, and times 1000 over elapsed milliseconds
                    // gives a per-second rate: 500 KB in 2000 ms gives 500*1000*8/2000 = 2000.
                    downloadSpeed = (downloadFileSize * 1000 * 8) / (downloadEndTime - downloadStartTime);
                }
                // 上传是取得的上传流量
                double uploadSpeed = (uploadSize * 1000 * 8) / (uploadEndTime - uploadStartTime);
                // Both speeds must be positive, so a zero counter delta leaves the list empty and
                // the run is reported as a failure.
                if (downloadSpeed > 0 && uploadSpeed > 0) {
                    result.add(downloadSpeed);
                    result.add(uploadSpeed);
                }
            }
            
            // A cancel during the last step drops even a complete result.
            if (cancelSpeed) {
            	result = null;
            	return result;
            }
        }
        
        return result;
    }

    /**
     * @Title: download
     * @Description: 下载网络文件
     */
    private double download() throws Exception {
        URL downloadURL;
        double totalfileSize = 0d;
        InputStream inputStream = null;
        downloadURL = new URL(downloadUrl);
        HttpURLConnection con = (HttpURLConnection) downloadURL.openConnection();
        // Connect and read timeouts are 6 s each; a read timeout lands in the IOException handler
        // below, which sets connFail.
        con.setConnectTimeout(6 * 1000);
        con.setReadTimeout(6 * 1000);
        con.getContentLength();

        // A 404 returns 0 before reading and is reported as a connection failure.
        if (con.getResponseCode() == 404) {
            connFail = true;
            return 0;
        }
        int count = 0;

        // 读取网络数据，计算下载速度
        while (!isDownloadOK && count < 1) {
        	
            count++;

			try {
				if (cancelSpeed) {
					return -1;
				}
				
				inputStream = con.getInputStream();
				int responseCode = con.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					
					byte[] buffer = new byte[BUFFER_SIZE];
					int size;
					long totalTime = 0;
					int time = 1, fraction = 20;
					long startRemTime = 0;
					long firstCacleRemTime = 0;
					long curCacleRemTime = 0, curCacleTotalTime = 0, lastCacleRemTime = 0, lastCacleTotalTime = 0;
					double speed;
					double speedAll;
					
					downloadStartTime = System.currentTimeMillis();
					// Speeds come from the counter returned by MethodUtil.getTotalRxBytes, not
					// from the bytes read here; the read sizes are discarded.
					firstCacleRemTime = lastCacleRemTime = MethodUtil.getTotalRxBytes();
					lastCacleTotalTime = downloadStartTime;
					while (!cancelSpeed && (size = inputStream.read(buffer)) != -1) {
						if (cancelSpeed) {
							return -1;
						}
													
						if (startRemTime == 0) {
							startRemTime = System.currentTimeMillis();
						}
						// Every 20th read takes a sample. speed covers the time since the last
						// sample and speedAll the time since the start, both as
						// bytes*8*1000/(ms*1024) in kilobits per second; 102400 bytes in 400 ms
						// gives 2000.
						if (time % fraction == 0) { // 计算花费1/fraction后网速
							curCacleTotalTime = System.currentTimeMillis();
							curCacleRemTime = MethodUtil.getTotalRxBytes();
							speed = 1000 * ((curCacleRemTime - lastCacleRemTime) * 1.0) * 8.0 / ((curCacleTotalTime - lastCacleTotalTime) * 1024);
							speedAll = 1000 * ((curCacleRemTime - firstCacleRemTime) * 1.0) * 8.0 / ((curCacleTotalTime - downloadStartTime) * 1024);
							// An interval speed above ten times the average becomes ten times the
							// average minus 13: with speedAll 100, a sample of 1500 becomes 987
							// before it can raise mMaxSpeed.
							if ((10.0 * speedAll) < speed) {
								speed = 10.0 * speedAll - 13.0;
							}
							if (speed > mMaxSpeed) {
								mMaxSpeed = speed;
							}
							// Listeners receive the running average, while mMaxSpeed keeps the
							// capped interval peak.
							publishProgress(speedAll);
							lastCacleTotalTime = curCacleTotalTime;
							lastCacleRemTime = curCacleRemTime;
						}
						
						// 总计读取了10秒，跳出循环!
						totalTime = System.currentTimeMillis() - startRemTime;
						if (totalTime > 10 * 1000) {
							break;
						}
						time++;
					}
					
					if (cancelSpeed) {
						return -1;	
					}
					
					// 判断下载是否完成
					if (time >= 100) {
						downloadEndTime = System.currentTimeMillis();
						long curRemTime = MethodUtil.getTotalRxBytes();
						speed = 1000 * ((curRemTime - firstCacleRemTime) * 1.0) * 8 / ((downloadEndTime - downloadStartTime) * 1024);
						publishProgress(speed);

						// The size is the receive counter delta in kilobytes over the whole span
						// since downloadStartTime.
						totalfileSize = (curRemTime - firstCacleRemTime) * 1.0 / 1024;
						isDownloadOK = true;
					}
				} else {
					// Any status other than 200 counts as a connection failure, and the method
					// then returns 0.
					connFail = true;
				}
				
				if (cancelSpeed) {
					return -1;	
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				connFail = true;
			} catch (IOException e) {
				e.printStackTrace();
				connFail = true;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
        if (cancelSpeed) {
        	return -1;
        } else {
        	return totalfileSize;
        }
    }

    /**
     * @Title: upload
     * @Description: 上传文件
     */
    private double upload() {
        BufferedReader in = null;
        HttpContext httpContext = new BasicHttpContext();
        HttpPost uploadPost = new HttpPost(uploadUrl);
        StringBuffer resutl = null;
        int timeoutConnection = 6 * 1000;
        int timeoutSocket = 6 *1000;
        long uploadBegintotal = 0;
        long uploadEndtotal = 0;

        LogUtil.log("uploadURL.toString()==" + uploadUrl);
        LogUtil.log("uploadParams.toString()==" + params.toString());
        if (cancelSpeed) {
        	return -1;
        }
        try {
            HttpParams httpParameters = new BasicHttpParams();  
            // Set the timeout in milliseconds until a connection is established  
            // The default value is zero, that means the timeout is not used.   
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
            // Set the default socket timeout (SO_TIMEOUT)   
            // in milliseconds which is the timeout for waiting for data.  
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
            HttpClient client = new DefaultHttpClient(httpParameters);
            MultipartEntity multipartEntity = new MultipartEntity();
            // The file at uploadPath goes in the part named upSpeedFile, and each params entry
            // becomes a UTF-8 text part.
            multipartEntity.addPart("upSpeedFile", new FileBody(new File(uploadPath)));
            for (int i = 0; i < params.size(); i++) {
                NameValuePair nameValuePair = params.get(i);
                multipartEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), Charset.forName("UTF-8")));
            }
            // The whole multipart body in kilobytes, including the text parts and boundaries.
            uploadFileSize = multipartEntity.getContentLength() * 1.0 / (1024);
            uploadStartTime = System.currentTimeMillis();
            // The start readings are taken just before execute, so the timed span covers sending
            // the request and waiting for the reply.
            uploadBegintotal = MethodUtil.getTotalTxBytes();
            uploadPost.setEntity(multipartEntity);
            
            if (cancelSpeed) {
            	return -1;
            }
            
            // 开始发送数据
            HttpResponse response = client.execute(uploadPost, httpContext);
            
            if (cancelSpeed) {
            	return -1;
            }
            
            HttpEntity entity = response.getEntity();
            // The end readings come after execute returns and before the body is read, so reading
            // the reply is not timed.
            uploadEndtotal = MethodUtil.getTotalTxBytes();
            uploadEndTime = System.currentTimeMillis();
            // 获取返回数据体
            in = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
            resutl = new StringBuffer();
            String line = in.readLine();

            if (cancelSpeed) {
            	return -1;
            }
            
            while (line != null) {
            	if (cancelSpeed) {
            		return -1;
            	}
                resutl.append(line);
            	if (cancelSpeed) {
            		return -1;
            	}
                line = in.readLine();
            }
            
            // The status code is only logged; acceptance is decided from the JSON body below.
            LogUtil.log("upload", "response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as a missing file or a timeout, sets connFail; the method
            // still goes on to examine whatever body text was read.
            connFail = true;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (cancelSpeed) {
        	return -1;
        }
        // No body means failure: returning 0 leaves isUploadOK false.
        if (resutl == null || "".equals(resutl.toString())) {
        	return 0;
        }

        LogUtil.log("resutl.toString()==" + resutl.toString());
        try {
            JSONObject resultJson = new JSONObject(resutl.toString());
            if (cancelSpeed) {
            	return -1;
            }
            // The body must be JSON that ResponseData.responseStatus accepts; otherwise 0 is
            // returned and no download follows.
            if (!ResponseData.responseStatus(resultJson)) {
            	return 0;
            }
            isUploadOK = true;
            // The send counter delta from MethodUtil.getTotalTxBytes, in kilobytes, so 204800
            // bytes gives 200.0.
            long offset = uploadEndtotal - uploadBegintotal;
            double totalfileSize = offset * 1.0 / (1024);
            // 流量统计不可用时，以上传内容的大小为准
            if (!(totalfileSize > 0)) {
            	totalfileSize = uploadFileSize;
            }
            return totalfileSize;
        } catch (Exception e) {
            // A body that is not valid JSON lands here and returns 0 unless the run was cancelled.
            e.printStackTrace();
            if (cancelSpeed) {
            	return -1;
            } else {
            	return 0;
            }
        }
    }
}
