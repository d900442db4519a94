/*
 * Draws a full grey ring and, over it, an arc of angle degrees starting at the top, coloured by
 * level. setAngle stores both values and invalidates the view so that onDraw repaints.
 */
package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用量圆环: 灰色底环上从顶端顺时针画出已用的角度, 颜色按级别: 1 充足(绿), 2 快用完(橙), 3 已用完(红).
 */
public class MobileSignalView extends View {
	private static final int[] LEVEL_COLORS = { Color.rgb(0x3c, 0xb3, 0x71), Color.rgb(0xff, 0x99, 0x00),
			Color.rgb(0xe5, 0x39, 0x35) };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int angle;
	private int level = 1;

	public MobileSignalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setAngle(int angle, int level) {
		this.angle = angle;
		this.level = level;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side and the oval is inset by it, e.g. a 200 x 200
		// view draws a 20 px ring on the box 20..180.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		// level is clamped to 1..3 before indexing, so 0 or 5 still draw green or red instead of
		// failing; an angle above 360 draws a full circle.
		paint.setColor(LEVEL_COLORS[Math.max(1, Math.min(level, 3)) - 1]);
		canvas.drawArc(oval, -90, Math.min(angle, 360), false, paint);
	}
}
