/*
 * Vertical index strip. onDraw splits the view height evenly among the labels and draws each one
 * centred, and onTouchEvent maps a touch y to the same band and reports that label. A report fires
 * only when the band changes during one press or drag; choose tracks this and resets when the
 * gesture ends.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 国家列表右侧的索引条: 自上而下均分高度画出各栏的名称, 按下或滑过某栏时通知监听者.
 */
public class BladeView extends View {
	public static final String TOP_SECTION = "搜";
	public static final String CHINA_SECTION = "当前";
	public static final String POPULAR_SECTION = "热门";
	public static final String OTHER_SECTION = "其他";

	/** 默认各栏: 搜索、当前、热门、其他, 然后是字母和 # */
	public static final String[] DEFAULT_SECTIONS = { TOP_SECTION, CHINA_SECTION, POPULAR_SECTION, OTHER_SECTION, "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	public interface OnItemClickListener {
		void onItemClick(String section);
	}

	/**
	 * setSections swaps the reference without copying, so later changes to the caller's array show
	 * on the next redraw.
	 */
	private String[] sections = DEFAULT_SECTIONS;
	private OnItemClickListener listener;
	/**
	 * Index last reported in the current gesture, -1 when none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSections(String[] sections) {
		this.sections = sections;
		invalidate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = (float) getHeight() / sections.length;
		// The smaller of 70% of the band and 45% of the width; e.g. 620 px height, 31 sections and
		// 40 px width give min(14, 18) = 14.
		paint.setTextSize(Math.min(height * 0.7f, getWidth() * 0.45f));
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i], getWidth() / 2f, height * i + height * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same split as onDraw: y 250 on a 620 px view gives 12, which is "I". The cast
		// truncates toward zero, so a touch slightly above the top maps to 0.
		int index = (int) (event.getY() / getHeight() * sections.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != choose && index >= 0 && index < sections.length) {
				choose = index;
				if (listener != null) {
					listener.onItemClick(sections[index]);
				}
			}
			// Returning true for every action keeps the move events of the gesture coming.
			return true;
		default:
			// Up, cancel and any other action end the gesture, so touching the same band again
			// reports it anew.
			choose = -1;
			return true;
		}
	}
}
