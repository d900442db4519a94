/*
 * Handles the node list reply by reading the test duration, node id, passage id and every node
 * URL. It then starts a MultiDownloadThread that downloads from all nodes and reports back through
 * the manager's handler, MeasureHandler. A duration that is not positive or an empty URL list
 * posts an error with code 4 and stops the test. A non-OK result also posts code 4.
 */
package com.meltara.measuresdk;

import com.meltara.measuresdk.http.MultiDownloadThread;
import com.meltara.measuresdk.util.XmlDom;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.listener.NetStateListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.util.ArrayList;
import java.util.List;

final class NodeQueryCallback implements NetStateListener {

	private SpeedTestManager owner;
	
	NodeQueryCallback(SpeedTestManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(XmlDom xml) {
		String state = xml.selectElement("result").getText();
		if ("OK".equals(state)) {
			if (owner.cancelled) {
				Logger2.log(LogLevel.D, SpeedTestManager.TAG, "取消测速");
				return;
			}
			// The list is replaced before validation, so a rejected reply still clears URLs left
			// from an earlier run.
			owner.nodeUrls = new ArrayList();
			try {
				// A missing or non-numeric attribute is only logged, and testSpeedTimes keeps the
				// value it held before.
				owner.testSpeedTimes = Integer.parseInt(xml.selectElement("testSpeedNode").getAttribute("testSpeedTimes"));
			} catch (Exception e) {
				Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[measure] Exception-->" + e.getMessage());
			}
			if (owner.testSpeedTimes <= 0) {
				owner.postMessage("读取节点信息失败", 4);
				Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[measure] 测速时间testSpeedTimes<=0");
				return;
			}
			
			// nodeId is read once through selectElement, while the loop below collects a URL from
			// every testSpeedNode element.
			owner.nodeId = xml.selectElement("testSpeedNode").getAttribute("id");
			owner.passageId = xml.selectElement("testSpeedPassageId").getText();
			for (XmlDom nodeElement : (List<XmlDom>) xml.selectElements("testSpeedNode",
					null, null)) {
				owner.nodeUrls.add(nodeElement.getAttribute("url"));
			}
			if (owner.nodeUrls == null || owner.nodeUrls.isEmpty()) {
				Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[measureSpeed] 节点信息为空");
				owner.postMessage("获取节点失败", 4);
				return;
			}
			
			owner.nodeCount = owner.nodeUrls.size();
			// The duration goes in as milliseconds, so 15 s becomes 15000, alongside
			// Config2.delayMs.
			owner.speedDownloader = new MultiDownloadThread(owner.handler, owner.nodeUrls, owner.nodeCount, 
					owner.testSpeedTimes * 1000, Config2.delayMs);
			
			// The delay period is excluded using integer seconds, so 15 s with delayMs 5000 gives
			// 10 s; MeasureHandler divides the total size by this value.
			owner.effectiveTime = owner.testSpeedTimes - Config2.delayMs / 1000;
			Logger2.log(LogLevel.D, SpeedTestManager.TAG, "[measure] 下载有效时间 effective_time="+owner.effectiveTime+" s");
			// effectiveTime is set before start, so it is already in place when the completion
			// message is handled.
			owner.speedDownloader.start();
		} else {
			Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[getTestSpeedNode] failure-->" + xml.selectElement("resultDesc").getText());
			owner.postMessage("获取节点失败", 4);
		}
	}
	
	@Override
	public final void onError(String errorMsg) {
		Logger2.log(LogLevel.E, SpeedTestManager.TAG, "[getTestSpeedNode]-->" + errorMsg);
		owner.postMessage(errorMsg, 2);
	}
}
