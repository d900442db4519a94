package com.v2.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 客户端的动态配置: 启动封面图、红包开关, 以及服务器时间(签到用)
 */
public class AppConfig {
	private static AppConfig instance;
	static Context context;

	/** 服务器当前时间, 未知时为 0 */
	public static long serverTime;
	/** 可签到的时间(取得服务器时间之时), 未知时为 0 */
	public static long signTime;

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	static File splashFile() {
		return new File(context.getFilesDir(), "v2_splash.png");
	}

	/** 上次下载的封面图, 没有时为 null */
	public static Bitmap getSplashBitmap() {
		File file = splashFile();
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** 红包开关(启动页取得的配置, 未取得时关闭) */
	public static boolean isRedPackEnabled() {
		return context != null && new PreferenceStore(context).getBoolean("v2_redpack", new Boolean[]{false});
	}

	/**
	 * 后台取资源配置: 记下红包开关与服务器时间, 下载新的封面图供下次启动使用
	 */
	public static void startBackgroundUpdate(Activity activity) {
		new RequestDao(activity, new UICallBackDao() {
			@Override
			public void callBack(Object data) {
				if (!(data instanceof JSONObject) || ((JSONObject) data).optInt("result", -1) != 0) {
					return;
				}
				JSONObject json = (JSONObject) data;
				new PreferenceStore(context).putBoolean("v2_redpack", json.optInt("redPack") == 1);
				if (json.optLong("serverTime") > 0) {
					serverTime = signTime = json.optLong("serverTime");
				}
				final String splash = json.optString("splash");
				if (splash.length() > 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							download(splash, splashFile());
						}
					}).start();
				}
			}
		}).requestUrl(Constants.URL_DYNAMIC_RES_INFO, RequestParams.buildDefaultHeaders(), false, false);
	}

	static void download(String address, File target) {
		File part = new File(target.getPath() + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			if (BitmapFactory.decodeFile(part.getPath()) != null) {
				part.renameTo(target);
			}
		} catch (Exception e) {
			part.delete();
		}
	}
}
