/*
 * An ImageView for use in layouts; its two constructors only forward to ImageView's own.
 */
package base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 布局中使用的 ImageView
 */
public class UIImageView extends ImageView {

	public UIImageView(Context context) {
		super(context);
	}

	public UIImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
