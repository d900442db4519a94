/*
 * Autocomplete field that always allows filtering, so suggestions can show with any amount of
 * typed text, including none.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 国家输入框: 未输入时(阈值 0)也列出候选国家.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		// Ignores whatever threshold is set on the field.
		return true;
	}
}
