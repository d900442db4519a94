package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * 更新说明等 html 文字中 Html 不认识的标签: 列表项 li 另起一行并加圆点
 */
public class MxgsaTagHandler implements Html.TagHandler {
	private final Context context;

	public MxgsaTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if ("li".equalsIgnoreCase(tag) && opening) {
			if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
				output.append('\n');
			}
			output.append("• ");
		}
	}
}
