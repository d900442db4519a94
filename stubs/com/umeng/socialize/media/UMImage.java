/* Stand-in for the Umeng share SDK: an image to share, from an address or a drawable. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	/** The image's address, or android.resource://package/id for a drawable. */
	public final String uri;

	public UMImage(Context context, String url) {
		this.uri = url;
	}

	public UMImage(Context context, int resId) {
		this.uri = "android.resource://" + context.getPackageName() + "/" + resId;
	}
}
