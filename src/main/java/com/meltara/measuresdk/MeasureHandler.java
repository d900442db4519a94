/*
 * Turns messages from the download thread into listener calls and manager state; the branches
 * depend on arg1, with speeds in arg2. Per-second speeds go to the listener and raise the peak.
 * The final message derives the average and schedules CompleteTask. Node failures are counted
 * against nodeCount, and the download stops once all nodes have failed.
 */
package com.meltara.measuresdk;

import android.os.Handler;
import android.os.Message;

import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

/**
 * 	@Description:     (判断当前速度，并通过回调更新速度)
 */
final class MeasureHandler extends Handler {
	
	SpeedTestManager owner;
	
	MeasureHandler(SpeedTestManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		if (msg.arg1 > 0) {
			if (msg.arg1 == 100) { // msg.arg1==100 为测速完成,下载流量在 data 的 downloadSize 中
				owner.downloadSize = msg.getData().getLong("downloadSize");
				// The long total is divided by the whole effective seconds and cast to int, so
				// 12000 kb over 10 s gives 1200 kb/s and any remainder is dropped.
				owner.downRateAvg = (int) (owner.downloadSize / owner.effectiveTime);
				// CompleteTask runs on this same handler after one second and reads the figures
				// set just above.
				owner.handler.postDelayed(new CompleteTask(this), 1000);
				
				Logger2.log(LogLevel.D, SpeedTestManager.TAG, "下载峰值为：： " + owner.downRateTop + " Kb/s");
				Logger2.log(LogLevel.D, SpeedTestManager.TAG, "下载均值为：： " + owner.downRateAvg + " Kb/s");
				Logger2.log(LogLevel.D, SpeedTestManager.TAG, "总的下载大小为：： " + owner.downloadSize  + " Kb");
			} else {
				owner.currentSpeed = msg.arg2;
				if (owner.callback != null){
					owner.callback.measure(owner.currentSpeed);
				}
				// Only per-second speeds count toward the peak; speeds from the delay period (-10)
				// are shown but never raise it.
				if (owner.currentSpeed > owner.downRateTop) {
					owner.downRateTop = owner.currentSpeed;
				}
				Logger2.log(LogLevel.D, SpeedTestManager.TAG, "第" + msg.arg1 + "s下载速度为： " + owner.currentSpeed + " Kb/s");
			}
		} else if (msg.arg1 == -10) { // msg.arg1==-10 为delayTime内的速度
			if (owner.callback != null){
				owner.callback.measure(msg.arg2);
			}
			Logger2.log(LogLevel.D, SpeedTestManager.TAG, "delayTime内的下载速度为： " + msg.arg2 + " Kb/s");
		} else if (msg.arg1 == -11){ // msg.arg1==-11 为测速失败
			owner.failureCount ++ ;
			// 全部节点测速失败时才返回异常
			if(owner.failureCount > owner.nodeCount - 1) {
				owner.speedDownloader.stopDownload();
				owner.failureCount = 0;
				owner.postMessage("测速失败，请检查网络是否连接且可用", 6);
			}
			
			Logger2.log(LogLevel.D, SpeedTestManager.TAG, "测速失败");
		}
	}
}
