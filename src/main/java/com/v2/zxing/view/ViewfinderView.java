/*
 * Draws a centred square frame whose side is three fifths of the shorter view dimension, with
 * translucent mask rectangles over the rest of the view. drawViewfinder only requests a redraw.
 */
package com.v2.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框: 画面中间的方框外加一层半透明遮罩
 */
public final class ViewfinderView extends View {
	private final Paint mask = new Paint();
	private final Paint frame = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mask.setColor(0x60000000);
		frame.setColor(0xff00ff00);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(4);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: a 1080x1920 view gives side 648, left 216 and top 636.
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		// The four rectangles cover the areas above, left of, right of and below the frame without
		// overlapping, so the mask is evenly dark.
		canvas.drawRect(0, 0, width, top, mask);
		canvas.drawRect(0, top, left, top + side, mask);
		canvas.drawRect(left + side, top, width, top + side, mask);
		canvas.drawRect(0, top + side, width, height, mask);
		canvas.drawRect(left, top, left + side, top + side, frame);
	}
}
