/*
 * A TextView with no added behavior, whose constructors hand context and XML attributes to
 * TextView.
 */
package base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 布局中使用的 TextView
 */
public class UITextView extends TextView {

	public UITextView(Context context) {
		super(context);
	}

	public UITextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
