/*
 * Downloads an APK over HTTP into a writable storage folder, resuming from the length of any
 * partial file already on disk, then opens the system installer. download() runs on the AsyncTask
 * worker thread and reports only through messages to messageHandler. The handler runs
 * updateProgress or closes the dialog and shows a toast, on the thread that built this object. The
 * static isDownLoading flag is shared by every instance: the constructor sets it, cancelDown()
 * clears it, and the copy loop reads it. getSdCardPath picks the first candidate root that is
 * writable and has more than 20 MiB free.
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

import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class DownFile extends  AsyncTask implements IDownloadSucc{
	private Context context;
	private final static int DOWNLOAD_ERROR = 0;
	private final static int DOWNLOAD_SUCCESS = 1;
	private final static int SDCARD_NOMEMORY = 2;
	private final static int NONET = 3;
	private final static int UPDATE = 4;
	private final static int CANCEL = 5;
	/**
	 * Static, so a cancel on any instance stops the loop of whichever instance is running.
	 */
	private static boolean isDownLoading = false;
	PendingIntent pendIntent = null;
	private int start;
	private int end;
	PreferenceStore  util = null;
	RemoteViews contentView = null;
	private String filePath = null;
	private String downloadURL = null;
	
	private double speed = 0.0;
	private double prevTime = 0.0;
	
	private AlertDialog dialog;
	private ProgressBar bar;
	private TextView text;
	private TextView tv_down_speed;
	private TextView tv_package;
	private int BUFFER_SIZE = 8 * 1024; // 8kb
	public DownFile(Context context, String url,String version,AlertDialog dialog,ProgressBar bar,TextView text, TextView tv_down_speed,TextView tv_package){
		this.context = context;
		this.dialog  = dialog;
		this.bar     = bar;
		this.text    = text;
		this.tv_down_speed = tv_down_speed;
		this.tv_package = tv_package;
		isDownLoading = true;
		util = new PreferenceStore(context);
		
		// Built once from getSdCardPath(); the version string becomes part of the file name, so
		// each version gets its own partial file to resume.
		filePath = new StringBuilder(getSdCardPath()).append("/Mobilemanager/mobilemanager-").append(version).append(".apk").toString();
		downloadURL = url;
		
	}
	/**
	 * 获取是否正在下载
	 * @return
	 */
	public  static boolean getDownLoading(){
		return isDownLoading;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Exceptions thrown before the inner try, such as a malformed URL, are only logged, so no
		// message reaches the handler and the dialog stays open.
		try {
			download();
		} catch (Exception e) {
			LogUtil.logError("DownFile", e);
		}
		return null;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the dialog and view updates below run there, not on the worker thread.
	 */
	private Handler messageHandler = new Handler(){
		 @Override          
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	        	// progress() puts bytes done in arg1 and the total in arg2, so the arguments are
	        	// swapped here to match updateProgress(fileSize, downSize).
	        	if (UPDATE == msg.what) {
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
        // NEW_TASK is required because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
	}
	
	private void updateProgress(int fileSize, int downSize,double speed) {
		DecimalFormat decFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// The ratio is rounded to two decimals and then truncated to a percentage, e.g. 333 of
		// 1000 bytes gives "0.33" and then 33%.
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
		// The first division is integer division, so bytes under a whole KiB are dropped, e.g.
		// 5,500,000 becomes 5371 KiB, then 5.245 MiB, shown as 5.25.
		double sizeInMb = fileSize / 1024/ 1024.0;
		tv_package.setText("安装包："+df.format(sizeInMb)+"MB");

		// Reaching 100% closes the dialog before the DOWNLOAD_SUCCESS message arrives, which
		// dismisses it again.
		if(intRatio == 100){
			dialog.dismiss();
		}
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
/** 关闭下载对话框 */
	private void cancel(){
		dialog.dismiss();
	}
	/**
	 * 取消下载
	 */
	public void cancelDown(){
		// Only clears the shared flag; the worker sees it at its next loop check and then posts
		// CANCEL through cancelDown(true).
		isDownLoading = false;
	}
	private int getStartDownLocal(){
		return 0;
	}
	
	/**
	 *断点续传
	 *随机访问：RandomAccessFile 
	 */
	public void download() throws Exception {
		if (!MethodUtil.hasSDCard()) {
			messageHandler.sendEmptyMessage(SDCARD_NOMEMORY);
		}else if (!MethodUtil.hasInternet(context)) {
			messageHandler.sendEmptyMessage(NONET);
		}else if("".equals(filePath)){
			messageHandler.sendEmptyMessage(SDCARD_NOMEMORY);
		}else {
			File file = new File(filePath);
			int startPostion = 0;
			int endPostion = 0;
			HttpURLConnection conn = null;
			RandomAccessFile accessFile = null;
			URL url = new URL(downloadURL);
			// This is a separate GET used only to learn the total size; the real transfer opens a
			// second connection below.
			endPostion = getServerFileLength(url);
			// A partial file sets the resume offset, and progress is reported at once so the bar
			// starts from the bytes already saved. A file whose length equals the server length
			// skips the network entirely.
			if (file.length()>0) {
				if (endPostion == file.length() ) {
					finishDownload();
					return;
				}
				startPostion = (int) file.length();
				progress(UPDATE,startPostion,endPostion);
			}
			try {
				accessFile = new RandomAccessFile(file, "rw");
				long fileLen = accessFile.length();
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// The open-ended Range asks the server for everything from the current file length
				// onward, e.g. "bytes=40960-" after 40 KiB are saved.
				String sProperty = "bytes="+ fileLen+ "-";
				conn.setRequestProperty("Range", sProperty);
		
				InputStream is = conn.getInputStream();
				BufferedInputStream bin = new BufferedInputStream(is);
				// Writing continues at the old end of file, so the new bytes are appended after
				// the saved part.
				accessFile.seek(fileLen);
				byte[] buffer = new byte[(int) BUFFER_SIZE];
				int hasRead = 0;
				int retry = 0;
				while (isDownLoading && (hasRead = bin.read(buffer)) != -1) {
					accessFile.write(buffer, 0, hasRead);
					startPostion += hasRead;
					//显示速度
					if (retry != 0 && ((long) startPostion * 100 / endPostion - 2) < retry ) {
						continue;
					}
					if (prevTime != 0){
						// Because a report covers about 2% of the file, speed is that amount in
						// KiB divided by the elapsed seconds. For a 1 MiB file that is 20.48 KiB,
						// and over 500 ms it gives 40.96.
						speed = (((double) endPostion) / 100 * 2 / 1024) / (System.currentTimeMillis() - prevTime) * 1000;
			       	}
					prevTime = System.currentTimeMillis();
					retry+=2;
					progress(UPDATE, startPostion, endPostion);
				}
				// Reached when the shared flag was cleared; the loop stops and the handler shows
				// the cancel toast.
				if (!isDownLoading) {
					cancelDown(true);
				}
				// Success is reported only when the file on disk matches the server length; a
				// stream that ends short posts nothing.
				if (accessFile.length() == endPostion) {
					finishDownload();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				downException();
			} finally {
				try {
					accessFile.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 通过 URL 获取要下载的服务器端文件的大小
	 * @param url
	 * @return
	 */
	private int getServerFileLength(URL url) {
		HttpURLConnection conn = null;
		// Stays -1 if opening the connection throws.
		int length = -1;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			length = conn.getContentLength();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			conn.disconnect();
		}
		return length;
	}

	private void sendMessage(int flag) {
		Message message = messageHandler.obtainMessage();
		message.what = flag;
		messageHandler.sendMessage(message);
	}
	@Override
	public void finishDownload() {
		sendMessage(DOWNLOAD_SUCCESS);
	}
	@Override
	public void progress(int status,int downedPage ,int totalLen) {
		// Reuses a pooled Message; status becomes what, and the two lengths become arg1 and arg2.
		Message msg = messageHandler.obtainMessage();
        msg.what = status;
        msg.arg1 = downedPage;
        msg.arg2 = totalLen;
        messageHandler.sendMessage(msg);
	}
	@Override
	public void downException() {
		sendMessage(DOWNLOAD_ERROR);
	}
	@Override
	public void cancelDown(boolean downState) {
		// The argument is not read; any call posts CANCEL.
		sendMessage(CANCEL);
	}
	
	 /** 
     *  
     * 取得特定的SD卡路径，用于写入安装包 
     * @return 
     */  
    public static String getSdCardPath(){  
         // Candidates are tried in order: sdcard entries in vold.fstab; the storage environment
         // variables if reading that file throws; the primary external storage directory; then its
         // siblings. If none qualifies, the result is "".
         String sdpath="";  
         try{  
         FileReader localFileReader = new FileReader("/system/etc/vold.fstab");  
         BufferedReader localBufferedReader = new BufferedReader(localFileReader);  
         String str1 = "";  
         while(localBufferedReader.ready()){  
                str1 = localBufferedReader.readLine().trim();  
               if(str1.startsWith("dev_mount"))  
               {  
               String[] arrayOfString = str1.split(" ");  
               // Only lines of the form "dev_mount sdcard <path> ..." with at least five
               // space-separated tokens are used, and the third token is taken as the mount path.
               if ((arrayOfString.length >= 5) && (arrayOfString[0].equals("dev_mount")) && (arrayOfString[1].equals("sdcard")))  
               {  
                  localBufferedReader.close();
                  
                  if (fileIsExists(arrayOfString[2])) {
                	  if(new  File(arrayOfString[2]).canWrite()){
                		  StatFs statfs = new StatFs(arrayOfString[2]);
                		  //存储块的大小
                		  long nBlocSize = statfs.getBlockSize();
                		  //可用区块的个数
                		  long nAvailaBlock = statfs.getAvailableBlocks(); 
                		  // Free space is truncated to whole MiB before the comparison, so 20.9
                		  // MiB counts as 20 and fails; more than 20 MiB is needed.
                		  if((nAvailaBlock * nBlocSize)/1024/1024>20){
                			  return arrayOfString[2];
                		  }
                	  }
             	}
                  
               }  
             }  
            }  
              
         }catch(Exception e){  
             // SECONDARY_STORAGE may hold several colon-separated paths, and only the first is
             // tried.
             String path = "";  
             Map<String, String> map = System.getenv();  
             if(map.containsKey("SECONDARY_STORAGE")){  
                 path = map.get("SECONDARY_STORAGE").split(":")[0];   
             }else if(map.containsKey("EXTERNAL_STORAGE")){  
                 path = map.get("EXTERNAL_STORAGE");   
             }  
             if (fileIsExists(path )) {
           	  File f = new File(path);
           	  if(f.canWrite()){
           		StatFs statfs = new StatFs(path);
              	long nBlocSize = statfs.getBlockSize();
                long nAvailaBlock = statfs.getAvailableBlocks(); 
                 if((nAvailaBlock * nBlocSize)/1024/1024>20){
                	 return path;
                 }
           	  }
        	}
         }  
         
         // Reached when reading the table finished without a qualifying entry, or when the
         // environment fallback did not return.
         String path_def =  Environment.getExternalStorageDirectory().getPath(); 
		  if (fileIsExists(path_def )) {
        	  File f = new File(path_def);
        	  if(f.canWrite()){
        		  StatFs statfs = new StatFs(path_def);
        		  long nBlocSize = statfs.getBlockSize();
          		  //可用区块的个数
          		  long nAvailaBlock = statfs.getAvailableBlocks(); 
          		  if((nAvailaBlock * nBlocSize)/1024/1024>20){
          			 return path_def;
          		  }
        	  }
        	  
         }
        
         //获取外置存储中所有存储器路径
 		File SDfiles = Environment.getExternalStorageDirectory();
 		if (SDfiles != null) {
 			// Scans every entry in the parent of primary storage, such as other mounted volumes,
 			// and takes the first one that is writable and has enough space.
 			File[] listFiles = SDfiles.getParentFile().listFiles();
 			for (int i = 0; listFiles != null && i < listFiles.length; i++) {
 				if (listFiles[i].canWrite()) {
 					if (fileIsExists(listFiles[i].getPath())) {
 		                StatFs statfs = new StatFs(listFiles[i].getPath());
 		                		  //存储块的大小
 		                long nBlocSize =statfs.getBlockSize();
 		                		  //可用区块的个数
 		                long nAvailaBlock = statfs.getAvailableBlocks(); 
 		                if((nAvailaBlock * nBlocSize)/1024/1024>20){
 		                	sdpath = listFiles[i].getPath();
 		                	break;
 		                }
 		                		
 		            }
 				}
 			}
 		}
            
	        return sdpath;  
	    } 
	 
	    
	    private static boolean  fileIsExists(String filePath){
	    	// Creates the Mobilemanager folder under the given root if it is absent; both branches
	    	// return true.
	    	File f = new File(filePath+"/Mobilemanager");	    	
	    	if(!f.exists()){
	    		f.mkdir();

	    		return true;
	    	}	    	
	    	return true;
	    }
	    
	    /**
	     * 删除下载的更新包
	     */
	    public static void deleteAllFile(){
	    	//判断sd卡是否存在
			if (MethodUtil.hasSDCard()) {
				// Uses the primary external storage root, which may differ from the root
				// getSdCardPath chose for downloads.
				String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Mobilemanager";
				deleteFile(new File(path));
			}
	    }
	    
	    public static void deleteFile(File oldPath){
	    	  // Recurses depth first, so each directory is emptied before its own delete. The
	    	  // folder passed in is emptied but not removed itself.
	    	  if (oldPath.isDirectory()) {
	    	        File[] files = oldPath.listFiles();
	    	        //遍历数组依次删除
	    	        for (File file : files) {
	    	            deleteFile(file);
	    	            file.delete();
	    	        }
	    	    } else {
	    	        oldPath.delete();
	    	    }
	    }
}
