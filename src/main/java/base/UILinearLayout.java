/*
 * A LinearLayout subclass that changes no behavior; the AttributeSet constructor lets layout XML
 * inflate it.
 */
package base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 布局中使用的 LinearLayout
 */
public class UILinearLayout extends LinearLayout {

	public UILinearLayout(Context context) {
		super(context);
	}

	public UILinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
