/*
 * Runs network speed tests through the speed-test SDK for web-view script and reports progress and
 * results through the callback id in the first argument. The static context and isInTest flag are
 * shared by all instances. curWebview and callBackID are replaced on every call, so the latest
 * caller receives SDK events. initSpeedMeasuresdk must run before measuring, since it sets the
 * SDK's static config and the context that getInstance uses. Completion or a matching failure
 * calls cancelSpeed.
 */
package com.zalvilio.mobilemanager.plugins;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.meltara.measuresdk.SpeedTestManager;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.listener.SpeedListener;
import com.meltara.measuresdk.log.MeasureLogger;
import com.zalvilio.mobilemanager.util.Constants;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MeasureSpeedHelper extends StandardFeature implements SpeedListener{
	static Context mainCx;
	String callBackID;
	static boolean isInTest=false;
	IWebview curWebview;
	
	/**
	 * Clears isInTest first, so late progress events are dropped even when no context has been
	 * stored yet.
	 */
	public static void cancelSpeed() {
		isInTest = false;
		if (mainCx != null)
			SpeedTestManager.getInstance(mainCx).cancelMeasure();
	}
	
	@Override
	public void onStart(Context context, Bundle bundle, String[] args) {
	}
	
	public void doMeasureSpeed(IWebview pWebview,JSONArray array){
		callBackID=array.optString(0);
		initSpeedMeasuresdk(pWebview);
		startSpeed();
	}
	
	private void startSpeed(){
		// isInTest is set before measuring so that measure() forwards progress, with this instance
		// as the listener.
		isInTest = true;
		SpeedTestManager.getInstance(mainCx).setCallback(this).measureSpeed();
	}
	
	/**
	 * 测速，只回调最终结果
	 */
	public void getMeasureSpeed(IWebview pWebview,JSONArray array) {
		// isInTest is not set here, and the listener ignores progress and toast codes, so only the
		// final result or a matching failure reaches script.
		callBackID=array.optString(0);
		initSpeedMeasuresdk(pWebview);
		//测速
		SpeedTestManager.getInstance(mainCx).setCallback(new SpeedListener() {
			@Override
			public void toast(int what) {
			}
			@Override
			public void measure(int what) {
			}
			@Override
			public void failure(String errorMessage) {
				// Only messages that begin with the fixed failure prefix are reported; other
				// messages are dropped without ending the test.
				if(!TextUtils.isEmpty(errorMessage)&&errorMessage.startsWith("测速失败")){
					JSUtil.execCallback(curWebview, callBackID, errorMessage,JSUtil.ERROR, false);
					cancelSpeed();
				}
			}
			@Override
			public void compelte(int download, int upload, float earliestTime) {
				// download is sent as "avg", upload as "peek" and earliestTime as "broadband".
				JSONObject json=new JSONObject();
				try {
					json.put("avg", download);
					json.put("peek", upload);
					json.put("broadband",earliestTime);
				} catch (JSONException e) {
				}
				JSUtil.execCallback(curWebview, callBackID, json,JSUtil.OK, false);
				cancelSpeed();
			}
		}).measureSpeed();
	}
	
	private void initSpeedMeasuresdk(IWebview pWebview){
		curWebview=pWebview;
		mainCx=pWebview.getContext();
		// These config fields are static, so they apply to every later use of the SDK.
		MeasureLogger.debug = false; // 调试开关
		Config2.debugMode = false;
		Config2.serverUrl = Constants.server("http://203.0.113.10:80");
	}
	
	@Override
	public void compelte(int download, int upload, float earliestTime) {
		JSONObject json=new JSONObject();
		try {
			json.put("avg", download);
			json.put("peek", upload);
			json.put("broadband",earliestTime);
		} catch (JSONException e) {
		}
		JSUtil.execCallback(curWebview, callBackID, json, JSUtil.OK, false);
		cancelSpeed();
	}
	@Override
	public void measure(int what) {
		// Progress goes to script only between startSpeed and cancelSpeed, with the keep-callback
		// flag set so the same id can receive repeated updates.
		if (isInTest) {
			JSUtil.execCallback(curWebview, callBackID, what+"", JSUtil.OK, true) ;
		}
	}
	@Override
	public void toast(int what) {
		String message = null;
		// Codes 4, 2, 1 and 6 show a short toast; any other code shows nothing.
		switch (what) {
		case 4:
			message = "获取节点失败";
			break;
		case 2:
			message = "网络请求失败，请检查网络状况！";
			break;
		case 1:
			message = "网络不可用，请检查网络状况！";
			break;
		case 6:
			message = "测速中断，请检查网络状况！";
			break;
		default:
			break;
		}
		if (message != null) {
			Toast.makeText(mainCx, message, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void failure(String errorMessage) {
		if(!TextUtils.isEmpty(errorMessage)&&errorMessage.startsWith("测速失败")){
			JSUtil.execCallback(curWebview, callBackID, errorMessage,JSUtil.ERROR, false);
			cancelSpeed();
		}
	}
}
