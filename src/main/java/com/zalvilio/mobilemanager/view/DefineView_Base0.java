/*
 * Base view that fills its whole canvas with translucent black, alpha 0x40 of 0xFF (about a
 * quarter opacity), and keeps the context it was created with.
 */
package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilio.mobilemanager.UIApplication;

public class DefineView_Base0 extends View {

	Context context;

	Paint paint = new Paint();

	public DefineView_Base0(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public DefineView_Base0(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	public void setContext(Context context) {
		this.context = context;
		// The cast throws ClassCastException unless the application object is a UIApplication.
		UIApplication ma = (UIApplication) context.getApplicationContext();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#40000000"));
	}

}
