/*
 * Handles the server's reply to the IP-based account lookup, which is the first request of a test.
 * On success it stores the region, account, province and city on the manager. Unless the test was
 * cancelled, it then requests the test node list and hands that reply to NodeQueryCallback. Any
 * other result posts an error with code 3.
 */
package com.meltara.measuresdk;

import android.text.TextUtils;

import com.meltara.measuresdk.http.UrlBuilder;
import com.meltara.measuresdk.util.XmlDom;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.listener.NetStateListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

final class IpQueryCallback implements NetStateListener {

	private SpeedTestManager owner;
	
	IpQueryCallback(SpeedTestManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(XmlDom xml) {
		String state = xml.selectElement("result").getText();
		// A guest reply is accepted only while Config2.guestEnabled is set, and any other result
		// text goes to the failure branch.
		if ("OK".equals(state) || (Config2.guestEnabled && "OK_GuestUser".equals(state))) {
			owner.regionId = xml.selectElement("regionId").getText();
			owner.broadbandAccount = xml.selectElement("broadbandAccount").getText();
			owner.provinceName = xml.selectElement("provinceName").getText();
			owner.cityName = xml.selectElement("cityName").getText();
			
			// The fields are stored before this check, so a cancelled test still keeps the
			// looked-up account and location.
			if (owner.cancelled) {
				Logger2.log(LogLevel.D, SpeedTestManager.TAG, "取消测速");
				return;
			}
			
			Logger2.log(LogLevel.D, SpeedTestManager.TAG, "[getTestSpeedNode] 获取节点");
			UrlBuilder params = new UrlBuilder(SpeedTestManager.context, Config2.serverUrl + "/telcom10000/TestSpeedServlet?do=getTestSpeedNode", "");
			params.put("isGuest", TextUtils.isEmpty(owner.broadbandAccount));
			params.put("regionId", owner.regionId);
			params.put("broadbandAccount", owner.broadbandAccount);
			params.put("tsType", "CONTROL");
			// _rd carries the current time, so repeated node requests carry different values.
			params.put("_rd", System.currentTimeMillis());
			SpeedTestManager.httpClient.sendRequest(params, new NodeQueryCallback(owner));
		} else {
			Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[getAccountByIp] failure-->" + xml.selectElement("resultDesc").getText());
			owner.postMessage("Ip反查失败", 3);
		}
	}
	
	@Override
	public final void onError(String errorMsg) {
		Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[getAccountByIp]-->" + errorMsg);
		// A transport error passes its text with code 2, the same code every request callback here
		// uses for this case.
		owner.postMessage(errorMsg, 2);
	}
}
