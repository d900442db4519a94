/*
 * A RelativeLayout that gets and sets its checked state by passing every Checkable call to its
 * second child, which is looked up once inflation finishes.
 */
package com.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements
		Checkable {
	private Checkable checkableChild;

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 is the second child; it must implement Checkable or this cast throws.
		checkableChild = (Checkable) getChildAt(1);
	}

	@Override
	public boolean isChecked() {
		return checkableChild.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		checkableChild.setChecked(checked);
	}

	@Override
	public void toggle() {
		checkableChild.toggle();
	}
}
