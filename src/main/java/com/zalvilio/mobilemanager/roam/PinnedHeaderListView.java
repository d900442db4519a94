/*
 * ListView that draws a header view pinned over the top rows. An adapter implementing
 * PinnedHeaderAdapter decides, for the first visible position, whether that header is hidden,
 * shown at the top or pushed up by the next section, and fills it with that position's content.
 * The header is measured and laid out with the list but is never added as a child; dispatchDraw
 * paints it over the rows. configureHeaderView runs after each layout, and other updates such as
 * scrolling need an outside call to it.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表顶端固定显示当前一栏标题的 ListView. 适配器实现 PinnedHeaderAdapter: 状态 0 不显示,
 * 1 显示在顶端, 2 被下一栏的标题向上推.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		/**
		 * This class always passes 255 as the alpha.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private View headerView;
	/**
	 * Set by configureHeaderView and read by dispatchDraw; false skips drawing the header.
	 */
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	private PinnedHeaderAdapter pinnedAdapter;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// For any other adapter pinnedAdapter is null, and configureHeaderView returns at once.
		pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's own specs, so the header gets the list's width constraints.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			// Placed at the top left with its measured size before the state check may shift it.
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** 按第一个可见行更新固定标题 */
	public void configureHeaderView(int position) {
		if (headerView == null || pinnedAdapter == null) {
			return;
		}
		switch (pinnedAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			pinnedAdapter.configurePinnedHeader(headerView, position, 255);
			// Re-laid out only when it was moved, e.g. after being pushed up.
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int bottom = firstView == null ? headerHeight : firstView.getBottom();
			// The offset is how far the first row's bottom falls short of the header height: a 40
			// px header over a row ending at 25 px gives y = -15; a row ending at 40 px or lower
			// gives 0.
			int y = bottom < headerHeight ? bottom - headerHeight : 0;
			pinnedAdapter.configurePinnedHeader(headerView, position, 255);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		default:
			// The gone state and any unknown state both hide the header.
			headerVisible = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows so it covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
