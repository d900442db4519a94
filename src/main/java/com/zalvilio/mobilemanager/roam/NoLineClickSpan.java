/*
 * Clickable span that draws in a fixed colour without underline, optionally fake-bold, and opens
 * its url with an ACTION_VIEW intent when tapped.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 不带下划线的链接: 以给定颜色(可加粗)显示, 点击时打开链接(tel: 链接即打开拨号).
 */
public class NoLineClickSpan extends ClickableSpan {
	private final String url;
	private final int color;
	private final boolean bold;

	public NoLineClickSpan(String url, int color, boolean bold) {
		this.url = url;
		this.color = color;
		this.bold = bold;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(false);
		// Fake bold thickens the stroke of the current typeface instead of switching to a bold
		// font.
		ds.setFakeBoldText(bold);
	}

	@Override
	public void onClick(View widget) {
		// If no activity handles the url, startActivity throws ActivityNotFoundException.
		widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
