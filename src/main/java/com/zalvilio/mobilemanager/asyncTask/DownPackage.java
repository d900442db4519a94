/*
 * Downloads an APK from the start every time into a fixed package folder on primary external
 * storage, then opens the system installer. download() runs on the worker thread: it checks that
 * storage and network are present, compares Content-Length with the free space, recreates the file
 * and copies the stream. Progress and results reach the UI only as messages to messageHandler. The
 * static isDownLoading flag, set by the constructor and cleared by cancelDown(), stops the copy
 * loop. showType decides whether error and cancel outcomes close the dialog.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DownPackage extends  AsyncTask {
	private static final int DOWNLOAD_ERROR = 0;
	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int SDCARD_NOMEMORY = 2;
	private static final int NONET = 3;
	private static final int UPDATE = 4;
	private static final int CANCEL = 5;
	/**
	 * Static and separate from DownFile's flag, so each class is cancelled on its own.
	 */
	private static boolean isDownLoading = false;
	private Context context;
	PendingIntent pendIntent = null;
	private int start;
	private int end;
	PreferenceStore  util = null;
	RemoteViews contentView = null;
	/**
	 * Defaults to 1, so the dialog is left open on error and cancel unless setShowType(0) is
	 * called.
	 */
	private int showType = 1;
	private String appName = null;
    private String packageName = null;
	private String filePath = null;
	private String downloadURL = null;
	
	private double speed = 0.0;
	private double prevTime = 0.0;
	
	private AlertDialog dialog;
	private ProgressBar bar;
	private TextView text;
	private TextView tv_down_speed;
	private TextView tv_package;
	
	public DownPackage(Context context, String url,String version,AlertDialog dialog,ProgressBar bar,TextView text, TextView tv_down_speed,TextView tv_package){
		this.context = context;
		this.dialog  = dialog;
		this.bar     = bar;
		this.text    = text;
		this.tv_down_speed = tv_down_speed;
		this.tv_package = tv_package;
		isDownLoading = true;
		util = new PreferenceStore(context);
		
		// Must match the folder created in download(); the version string goes into the file name.
		filePath = new StringBuilder(Environment.getExternalStorageDirectory().getPath()).append("/mobilemanager/package/").append("mobilemanager-").append(version).append(".apk").toString();
		downloadURL = url;
		
	}
	/**
	 * 获取是否正在下载
	 * @return
	 */
	public  static boolean getDownLoading(){
		return isDownLoading;
	}
	/**
	 * 设置显示形式，0为显示自定义dialog
	 */
	public void setShowType(int type){
		this.showType = type;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
			// No catch is needed here because download() handles its own exceptions and reports
			// them as messages.
			download();
			return null;
	}
	private Handler messageHandler = new Handler(){
		 @Override          
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	        	if (UPDATE == msg.what) {
	        		// Bytes done are in arg1 and the total in arg2, so they are swapped to match
	        		// updateProgress(fileSize, downSize).
	        		updateProgress(msg.arg2,msg.arg1,speed);

	        	}else {
		            switch (msg.what) {
					case DOWNLOAD_ERROR:
						cancel();
						MethodUtil.showToast(context, "下载失败，请重试！");
						break;
					case SDCARD_NOMEMORY:
						cancel();
						MethodUtil.showToast(context, "下载失败，请检查手机内存或者SD卡空间是否不足！");
						break;
					case DOWNLOAD_SUCCESS:
						cancel();
						installApk(filePath);
						break;
					case CANCEL:
						cancel();
						MethodUtil.showToast(context, "取消下载");
						break;
					case NONET:
						cancel();
						MethodUtil.showToast(context, "请检查网络是否可用！");
						break;
					default:
						break;
					}
				}
	        }
		
	};
	private void installApk(String filePath) {
		File file = new File(filePath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
	}
	
	private void updateProgress(int fileSize, int downSize,double speed) {
		DecimalFormat decFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		String strRatio = decFormat.format((double) downSize / fileSize); // 数值的格式0.00
		double dblRatio = Double.parseDouble(strRatio);
		int intRatio = (int) (dblRatio * 100);
		String  strPercentage = intRatio+"%";
		String strSpeed = decFormat.format(speed); 
		double dblSpeed = Double.parseDouble(strSpeed);
		
		text.setText("已下载："+strPercentage);
		tv_down_speed.setText("当前速度："+dblSpeed+"/kbps");
		
		
		// ProgressBar的第一重进度，进度显示使用的是setProgress
		bar.setProgress(intRatio);
		// ProgressBar的第二重进度，进度显示使用的是setSecondaryProgress
		bar.setSecondaryProgress(intRatio + 5);
		DecimalFormat df = new DecimalFormat(".##");
		double sizeInMb = fileSize / 1024/ 1024.0;
		tv_package.setText("安装包："+df.format(sizeInMb)+"MB");

		// Closes the dialog at 100% whatever showType is.
		if(intRatio == 100){
			dialog.dismiss();
		}
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
/** 以dialog形式显示时关闭对话框 */
	private void cancel(){
		// Only the custom-dialog mode (showType 0) closes the dialog here.
		if(showType == 0){
			dialog.dismiss();
		}
	}
	/**
	 * 取消下载
	 */
	public void cancelDown(){
		isDownLoading = false;
	}
	/**
	 * 普通下载
	 * 
	 */
	public void download(){
		 	//判断sd卡是否存在
			if (!MethodUtil.hasSDCard()) {
				messageHandler.sendEmptyMessage(SDCARD_NOMEMORY);
				
			}else if (!MethodUtil.hasInternet(context)) {
				messageHandler.sendEmptyMessage(NONET);
			}else {
				try {
					URL url = new URL(downloadURL);
					MethodUtil.writeLog("download: url="+url);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(60 * 1000);
					con.setReadTimeout(60 * 1000);
					con.setDoInput(true);
					con.setRequestProperty("User-Agent", "NetFox");
					con.setRequestProperty("Connection", "Keep-Alive");
					// Content-Length sets both the free-space check and the denominator for
					// progress and speed.
					end = con.getContentLength();
					// Sends the request so the response headers are read before any file work
					// starts.
					con.getResponseCode();
					
					String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
					long freeSpace = 0; 
			        try { 
			            StatFs stat = new StatFs(sdcard); 
			            long blockSize = stat.getBlockSize(); 
			            long availableBlocks = stat.getAvailableBlocks(); 
			            freeSpace = availableBlocks * blockSize; 
			        } catch (Exception e) { 
			            e.printStackTrace(); 
			            // If storage stats cannot be read, the method returns without sending a
			            // message, so the dialog gets no result.
			            return; 
			        } 
					long fileSize= end;
					// The full size must fit strictly within the free space, since nothing from an
					// earlier attempt is reused.
					if (freeSpace <= fileSize) {
						MethodUtil.writeLog("download: SD card Insufficient memory!");
						messageHandler.sendEmptyMessage(SDCARD_NOMEMORY);
						
						return;
					}
					
					File path = new File(Environment.getExternalStorageDirectory().getPath() + "/mobilemanager/package");
					if (!path.exists()) {
						path.mkdirs();
					}

					File file = new File(filePath);
					// Any earlier file is deleted and recreated, so every run starts at byte 0.
					if (!file.exists()) {
						file.createNewFile();
					} else {
						file.delete();
						file.createNewFile();
					}
					byte[] buffer = new byte[8192];
					int readNum;
					// "rwd" mode writes file content to the device as each write happens.
					RandomAccessFile raf = new RandomAccessFile(file, "rwd");
					InputStream in = con.getInputStream();
					int retry = 0;
					start = 0;
					try {
						while (isDownLoading && (readNum = in.read(buffer)) > 0) {
							raf.write(buffer, 0, readNum);
							start += readNum;
							//显示速度
							if (retry != 0 && ((long) start * 100 / end - 2) < retry ) {
								continue;
							}
							if (prevTime != 0){
								speed = (((double) end) / 100 * 2 / 1024) / (System.currentTimeMillis() - prevTime) * 1000;
					       	}
							prevTime = System.currentTimeMillis();
							retry+=2;
							Message msg = messageHandler.obtainMessage();
				            msg.what = UPDATE;
				            msg.arg1 = start;
				            msg.arg2 = end;
				            messageHandler.sendMessage(msg);
							
						}
						//判断是否下载中断
						if(isDownLoading){
							messageHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
							// Clears the flag so getDownLoading() reports false once a download
							// has finished.
							isDownLoading = false;
						}else {
							messageHandler.sendEmptyMessage(CANCEL);
						}
						
					} catch (Exception e) { // 捕获保存文件时候的错误
						e.printStackTrace();
						MethodUtil.writeLog("download: exception 1 ="+e.toString());
						messageHandler.sendEmptyMessage(DOWNLOAD_ERROR);

					}
					// Runs after both success and a copy error, because the inner catch does not
					// rethrow.
					con.disconnect();
					in.close();
					raf.close();
				} catch (Exception e) {
					e.printStackTrace(); // 获取连接时发生错误
					MethodUtil.writeLog("download: exception 2 ="+e.toString());
					messageHandler.sendEmptyMessage(DOWNLOAD_ERROR);

				}
			}
	}
}
