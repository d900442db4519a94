/* Stand-in for the carrier sign-in SDK. No sign-in service is reached: every sign-in answers
 * "not signed in" (result -7001), unless a test's own call has set a signed-in account with
 * setSignedIn. */
package cn.com.chinatelecom.account.lib.auth;

import android.content.Context;

import cn.com.chinatelecom.account.lib.model.AuthResultModel;

public final class CtAuth {
	public static final int NOT_SIGNED_IN = -7001;
	private static final CtAuth INSTANCE = new CtAuth();
	private String appKey;
	private AuthResultModel signedIn;

	private CtAuth() {
	}

	public static CtAuth getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appKey) {
		this.appKey = appKey;
	}

	/** For tests only: the account that later sign-ins return, or null for none. */
	public void setSignedIn(String accessToken, String openId) {
		if (accessToken == null) {
			signedIn = null;
			return;
		}
		signedIn = new AuthResultModel();
		signedIn.accessToken = accessToken;
		signedIn.openId = openId;
	}

	public void openAuthActivity(Context context, AuthResultListener listener) {
		if (appKey != null && signedIn != null) {
			listener.onSuccess(signedIn);
			return;
		}
		AuthResultModel model = new AuthResultModel();
		model.result = NOT_SIGNED_IN;
		model.msg = "not signed in";
		listener.onFail(model);
	}
}
