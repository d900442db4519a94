/*
 * Static helpers that check for blank strings, read the channel meta-data value from the app's
 * manifest and delete a directory tree.
 */
package com.zalvilio.mobilemanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class Utils {
	/** 渠道号在清单的 meta-data 中的名字 */
	public static final String CHANNEL_KEY = "UMENG_CHANNEL";

	private Utils() {
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, e.g. "  ".
		return str == null || str.trim().length() == 0;
	}

	public static String getChannelValue(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return String.valueOf(info.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/** 删除目录及其下所有文件 */
	public static boolean deleteDir(File dir) {
		// Children are deleted first because File.delete fails on a non-empty directory; listFiles
		// is null for a plain file, which ends the recursion. Only the top directory's result is
		// returned.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}
}
