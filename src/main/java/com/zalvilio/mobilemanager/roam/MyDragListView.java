/*
 * Plain ListView subclass that forwards the XML constructor and adds no behaviour of its own.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 提醒列表所用的列表控件.
 */
public class MyDragListView extends ListView {

	public MyDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
