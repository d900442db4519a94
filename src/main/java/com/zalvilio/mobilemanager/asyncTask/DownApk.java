/*
 * Downloads an update APK on a background thread and installs it. Progress and every outcome are
 * posted as messages to dialogHander, which updates the progress views and closes the dialog. The
 * download loop runs while the static isDownLoading flag stays true. The constructor sets the flag
 * and cancelDown clears it, so one instance can stop another's loop. Before the installer opens,
 * the downloaded package must have this app's package name and the same set of signatures as the
 * installed app.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class DownApk extends AsyncTask {
	private int end;// 文件大小
	private ProgressBar bar = null;
	/**
	 * Static, so the flag is shared by every DownApk; getDownLoading reads it from outside.
	 */
	private static boolean isDownLoading = false;
	private int start;
	PendingIntent pendIntent = null;
	PreferenceStore util = null;
	private static final int DOWNLOAD_ERROR = 0;
	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int SDCARD_NOMEMORY = 2;
	private static final int NONET = 3;
	private static final int UPDATE = 4;
	private static final int CANCEL = 5;

	RemoteViews contentView = null;
	// 下载进度
	private Handler dialogHander = new Handler() {
		// Handler() binds to the Looper of the thread that builds the DownApk, so the views are
		// touched on that thread and not in doInBackground.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (UPDATE == msg.what) {
				// arg2 carries the total size and arg1 the bytes so far; speed is read from the
				// field the download loop last wrote.
				updateProgress(msg.arg2, msg.arg1, speed);
			} else {
				switch (msg.what) {
				case SDCARD_NOMEMORY:
					cancel();
					MethodUtil.showToast(context, "下载失败，请检查手机内存或者SD卡空间是否不足！");
					break;
				case DOWNLOAD_ERROR:
					cancel();
					MethodUtil.showToast(context, "下载失败，请重试！");
					break;

				case DOWNLOAD_SUCCESS:
					// Every outcome goes through cancel(), which closes the dialog only when
					// showType is 0.
					cancel();
					installApk(filePath);
					break;
				case NONET:
					cancel();
					MethodUtil.showToast(context, "请检查网络是否可用！");
					break;
				case CANCEL:
					cancel();
					MethodUtil.showToast(context, "取消下载");
					break;
				}
			}
		}
	};
	private AlertDialog dialog;
	private Context context;
	/**
	 * Only showType 0 lets cancel() close the dialog.
	 */
	private int showType = 1;
	private String appName = null;
	private String packageName = null;
	private String filePath = null;
	private String downloadURL = null;
	private TextView text, tv_down_speed, tv_package;
	private double speed = 0, prevTime = 0;

	public static boolean getDownLoading() {
		return isDownLoading;
	}

	public DownApk(Context context, String downURL, String ver,
			AlertDialog update_dialog, ProgressBar progressBar,
			TextView tv_downloading, TextView tv_down_speed,
			TextView tv_package) {
		this.context = context;
		this.dialog = update_dialog;
		this.bar = progressBar;
		this.text = tv_downloading;
		this.tv_down_speed = tv_down_speed;
		this.tv_package = tv_package;
		isDownLoading = true;
		util = new PreferenceStore(context);
		// One file per version: ver "2.1" gives .../mobilemanager/package/mobilemanager-2.1.apk on
		// external storage.
		filePath = Environment.getExternalStorageDirectory().getPath()
				+"/mobilemanager/package/mobilemanager-"+
				ver + ".apk";
		downloadURL = downURL;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	protected Object doInBackground(Object... params) {

		download();
		return null;
	}

	/**
	 * 安装下载后的apk文件
	 * 
	 */
	private void installApk(String install_path) {
		// On a mismatch the same failure toast as a download error is shown and no installer
		// opens.
		if (!matchesInstalledSignature(install_path)) {
			MethodUtil.showToast(context, "下载失败，请重试！");
			return;
		}
		File file = new File(install_path);
		Intent intent = new Intent();
		// NEW_TASK lets the install screen start from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}

	/**
	 * 校验下载的apk与当前应用的包名及签名是否一致
	 */
	private boolean matchesInstalledSignature(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			// archive is null when the file cannot be parsed as a package; its name must also
			// equal this app's.
			if (archive == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] downloaded = archive.signatures;
			Signature[] current = installed.signatures;
			if (downloaded == null || current == null
					|| downloaded.length == 0 || current.length == 0) {
				return false;
			}
			// Compared as sets, so order does not matter but both must hold exactly the same
			// signatures.
			return new HashSet<Signature>(Arrays.asList(downloaded))
					.equals(new HashSet<Signature>(Arrays.asList(current)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void updateProgress(int end, int start, double speed) {

		DecimalFormat decFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// The ratio is rounded to two places before scaling: start 512000 of end 1024000 gives
		// "0.50", then 50%.
		String strRatio = decFormat.format(((double) start / end));

		double dblRatio = Double.parseDouble(strRatio);
		int intPercentage = (int) (100 * dblRatio);
		String strPercentage = String.valueOf(intPercentage) + "%";

		String strSpeed = decFormat.format(speed);
		double dblSpeed = Double.parseDouble(strSpeed);
		text.setText("已下载：" + strPercentage);

		tv_down_speed.setText("当前速度：" + dblSpeed + "/kbps");

		bar.setProgress(intPercentage);
		// The secondary bar runs five points ahead of the real progress.
		bar.setSecondaryProgress(intPercentage + 5);

		DecimalFormat df = new DecimalFormat(".##");// 格式化小数 
		// end/1024 is integer division before the last /1024d: 5,500,000 bytes gives 5371, then
		// 5.245…, shown as "5.25MB".
		double packageMb=end/1024/1024d;
		tv_package.setText("安装包：" + df.format(packageMb) + "MB");
		// Reaching 100% closes the dialog whatever showType is.
		if (intPercentage == 100) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	/**
	 * 取消下载，或关闭下载
	 */
	private void cancel() {

		if (showType == 0) {
			dialog.dismiss();
		}
	}

	/**
	 * 取消下载或者中途退出
	 */
	public void cancelDown() {
		isDownLoading = false;
	}

	private int getStartDownLocal() {
		return 0;
	}

	/**
	 * 下载文件
	 */
	public void download() {
		// Storage and network are checked before connecting; each failure is reported through the
		// handler and ends the task.
		if (!MethodUtil.hasSDCard()) {
			dialogHander.sendEmptyMessage(SDCARD_NOMEMORY);
			return;
		}
		if (!MethodUtil.hasInternet(context)) {
			dialogHander.sendEmptyMessage(NONET);
			return;
		}
		try {
			URL url = new URL(downloadURL);
			MethodUtil.writeLog("download: url=" + url);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60 * 1000);
			con.setReadTimeout(60 * 1000);
			con.setDoInput(true);
			con.setRequestProperty("User-Agent", "NetFox");
			con.setRequestProperty("Connection", "Keep-Alive");
			// getContentLength is -1 when the server sends no length.
			end = con.getContentLength();
			int res = con.getResponseCode();
			MethodUtil.writeLog("download: con.getResponseCode()=" + res
					+ " fileSize=" + end);
			// 磁盘剩余空间大小
			String absolutePath = android.os.Environment
					.getExternalStorageDirectory().getAbsolutePath();
			long avaliableSize = 0;
			try {
				StatFs stat = new StatFs(absolutePath);
				long availableBlocks = stat.getAvailableBlocks();
				int blockSize = stat.getBlockSize();
				avaliableSize = availableBlocks * blockSize;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			MethodUtil.writeLog("download: avaliableSize=" + avaliableSize
					+ " fileSize=" + end);
			// Free space must be strictly larger than the reported size.
			if (avaliableSize <= end) {
				MethodUtil.writeLog("download: SD card Insufficient memory!");
				dialogHander.sendEmptyMessage(SDCARD_NOMEMORY);
				return;
			}
			File path = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ "/mobilemanager/package");
			if (!path.exists()) {
				path.mkdirs();
			}
			// Any earlier file for this version is replaced, so writing always starts at byte
			// zero.
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}
			byte buf[] = new byte[1024 * 8];
			// "rwd" makes each write reach storage synchronously.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			InputStream in = con.getInputStream();
			int downSize = 0;
			start = 0;
			try {
				int showRatio = 2;// 定义显示比率
				while (isDownLoading) {

					int numread = in.read(buf);
					if (numread <= 0) {
						break;
					}
					raf.write(buf, 0, numread);
					start = start + numread;// 将新加载的长度赋值给当前下载大小
					MethodUtil.writeLog("download: start=" + start);
					// Throttles updates to about every two percent: the first chunk always reports
					// and sets downSize to 2. The next report then comes at 4%, then 6%, and so
					// on.
					if (downSize != 0
							&& (((start * 100L) / end) - showRatio < downSize)) {
						continue;
					}
					if (prevTime != 0) {
						long spend = (long) (System.currentTimeMillis() - prevTime);
						int kb = 1024;
						// Treats each report as showRatio percent of end: for end 1,024,000 and
						// 500 ms, 20480 bytes → 20 KB → 0.04 KB/ms → 40 KB/s.
						speed = (end / 100.0 * showRatio / kb / spend) * 1000;
					}
					prevTime = System.currentTimeMillis();
					downSize = downSize + showRatio;
					Message msg = dialogHander.obtainMessage();
					msg.what = UPDATE;
					msg.arg1 = start;
					msg.arg2 = end;
					dialogHander.sendMessage(msg);
				}
				// A read of zero or less with the flag still set means the file is complete; a
				// cleared flag means cancelDown stopped the loop.
				if (isDownLoading) {// 下载完成，安装APK文件
					dialogHander.sendEmptyMessage(DOWNLOAD_SUCCESS);
					isDownLoading = false;
				} else {
					dialogHander.sendEmptyMessage(CANCEL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MethodUtil.writeLog("download: exception 1 =" + e.toString());
				dialogHander.sendEmptyMessage(DOWNLOAD_ERROR);
			}

			// Runs after the inner try whether the loop finished or failed.
			con.disconnect();
			in.close();
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			MethodUtil.writeLog("download: exception 2 =" + e.toString());
			dialogHander.sendEmptyMessage(DOWNLOAD_ERROR);
		}

	}

}
