package cc.talletro.ihome.wan.sdk.user;

/**
 * Told when a login to the cloud account service succeeds, so the app can keep the new token.
 */
public interface UserCallback {

	public void reloginSuccess(String account, String md5password, String token);
}
