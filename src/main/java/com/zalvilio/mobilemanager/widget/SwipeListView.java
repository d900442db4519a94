/*
 * A ListView that takes over mostly horizontal drags on a row and scrolls that row's content left
 * by up to an 80 dp strip, snapping fully open or closed on release. The row is picked on the down
 * event in onInterceptTouchEvent and moved in onTouchEvent.
 */
package com.zalvilio.mobilemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可横向滑动行的列表: 向左滑动一行露出行右侧宽 getRightViewWidth() 的操作区, 向右滑动收回
 */
public class SwipeListView extends ListView {
	private final int rightViewWidth;
	private float downX;
	private float downY;
	private View swipingRow;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 80 dp in pixels, e.g. 160 px at density 2.
		rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			int position = pointToPosition((int) downX, (int) downY);
			// The adapter position becomes a child index by subtracting the first visible
			// position, since only visible rows are children.
			swipingRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && swipingRow != null
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY) * 2) {
			// Intercepting only when the horizontal travel is over twice the vertical leaves
			// vertical scrolling with the list.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipingRow != null && (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP)
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY) * 2) {
			// Leftward travel clamped to 0..rightViewWidth: with 160 px, dragging 200 px left
			// gives 160, and dragging right gives 0, which closes the row. On release, 90 px opens
			// the row fully and 70 px closes it.
			int offset = (int) Math.max(0, Math.min(rightViewWidth, downX - ev.getX()));
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// 松手时滑过一半即全部露出, 否则收回
				offset = offset > rightViewWidth / 2 ? rightViewWidth : 0;
			}
			swipingRow.scrollTo(offset, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
