/*
 * Measures download speed by reading from downloadUrl for up to about ten seconds and reporting
 * results to an ISpeedStateChangeListener. doInBackground calls download(), which fills in the
 * timestamps, isDownloadOK and connFail as it goes. Every 20 reads it samples
 * MethodUtil.getTotalRxBytes(), publishes the running average and updates the peak in mMaxSpeed.
 * doInBackground returns null when cancelled, an empty list on failure, or a one-element list
 * holding the final speed, and onPostExecute chooses the listener call from that. mListener must
 * be set before execute, because the progress and result callbacks use it without a null check.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.util.MethodUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class DownTestSpeedTask extends
		AsyncTask<Object, Double, List<Double>> {
	private TextView mTipsText;
	private Context mContext;
	private String downloadPath;
	private String downloadName;
	private String downloadUrl;
	private List<NameValuePair> params;
	/**
	 * Set only by download(), and only after at least about 100 reads; doInBackground computes a
	 * final speed only when it is true.
	 */
	private boolean isDownloadOK = false;

	/**
	 * Highest per-interval speed after damping, in bytes times 8000 per (ms times 1024), which is
	 * kilobits per second on a 1024 base.
	 */
	private double mMaxSpeed;
	private ISpeedStateChangeListener mListener;
	/**
	 * Polled by the background thread between steps; once it is true, download() returns -1 and
	 * doInBackground returns null, so no listener method is called.
	 */
	private boolean cancelSpeed = false;
	/**
	 * Decides whether an empty result reaches the listener as connFail or as speedFail.
	 */
	private boolean connFail = false;

	private static final int BUFFER_SIZE = 4 * 1024;

	public ISpeedStateChangeListener getmListener() {
		return mListener;
	}

	public void setmListener(ISpeedStateChangeListener mListener) {
		this.mListener = mListener;
	}

	public boolean isCancelSpeed() {
		return cancelSpeed;
	}

	public void setCancelSpeed(boolean cancelSpeed) {
		this.cancelSpeed = cancelSpeed;
	}

	public DownTestSpeedTask(Context context, TextView tips, String downloadPath, String downloadName,
							 String downloadUrl, List<NameValuePair> params) {
		this.mContext = context;
		this.mTipsText = tips;
		this.downloadPath = downloadPath;
		this.downloadName = downloadName;
		this.downloadUrl = downloadUrl;
		this.params = params;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mTipsText != null)
			mTipsText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onProgressUpdate(Double... values) {


		double curSpeed = values[0];
		mListener.speedChange(curSpeed);
	}

	@Override
	protected void onPostExecute(List<Double> result) {
		// A null result means the test was cancelled; nothing is reported and the tips text stays
		// visible.
		if (result != null)
			if (result.size() > 0) {

				if (mTipsText != null) {
					mTipsText.setVisibility(View.INVISIBLE);
				}
				mListener.downSuccess(result.get(0), mMaxSpeed);
			} else {
				if (mTipsText != null) {
					mTipsText.setVisibility(View.INVISIBLE);
				}
				
				// An empty list with connFail false comes from a run that read fewer than about
				// 100 times, or whose speed worked out to zero.
				if(connFail)
					mListener.connFail("连接下载服务器失败，请稍后重试");
				else
					mListener.speedFail("连接下载服务器失败，请稍后重试");

			}
	}

	@Override
	protected List<Double> doInBackground(Object... args) {
		List<Double> values = new ArrayList<Double>();

		if (cancelSpeed) {
			return null;
		}

		double totalRead = 0.0d;
		try {
			totalRead = download();
		} catch (Exception e1) {
			e1.printStackTrace();
			totalRead = -1.0;

		}

		// -1 comes from a 404, a thrown exception or a cancel, and a cancel takes priority over
		// reporting a connection failure.
		if (totalRead == -1.0) {
			if (cancelSpeed) {
				return null;
			}
			connFail = true;
			return values;
		}

		if (isDownloadOK) {
			double speed = 0.0;
			if (totalRead > 0.0) {
				// totalRead is in KiB, so 2048 KiB over 8000 ms gives 1000*2048*8/8000 = 2048, the
				// same value download() last published.
				speed = (1000.0 * totalRead * 8.0) / (downloadEndTime - downloadStartTime);

			}
			if (speed > 0.0) {
				values.add(speed);
			}

		}

		if (cancelSpeed) {
			return null;
		}

		return values;

	}

	private long downloadStartTime;
	private long downloadEndTime;

	/**
	 * Returns the KiB counted by MethodUtil.getTotalRxBytes() during the run rather than the bytes
	 * read from the stream; a 404 or a cancel returns -1, and caught failures return 0.
	 */
	private double download() throws Exception {
		InputStream in = null;

		double totalRead = 0;

		URL url = new URL(downloadUrl);

		HttpURLConnection httpConnect = (HttpURLConnection) url
				.openConnection();
		httpConnect.setConnectTimeout(6000);
		httpConnect.setReadTimeout(6000);
		httpConnect.getContentLength();

		int responseCode = httpConnect.getResponseCode();
		if (responseCode == 404) {
			return -1.0;
		}
		
		if(cancelSpeed){
			return -1.0;
		}
		
		// Makes a single attempt, because i < 1.
		for(int i = 0; !isDownloadOK && i < 1; i++){
			try{
				if(cancelSpeed){
					return -1.0;
				}
				in = httpConnect.getInputStream();
				
				responseCode = httpConnect.getResponseCode();
				if (responseCode == 200) {

				byte[] buffer = new byte[BUFFER_SIZE];

				int readedBytes = 0;

				double downloadSpeed1;
				downloadStartTime = System.currentTimeMillis();

				// The first counter anchors the whole-run average, and the start counter marks the
				// beginning of each 20-read interval.
				long bandWidthFirstDate = MethodUtil.getTotalRxBytes();
				long bandWidthStartDate = bandWidthFirstDate;
				long bandWidthEndDate = bandWidthStartDate;

				long lastDate = downloadStartTime;
				long allTime = downloadStartTime;

				// count starts at 1 and rises once per read, so a sample is taken on the 20th
				// read, the 40th, and so on.
				int count = 1;
				// The ten-second cap runs from the first successful read, while the speeds are
				// timed from downloadStartTime.
				long beginDownloadTime = 0;
				while (!cancelSpeed) {
					readedBytes = in.read(buffer);
					if (readedBytes == -1) {
						// the end of the stream is counted as a read as well
						count++;
						break;

					}
					if(cancelSpeed){
						return -1.0;
					}

					if (beginDownloadTime == 0) {
						beginDownloadTime = System.currentTimeMillis();
					}
					if (count % 20 == 0) {
						allTime = System.currentTimeMillis();

						bandWidthEndDate = MethodUtil.getTotalRxBytes();
						long _bandDate = bandWidthEndDate - bandWidthStartDate;
						// For a delta of 524288 bytes over 500 ms: 524288*1000*8/(500*1024) =
						// 8192.
						downloadSpeed1 = (_bandDate * 1000 * 1.0 * 8.0)
								/ ((allTime - lastDate) * 1024);

						double downloadSpeed2 = ((bandWidthEndDate - bandWidthFirstDate) * 1000* 1.0 * 8.0) / ((allTime - downloadStartTime) * 1024);
						// damp peaks far above the average speed
						if(downloadSpeed2 * 10 < downloadSpeed1){
							// With an average of 100, an interval speed above 1000 becomes
							// 100*10-13 = 987.
							downloadSpeed1 =  downloadSpeed2 * 10-13;
						}
						if(downloadSpeed1 > mMaxSpeed){
							mMaxSpeed = downloadSpeed1;
						}
						
						publishProgress(downloadSpeed2);
						
						// Moves the interval baseline forward so that the next sample covers only
						// the next 20 reads.
						lastDate = allTime;
						bandWidthStartDate = bandWidthEndDate;

					}

					long a = System.currentTimeMillis()
							- beginDownloadTime;

					if (a > 10000) {

						break;
					}
					count++;
				}
				
				if(cancelSpeed){
					return -1.0;
				}
				
				// Runs that are too short leave totalRead at 0 and isDownloadOK false, which
				// reaches the listener as speedFail.
				if (count >= 100) {
					downloadEndTime = System.currentTimeMillis();
					bandWidthEndDate = MethodUtil.getTotalRxBytes();
					long _dade = bandWidthEndDate - bandWidthFirstDate;
					downloadSpeed1 = (_dade * 1000) * 1.0 * 8.0 / ((downloadEndTime - downloadStartTime) * 1024);

					publishProgress(downloadSpeed1);
					// Storing KiB here makes doInBackground's formula reproduce downloadSpeed1.
					totalRead = _dade * 1.0 / 1024;

					isDownloadOK = true;

				}
				}else{
					// totalRead stays 0, so doInBackground returns an empty list and the listener
					// gets connFail.
					connFail = true;
				}
				
				if(cancelSpeed){
					return -1.0;
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				connFail = true;
			} catch (IOException e) {
				e.printStackTrace();
				connFail = true;
			}  finally {

				// Runs on every path, including the early -1 returns inside the try.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		if(cancelSpeed){
			totalRead = -1.0;
		}

		return totalRead;
	}

}
