/*
 * Caches the screen width, height and density, loading all three from the default display when a
 * getter finds its value unset. If the load still yields nothing usable, fixed defaults are stored
 * instead. getScale turns the width into a zoom factor relative to a 480-pixel-wide screen.
 */
package com.zalvilio.mobilemanager.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.Serializable;

import com.zalvilio.mobilemanager.util.LogUtil;

/**
 * 屏幕界面显示参数
 */
public class ScreenDisplay implements Serializable{
	private String tag = "ScreenDisplay";
	private int screen_width;
	private int screen_height;
	private float screen_density;
	
	public void setScreenWidth(int value) {
		this.screen_width = value;
	}
	public void setScreenHeight(int value) {
		this.screen_height = value;
	}
	public void setScreenDensity(float value) {
		this.screen_density = value;
	}
	public int getScreenWidth(Context context) {
		// A width below 100 counts as unset and triggers a load. If the load still gives under
		// 100, 480 is stored and returned from then on.
		if (screen_width < 100) {
			loadDisplayMetrics(context);
		}
		if (screen_width < 100) {
			screen_width = 480;
		}
		return screen_width;
	}
	
	public int getScreenHeight(Context context) {
		if (screen_height < 100) {
			loadDisplayMetrics(context);
		}
		if (screen_height < 100) {
			screen_height = 800;
		}
		return screen_height;
	}
	
	public float getScreenDensity(Context context) {
		// Density counts as unset only at zero or below, and falls back to 1.5.
		if (screen_density <= 0) {
			loadDisplayMetrics(context);
		}
		if (screen_density <= 0) {
			screen_density = 1.5f;
		}
		return screen_density;
	}
	
	/**
	 * 界面缩放比例: 以宽 480 的屏幕为 1
	 */
	public float getScale(Context context) {
		// For example, a 720-pixel width gives 1.5 and a 480-pixel width gives 1.0.
		return getScreenWidth(context) / 480f;
	}

	/**
	 * Overwrites all three fields from one DisplayMetrics, so a load started by any getter
	 * refreshes width, height and density together.
	 */
	public void loadDisplayMetrics(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		setScreenHeight(metrics.heightPixels);
		setScreenWidth(metrics.widthPixels);
		setScreenDensity(metrics.density);
		LogUtil.log(tag, " widthPixels=" + screen_width + "  heightPixels=" + screen_height + "  density=" + screen_density);
	}
}
