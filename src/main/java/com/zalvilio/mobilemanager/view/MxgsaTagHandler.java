package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * 服务器文字中 Html 不认识的标签: 标签本身略去, 其中的文字照常显示.
 */
public class MxgsaTagHandler implements Html.TagHandler {
	public MxgsaTagHandler(Context context) {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
	}
}
