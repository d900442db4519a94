/* Stand-in for the carrier sign-in SDK: the answer of its sign-in screen. */
package cn.com.chinatelecom.account.lib.auth;

import cn.com.chinatelecom.account.lib.model.AuthResultModel;

public interface AuthResultListener {
	void onSuccess(AuthResultModel model);

	void onFail(AuthResultModel model);

	void onCustomDeal();
}
