/*
 * Html.TagHandler called by Html.fromHtml for tags it does not know: li starts a new line with a
 * bullet, and del, s and strike mark their text with a strikethrough span.
 */
package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * 补充 Html.fromHtml 不认识的标签: 列表项(li)另起一行并加圆点, 删除线(del、s、strike)
 */
public class MxgsaTagHandler implements Html.TagHandler {
	/**
	 * Only one start offset is kept, so nested strike tags share the latest opening position.
	 */
	private int strikeStart;

	/** context 未使用, 与其它文字辅助类的构造一致 */
	public MxgsaTagHandler(Context context) {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
					output.append('\n');
				}
				output.append("\u2022 ");
			}
		} else if (tag.equalsIgnoreCase("del") || tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike")) {
			if (opening) {
				strikeStart = output.length();
			} else if (output.length() > strikeStart) {
				// Example: for a<del>bc</del> the start is 1 and the span covers offsets 1..3; an
				// empty pair adds no span.
				output.setSpan(new StrikethroughSpan(), strikeStart, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
