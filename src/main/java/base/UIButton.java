/*
 * A Button subclass for layouts that adds nothing: both constructors pass straight to Button.
 */
package base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 布局中使用的 Button
 */
public class UIButton extends Button {

	public UIButton(Context context) {
		super(context);
	}

	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
