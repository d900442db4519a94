/*
 * Runs WhiteBusiness.addWhiteList once on a background thread, only if the stored whiteIsRun flag
 * is not yet set. The flag is saved as soon as the thread starts, so later constructions do
 * nothing.
 */
package com.zalvilio.mobilemanager.service;

import android.content.Context;

import com.zalvilio.mobilemanager.business.WhiteBusiness;
import com.zalvilio.mobilemanager.util.PreferenceStore;

public class WhiteService implements IRunThread{
	private CBaseThread baseThread;
	private WhiteBusiness whiteBusiness;

	public WhiteService(Context ctx) {
		judgeIsRun(ctx);
	}

	private void judgeIsRun(Context ctx) {
		PreferenceStore su = new PreferenceStore(ctx);
		boolean isRun = su.getBoolean("whiteIsRun", false);
		if (!isRun) {
			if (whiteBusiness == null){
				whiteBusiness = new WhiteBusiness(ctx);
			}
			// A sleep time of 0 makes CBaseThread call RunMethod exactly once.
			baseThread = new CBaseThread(this, 0, "WhiteService");
			baseThread.start();
			// The flag is written right after the thread starts, not after addWhiteList finishes.
			saveIsRunwhite(true,ctx);
		}

	}

	/**
	 * 保存到SharedPreferences中
	 * @param whiteIsRun
	 * @param ctx
	 */
	private void saveIsRunwhite(boolean whiteIsRun, Context ctx) {
		PreferenceStore su = new PreferenceStore(ctx);
		su.putBoolean("whiteIsRun", whiteIsRun);
	}
	@Override
	public boolean RunMethod() {
		whiteBusiness.addWhiteList();
		return false;
	}
	@Override
	public boolean Stop() {
		return false;
	}
	
}
