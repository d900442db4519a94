/*
 * Entry point and shared state for a broadband download speed test. measureSpeed resets the
 * figures and sends an IP-based account lookup, and each reply callback fills fields here and
 * starts the next step: IpQueryCallback, NodeQueryCallback, then MultiDownloadThread reporting to
 * MeasureHandler, CompleteTask and SaveResultCallback. The package-private fields are the state
 * these classes read and write. cancelMeasure sets a flag each step checks, and postMessage routes
 * errors to the listener on the main thread.
 */
package com.meltara.measuresdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltara.measuresdk.http.MultiDownloadThread;
import com.meltara.measuresdk.http.RequestHandler;
import com.meltara.measuresdk.util.CommonUtil;
import com.meltara.measuresdk.util.DialTypeHolder;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.listener.SpeedListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 	@Description:     (宽带测速类)
 */
public class SpeedTestManager {
	
	public static final String TAG=SpeedTestManager.class.getSimpleName();
	
	/**
	 * One process-wide instance; the static context and httpClient are set only when it is first
	 * created.
	 */
	private static SpeedTestManager instance = null;
	
	static Context context;
	static RequestHandler httpClient; 
	
	boolean cancelled = false;
	
	String broadbandAccount = "";
	String regionId = "";
	String provinceName = "";
	String cityName = "";
	
	int testSpeedTimes = 0;//测速时间(s)
	
	int nodeCount = 0;
	String nodeId = "";
	String passageId = "";
	List nodeUrls = null;
	
	long downloadSize = 0;//总的下载流量(kb)
	int downRateAvg = 0; //下载平均速率(kb/s)
	int downRateTop = 0; //下载峰值速率(kb/s)
	
	int currentSpeed= 0; //当前速度(kb/s)
	
	MultiDownloadThread speedDownloader;
	
	int effectiveTime = 0; //下载有效时间
	
	int failureCount = 0;//累计失败次数
	
	SpeedListener callback; 
	
	/**
	 * Created during construction inside getInstance, so its messages are handled on the looper of
	 * the thread that first calls getInstance.
	 */
	Handler handler = new MeasureHandler(this);

	private SpeedTestManager() {
	}
	
	public static SpeedTestManager getInstance(Context ctx) {
		// Later calls ignore ctx and keep the first context.
		if (instance == null) {
			synchronized (SpeedTestManager.class) {
				if (instance == null) {
					instance = new SpeedTestManager();
					context = ctx;
					httpClient = new RequestHandler(context);
				}
			}
		}
		return instance;
	}

	static String urlEncode(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger2.log(LogLevel.E, TAG, "[urlEncode] UnsupportedEncodingException-->" + e.getMessage());
		}
		return url;
	}

	/**
	 * 错误提示
	 * @param msg
	 * @param outMsg
	 */
	final void postMessage(final String msg, final int outMsg) {
		// 在主线程
		ErrorTask task = new ErrorTask(this, msg, outMsg);
		// Both paths run the task on the main thread: runOnUiThread for an Activity, otherwise a
		// Handler on the main looper.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(task);
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
	
	public SpeedTestManager setCallback(SpeedListener callback) {
		this.callback = callback;
		// Returns the singleton, which is this object, so calls can be chained.
		return SpeedTestManager.instance;
	}
	
	/**
	 * 取消测速
	 */
	public boolean cancelMeasure() {
		Logger2.log(LogLevel.D, TAG, "cancelMeasure call");
		this.cancelled = true;
		httpClient.cancelAll();
		if (speedDownloader != null) {
			speedDownloader.stopDownload();
		}
		// Always returns true.
		return this.cancelled;
	}
	
	/**
	 * 测速
	 */
	public void measureSpeed() {
		Logger2.log(LogLevel.D, TAG, "measureSpeed call");
		cancelled = false;
		downRateTop = 0;
		currentSpeed = 0;
		downloadSize = 0;
		downRateAvg = 0;
		if (speedDownloader != null) {
			// A download left running from an earlier test is stopped before starting over.
			speedDownloader.stopDownload();
		}
		boolean isConnected = CommonUtil.isNetworkConnected(context);
		if (!isConnected) {
			postMessage("请检查网络是否连接且可用", 1);
			return;
		}

		failureCount = 0; // 累计失败次数清零

		DialTypeHolder.detect(context); // 检查拨号方式

		// cancelled was cleared above, so this returns only if cancelMeasure set it again after
		// that reset.
		if (cancelled) {
			Logger2.log(LogLevel.D, TAG, "取消测速");
			return;
		}

		Logger2.log(LogLevel.D, TAG, "[getAccountByIp] Ip反查");
		String url = Config2.serverUrl + "/telcom10000/BBUserServlet?do=userAuthByIpAndPort";
		httpClient.fetchWithParams(url, "", new IpQueryCallback(this));
	}
}
