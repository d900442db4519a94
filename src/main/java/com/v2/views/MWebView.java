/*
 * A WebView with the three standard constructors; loadUrl is overridden but passes the URL
 * straight to WebView, so it behaves like the base class.
 */
package com.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MWebView extends WebView {

	public MWebView(Context context) {
		super(context);
	}

	public MWebView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	public MWebView(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
	}

	@Override
	public void loadUrl(String paramString) {
		super.loadUrl(paramString);
	}
}
