/* Stand-in for the Umeng share SDK: the share platforms, each with the package of its app. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm"), SINA("com.sina.weibo"), QQ("com.tencent.mobileqq"),
	QZONE("com.tencent.mobileqq"), SMS(null);

	/** The platform's app, or null for one the system serves (SMS). */
	public final String appPackage;

	SHARE_MEDIA(String appPackage) {
		this.appPackage = appPackage;
	}
}
