/*
 * Static helpers for the SDK. They convert byte counts to kilobits, read the app's version name,
 * format dates, show a reused toast, append text to a size-capped file on external storage, and
 * check for an active network. The only shared state is the cached Toast. Each showToast call
 * after the first changes that Toast's text and shows it again, rather than creating a new one.
 */
package com.meltara.measuresdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CommonUtil {

	private static Toast toast = null;

	/**
	 * Rounds bytes×8/1024 to the nearest whole number, with a floor of 1. For example, 10 bytes
	 * gives 0.078, which rounds to 0 and so returns 1, while 2048 bytes gives 16.
	 */
	public static int toKilobits(int i) {
		return Math.round(i * 8.0f / 1024f) == 0 ? 1 : Math.round(i * 8.0f / 1024f);
	}

	/**
	 * Returns null when the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

    public static String formatDate(Date date)
    {
        // A new formatter is built on every call, so concurrent callers never share one
        // SimpleDateFormat. The pattern has two spaces between the date and the time.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        return simpledateformat.format(date);
    }

	public static void showToast(Context cxt, String msg) {
		// The Toast is created with the first caller's context, and later calls reuse it whatever
		// context they pass.
		if (toast == null) {
			toast = Toast.makeText(cxt, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

    public static void saveInfoToSd(String path, String fileName, String info)
    {
        File dir;
        File f;
        FileOutputStream out;
        OutputStreamWriter outstreamwriter;
        BufferedWriter bufferedwriter;
        out = null;
        outstreamwriter = null;
        bufferedwriter = null;
        // Does nothing unless external storage is mounted. path is joined directly onto the
        // storage root, so it needs its own leading separator.
        if (!"mounted".equals(Environment.getExternalStorageState()))
            return;
        dir = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append(path).toString());
        if (!dir.exists())
            dir.mkdirs();
        f = new File(dir, fileName);
        if (!f.exists())
        {
            try
            {
                // A failure here is only logged; the FileOutputStream below still tries to open or
                // create the file.
                f.createNewFile();
            }
            catch (IOException e)
            {
                Logger2.log(LogLevel.E, "Util", "[saveInfo2Sd] \u521B\u5EFA\u6587\u4EF6\u5931\u8D25");
            }
        }
        else
        if (f.length() / 1024L > 1024L)
        {
            // Start a new file once the current one exceeds 1 MB
            if (f.delete())
            {
                try
                {
                    f.createNewFile();
                }
                catch (IOException e)
                {
                    Logger2.log(LogLevel.E, "Util", "[saveInfo2Sd] \u521B\u5EFA\u6587\u4EF6\u5931\u8D25");
                }
            }
        }
        try
        {
            // Opens in append mode, so info and a blank line go after any existing text. If the
            // file was just replaced because it had grown past 1024 KB, the text starts a fresh
            // file.
            out = new FileOutputStream(f, true);
            outstreamwriter = new OutputStreamWriter(out);
            bufferedwriter = new BufferedWriter(outstreamwriter);
            bufferedwriter.append((new StringBuilder()).append(info).append("\n\n").toString());
            bufferedwriter.flush();
        }
        catch (Exception e)
        {
            Logger2.log(LogLevel.E, "Util", "[saveInfo2Sd] \u6587\u4EF6\u5199\u5165\u51FA\u9519");
        }
        finally
        {
            try
            {
                // Closing the BufferedWriter also closes the streams it wraps, so the later close
                // calls find them already closed.
                if (bufferedwriter != null)
                    bufferedwriter.close();
                if (outstreamwriter != null)
                    outstreamwriter.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                Logger2.log(LogLevel.E, "Util", "[saveInfo2Sd] \u5173\u95ED\u8F93\u51FA\u6D41\u51FA\u9519");
            }
        }
    }

    /**
     * True only when there is an active network that reports itself both connected and available.
     * With no active network, the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                if (info.isAvailable()) {
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }
}
