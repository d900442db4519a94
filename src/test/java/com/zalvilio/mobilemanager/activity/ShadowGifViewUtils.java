/*
 * Registered by class name because the class lies outside the SDK; setResource always returns
 * false, telling the caller that no GIF resource was set by this path.
 */
package com.zalvilio.mobilemanager.activity;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF library decodes with its native library, which a JVM cannot load: here a GifImageView
 * shows a resource as a plain ImageView does (the library's own fallback for what it cannot decode).
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

	@Implementation
	protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
		return false;
	}
}
