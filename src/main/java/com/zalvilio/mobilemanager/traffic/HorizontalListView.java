/*
 * Shows every item of a BaseAdapter side by side in one horizontal LinearLayout, the scroll view's
 * single child. Each data change rebuilds the row from scratch, calling getView with no recycled
 * view.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向排列适配器各项的滚动列表(每日流量柱). 数据变化时重新排出各项.
 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout row;
	private BaseAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setItemAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			// Detaching from the old adapter means its later changes no longer rebuild this row.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public BaseAdapter getItemAdapter() {
		return adapter;
	}

	public void scrollToX(int x) {
		scrollTo(x, 0);
	}

	private void fill() {
		// Clearing first keeps items from being appended twice.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}
}
