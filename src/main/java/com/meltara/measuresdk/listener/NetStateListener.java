package com.meltara.measuresdk.listener;

import com.meltara.measuresdk.util.XmlDom;

/**
 * 请求的应答: onResult 带解析后的应答, onError 带出错信息。
 */
public interface NetStateListener {
	void onResult(XmlDom response);

	void onError(String message);
}
