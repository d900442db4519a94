/*
 * Reports an error on the main thread: in debug mode it toasts the raw message, otherwise the
 * listener gets the numeric code through toast; either way, failure then receives the message.
 */
package com.meltara.measuresdk;

import com.meltara.measuresdk.util.CommonUtil;
import com.meltara.measuresdk.config.Config2;

final class ErrorTask implements Runnable {
	
	private SpeedTestManager owner;
	private final String message;
	private final int code;
	
	ErrorTask(SpeedTestManager owner, String message, int toastCode) {
		this.owner = owner;
		this.message = message;
		this.code = toastCode;
	}

	@Override
	public final void run() {
		if (Config2.debugMode) {
			CommonUtil.showToast(SpeedTestManager.context, message);
		} else {
			if (this.owner.callback != null)
				this.owner.callback.toast(code);
		}
		if (this.owner.callback != null){
			this.owner.callback.failure(message);
		}
	}
}
