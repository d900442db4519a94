/*
 * Shows each detection item in the platform's two-line list row: the name on the first line and
 * the result on the second. The result is grey when state is 0 and red for any other state. The
 * list is held by reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.peace.mobilemanager.entity.DetecteItem;

import java.util.List;

/**
 * 诊断记录的各项: 名称与结果, 状态不为 0 的结果以红色显示
 */
public class DetectItemAdapter extends BaseAdapter {
	private final Context context;
	private final List<DetecteItem> items;

	public DetectItemAdapter(Context context, List<DetecteItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is offered for reuse. Reused rows are fully rewritten
		// below, colour included, so a red result cannot carry over into a grey one.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		DetecteItem item = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
		TextView resultView = (TextView) convertView.findViewById(android.R.id.text2);
		resultView.setText(item.getResult());
		resultView.setTextColor(item.getState() == 0 ? Color.GRAY : Color.RED);
		return convertView;
	}
}
