/*
 * Handles the reply to the result upload. An OK result is only logged, while any other result or a
 * transport error is posted through the manager with code 5 or 2; by then the listener already has
 * the measurement.
 */
package com.meltara.measuresdk;

import com.meltara.measuresdk.util.XmlDom;
import com.meltara.measuresdk.listener.NetStateListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

final class SaveResultCallback implements NetStateListener {

	private SpeedTestManager owner;

	SaveResultCallback(SpeedTestManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(XmlDom xml) {
		String state = xml.selectElement("result").getText();
		if("OK".equals(state)) {
			Logger2.log(LogLevel.D, SpeedTestManager.TAG, "保存测速结果信息："+ xml.toString());
		} else {
			Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[saveTestSpeedResult] failure-->" + xml.selectElement("resultDesc").getText());
			owner.postMessage("保存测速结果失败", 5);
		}
	}
	
	@Override
	public final void onError(String errorMsg) {
		Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[saveTestSpeedResult]-->" + errorMsg);
		owner.postMessage(errorMsg, 2);
	}
}
