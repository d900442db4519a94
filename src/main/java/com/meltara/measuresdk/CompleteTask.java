/*
 * Runs one second after the download ends, on the manager's handler, and hands the final average
 * and peak rates to the listener. Unless the test was cancelled, it then uploads the result to the
 * server's saveTestSpeed endpoint. Every value comes from SpeedTestManager fields filled in
 * earlier by the IP lookup, the node query and MeasureHandler, and the server's reply goes to
 * SaveResultCallback.
 */
package com.meltara.measuresdk;

import android.text.TextUtils;

import com.meltara.measuresdk.http.UrlBuilder;
import com.meltara.measuresdk.util.CommonUtil;
import com.meltara.measuresdk.util.DialTypeHolder;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

final class CompleteTask implements Runnable {
	
	/**
	 * Used only to reach the manager through the handler's owner field.
	 */
	private MeasureHandler handler = null;
	
	CompleteTask(MeasureHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		SpeedTestManager owner = this.handler.owner;
		// The listener gets the result even after a cancel; the cancel check only skips the
		// upload. A cancel the listener makes on getting the result does not skip it.
		boolean cancelled = owner.cancelled;
		if (owner.callback != null){
			// The third argument is the average converted by CommonUtil.toKilobits, while the
			// first two are the raw figures MeasureHandler stored.
			owner.callback.compelte(owner.downRateAvg, owner.downRateTop,CommonUtil.toKilobits(owner.downRateAvg));
		}
		if (cancelled) {
			Logger2.log(LogLevel.D, SpeedTestManager.TAG, "取消测速");
			return;
		}
		
		Logger2.log(LogLevel.D, SpeedTestManager.TAG, "[saveTestSpeedResult] 保存测速结果");

		// The request goes to Config2.serverUrl plus the servlet path, with an empty third
		// argument passed as UrlBuilder takes it.
		UrlBuilder params = new UrlBuilder(SpeedTestManager.context, Config2.serverUrl
				+ "/telcom10000/TestSpeedServlet?do=saveTestSpeed", "");
		// A null or empty account from the IP lookup marks the test as a guest test.
		params.put("isGuest", TextUtils.isEmpty(owner.broadbandAccount));
		params.put("provinceName", SpeedTestManager.urlEncode(owner.provinceName));
		params.put("cityName", SpeedTestManager.urlEncode(owner.cityName));
		params.put("carrierOperator", "");
		params.put("broadbandAccount", owner.broadbandAccount);
		params.put("regionId", owner.regionId);
		params.put("nodeId", owner.nodeId);
		params.put("passageId", owner.passageId);
		params.put("envPredetectId", "0");
		params.put("testSpeedType", "CONTROL");
		// Only a dial type of 2 is sent as rj45, and every other value is sent as wifi.
		params.put("dialType", String.valueOf(DialTypeHolder.dialType == 2 ? "rj45" : "wifi"));
		params.put("version",CommonUtil.getVersionName(SpeedTestManager.context));
		params.put("speedUp","0");
		
		// Only the download figures are measured; the _All and upload fields are fixed zeros, and
		// testUpload is false.
		params.put("downSize", owner.downloadSize);
		params.put("downRateAvg", owner.downRateAvg);
		params.put("downRateTop", owner.downRateTop);
		params.put("downSize_All", "0");
		params.put("downRateAvg_All", "0");
		params.put("downRateTop_All", "0");
		params.put("testUpload","false");
		params.put("upSize", "0");
		params.put("upRateAvg", "0");
		params.put("upRateTop", "0");
		params.put("upSize_All", "0");
		params.put("upRateAvg_All", "0");
		params.put("upRateTop_All", "0");
		params.put("paramType", "speed_wirel_zksh_and");

		// An upload failure reaches the listener through SaveResultCallback after compelte has
		// already been called.
		SpeedTestManager.httpClient.sendRequest(params, new SaveResultCallback(owner));
	}
}
