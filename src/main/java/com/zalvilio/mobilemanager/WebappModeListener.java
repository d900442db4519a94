/*
 * Bridges the web runtime core to the activity's root view. When the core is ready it initializes
 * the SDK and requests all features; when core init ends it starts the web app from a hot-update
 * folder or the default base path. View callbacks attach the app's main view at the bottom of
 * rootView and show it when ready, while onCreateSplash and onCloseSplash add and remove a plain
 * splash frame. The app field holds the started IApp and is read later by the callbacks.
 */
package com.zalvilio.mobilemanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvilio.mobilemanager.util.Utils;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView
		 {

	Activity activity;
	ViewGroup rootView;
	public WebappModeListener(Activity activity, ViewGroup rootView)
	{
		this.activity = activity;
		this.rootView =rootView;
	}

	/**
	 * Uses the recorded hot-update path only if <path>/www/manifest.json exists; otherwise it
	 * returns the default relative base path and deletes the external hot-update folder.
	 */
	private String handleHotVersion(){
		String HOT_VERSION=null;
		SharedPreferences bundle = PlatformUtil.getOrCreateBundle(MainActivity.INTELLIGENTBD_SK);

		String bundleHot=bundle.getString(MainActivity.HOT_VERSION_PREKEY+BuildConfig.VERSION_NAME, "");
		boolean deleteFlag=true;
		if(bundleHot!=null&&bundleHot.length()>0){//如果本地标志不为空的话,查看解压目录是否存在,不存在的话就删除解压目录
			if(new File(bundleHot+"/www/manifest.json").exists()){
				deleteFlag=false;
				HOT_VERSION=bundleHot;
			}

		}
		if(deleteFlag){
			HOT_VERSION=MainActivity.APPBASEPATH;//返回'/apps/IntelligentBroadband',默认展示
			// The deletion runs on a background thread and ignores failures, so startup does not
			// wait on disk work.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String storagePath=Environment.getExternalStorageDirectory().toString();
						String memoryDir =storagePath+ "/android/data/" + BuildConfig.APPLICATION_ID;
						String path = memoryDir + MainActivity.APPBASEPATH;
						File file = new File(path);
						if (file.exists()){
							Utils.deleteDir(file);
						}
					}catch (Exception e){}
				}
			}).start();
		}

		return HOT_VERSION;
	}
	@Override
	public void onCoreInitEnd(ICore coreHandler) {
		String appsPath= handleHotVersion();
		// app is assigned from this call's return, and the callback below depends on it for type
		// 1.
		app = SDK.startWebApp(activity,
				appsPath, "", new IWebviewStateListener()
				{
					@Override
					public Object onCallBack(int pType, Object pArgs)
					{
					      switch(pType){
					      	case 1:
					      		// Type 1 makes the started app's main view visible.
					      		app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
					      	break;
					      	case -1:
					      		// Type -1 takes the main view from the webview's own app, hides it
					      		// and moves it into rootView.
					      		View _root_view=((IWebview)pArgs).obtainApp().obtainWebAppRootView().obtainMainView();
					      		_root_view.setVisibility(View.INVISIBLE);
					      		// A view may have only one parent, so it is detached from any
					      		// previous one before being added.
					      		if(_root_view.getParent()!=null)
					      		((ViewGroup)_root_view.getParent()).removeView(_root_view);
					      		// Index 0 places it below children already in rootView, such as
					      		// the splash frame, so the splash stays on top until removed.
					      		rootView.addView(_root_view, 0);
					      	break;
					      	case 2:
					      		//IApp onStoped事件
					      	break;
					      }
						return null;
					}
				}, this);
		this.app.setIAppStatusListener(new IApp.IAppStatusListener() {

			@Override
			public void onPause(IApp nowapp, IApp nextapp) {
			}

			@Override
			public void onStart() {
			}
			@Override
			public boolean onStop() {
				// On stop the main view is removed from rootView; returning false leaves the stop
				// to go on.
				rootView.removeView(app.obtainWebAppRootView().obtainMainView());
				return false;
			}

			@Override
			public String onStoped(boolean restartApk, String message) {
				return null;
			}

		});
	}
	
	IApp app = null;


	@Override
	public void onCoreReady(ICore coreHandler) {
		// The SDK must be initialized with the core before any feature is requested.
		SDK.initSDK(coreHandler);
		SDK.requestAllFeature();

	}

	@Override
	public boolean onCoreStop() {
		return false;
	}

	
	View splashView = null;

	@Override
	public Object onCreateSplash(Context context) {
		// The splash is a bare frame with the default splash drawable, kept in splashView so
		// onCloseSplash can remove the same view.
		splashView = new FrameLayout(activity);
		// 默认展示的splash图片
		splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
		rootView.addView(splashView);
		return null;
	}

	@Override
	public void onCloseSplash() {
		 rootView.removeView(splashView);
	}


}
