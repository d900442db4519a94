/*
 * Draws a bar chart of integer samples. setData stores the list and finds its largest value, that
 * value's index and a speed label; each draw then lays the bars out centred and scales them
 * against that maximum. The tallest bar gets its own colour and a nine-patch bubble above it
 * holding the label, whose text size fitTextSize matches to the bubble bitmap's height. setData
 * must run before the first draw outside edit mode, since drawing reads values and maxLabel.
 */
package com.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilio.mobilemanager.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GraphView extends View {
	Paint barPaint, textPaint;
	Bitmap bubbleBitmap;
	ArrayList<Integer> values;
	float maxValue;
	float maxIndex;
	String maxLabel;
	final int padding = 5;

	public GraphView(Context context) {
		super(context);
		initPaints();
	}

	public GraphView(Context context, AttributeSet set) {
		super(context, set);
		initPaints();
	}

	private void initPaints() {
		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		bubbleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.v2_graph_bg);
	}

	/**
	 * Requires a non-empty list, because get(0) seeds the maximum. Ties keep the first index
	 * because the comparison is strict.
	 */
	public void setData(ArrayList<Integer> values) {
		this.values = values;

		// 计算最大值和标签
		maxValue = values.get(0);
		maxIndex = 0;
		for (int i = 1; i < values.size(); i++) {
			int item = values.get(i);
			if (item > maxValue) {
				maxValue = item;
				maxIndex = i;
			}
		}

		DecimalFormat df = new DecimalFormat("###.#");
		// Above 1024 the value is divided by 1024 and printed with at most one decimal, e.g. 1536
		// gives 1.5 Mbps; otherwise the float is appended as is, e.g. 512 gives 512.0Kbps.
		if (maxValue > 1024) {
			maxLabel = "最高速" + df.format(maxValue / 1024) + "Mbps";
		} else {
			maxLabel = "最高速" + maxValue + "Kbps";
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Layout previews get a grey placeholder instead of bars, since no data is set there.
		if (isInEditMode()) {
			canvas.drawColor(Color.rgb(200, 200, 200));
			canvas.drawText("GraphView: No Preview available",
					canvas.getWidth() / 2, canvas.getHeight() / 2, barPaint);
		} else {
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			drawBars(canvas);
		}
	}

	private void drawBars(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		final float barWidth = (width - 40) / (values.size() * 2.0f);
		final float paddingX = barWidth * 0.4f;

		fitTextSize();
		Rect textBounds = new Rect();
		textPaint.getTextBounds(maxLabel, 0, maxLabel.length(), textBounds);
		// Reserves space above the tallest bar for the bubble, so bar heights are scaled into
		// drawHeight.
		final int drawHeight = height - bubbleBitmap.getHeight() - padding;

		// Example: width 540 and 10 values give barWidth 25 and gaps of 10, so the bars span 340
		// px and start at x = 100.
		float x = (width - (values.size() * barWidth + (values.size() - 1)
				* paddingX)) / 2;
		for (int i = 0; i < values.size(); i++) {
			if (maxIndex == i) {
				barPaint.setColor(Color.parseColor("#2cc867"));
			} else {
				barPaint.setColor(Color.parseColor("#3e93e0"));
			}
			// 绘制柱形图
			RectF rectF = new RectF();
			rectF.left = x;
			rectF.right = x + barWidth;
			// Heights are proportional to value / maxValue and grow up from the bottom edge, so
			// the maximum reaches drawHeight.
			rectF.top = height - (float) (values.get(i) * 1.0f / maxValue)
					* drawHeight;
			rectF.bottom = height;
			canvas.drawRect(rectF, barPaint);

			x += barWidth + paddingX;

			if (maxIndex == i) {
				// 确定对话框位置
				float dialogX = rectF.centerX();
				float dialogY = rectF.top;
				drawLabel(canvas, dialogX, dialogY, textBounds);
			}
		}
	}

	public void drawLabel(Canvas canvas, float x, float y, Rect textBounds) {
		// The bubble is the text width plus the bitmap width minus 20, centred on the bar, with
		// its bottom 3 px above the bar top.
		float left = x
				- (textBounds.width() + bubbleBitmap.getWidth() - 20)
				/ 2;

		RectF rectF = new RectF();
		rectF.left = left;
		rectF.right = left + textBounds.width() + bubbleBitmap.getWidth() - 20;
		rectF.bottom = y - padding + 2;
		rectF.top = rectF.bottom - bubbleBitmap.getHeight();

		NinePatch ninePatch = new NinePatch(bubbleBitmap,
				bubbleBitmap.getNinePatchChunk(), null);
		ninePatch.draw(canvas, rectF);

		float textX = left + bubbleBitmap.getWidth() / 2 - 10;
		canvas.drawText(
				maxLabel,
				textX,
				rectF.centerY() + textBounds.height() / 2
						- (bubbleBitmap.getHeight() - textBounds.height()) / 2,
				textPaint);
	};

	private void fitTextSize() {
		int bubbleH = bubbleBitmap.getHeight();
		if (bubbleH == 0) {
			// A zero bitmap height falls back to 30 so the loops below still have a target.
			bubbleH = 30;
		}

		// Starts at 22 for a 540 px wide view and grows one step at a time until the text is
		// taller than the bubble height minus 10.
		float fitTextSize = (getWidth() * 22) / 540.0f;
		Rect treeNumOfPeopleTextRect = new Rect();
		while (true) {
			textPaint.setTextSize(fitTextSize);
			textPaint.getTextBounds(maxLabel, 0, maxLabel.length(),
					treeNumOfPeopleTextRect);

			if (treeNumOfPeopleTextRect.height() > (bubbleH - 10)) {
				break;
			}
			fitTextSize += 1;
		}

		// Then shrinks one step at a time until the text height is at most the bubble height minus
		// 6.
		while (true) {
			textPaint.setTextSize(fitTextSize);
			textPaint.getTextBounds(maxLabel, 0, maxLabel.length(),
					treeNumOfPeopleTextRect);

			if (treeNumOfPeopleTextRect.height() <= (bubbleH - 6)) {
				break;
			}
			fitTextSize -= 1;
		}
	}
}
