/* Stand-in for the Umeng share SDK: one share. No platform service is reached: share() hands the
 * content to the platform's app with a send intent and reports done, or reports an error when
 * there is no platform or its app is not installed, as the SDK's platform callback does. SMS goes
 * to the system's messaging app. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String text;
	private UMWeb web;
	private final List<UMImage> images = new ArrayList<UMImage>();

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		images.add(image);
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public void share() {
		if (callback != null) {
			callback.onStart(platform);
		}
		Throwable error = null;
		if (platform == null) {
			error = new IllegalArgumentException("no share platform");
		} else {
			try {
				activity.startActivity(intent());
			} catch (PackageManager.NameNotFoundException e) {
				error = new IllegalStateException(platform + " is not installed");
			} catch (ActivityNotFoundException e) {
				error = e;
			}
		}
		if (callback == null) {
			return;
		}
		if (error == null) {
			callback.onResult(platform);
		} else {
			callback.onError(platform, error);
		}
	}

	private Intent intent() throws PackageManager.NameNotFoundException {
		StringBuilder body = new StringBuilder(text == null ? "" : text);
		if (web != null) {
			append(body, web.title);
			append(body, web.description);
			append(body, web.url);
		}
		if (platform == SHARE_MEDIA.SMS) {
			return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body.toString());
		}
		activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
		Intent send = new Intent(Intent.ACTION_SEND).setPackage(platform.appPackage).putExtra(Intent.EXTRA_TEXT, body.toString());
		if (images.isEmpty()) {
			send.setType("text/plain");
		} else {
			send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(images.get(0).uri));
		}
		return send;
	}

	private static void append(StringBuilder body, String part) {
		if (part != null && part.length() > 0) {
			body.append(body.length() > 0 ? "\n" : "").append(part);
		}
	}
}
