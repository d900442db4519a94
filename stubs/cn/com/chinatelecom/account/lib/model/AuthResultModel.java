/* Stand-in for the carrier sign-in SDK: a sign-in result. */
package cn.com.chinatelecom.account.lib.model;

public class AuthResultModel {
	public int result;
	public String msg;
	public String accessToken;
	public String openId;
}
