/*
 * Feeds a ListView from one flat list of OperateLog entries in which date headings and log rows
 * are mixed in order. Every position uses the same history_row layout, which holds both a title
 * row and a content row, and getView shows exactly one of them according to isTitle(). The adapter
 * keeps the caller's list reference, so changes to that list show only when the list view redraws.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.OperateLog;
import com.zalvilio.mobilemanager.util.DateUtil;

import java.util.List;

/**
 * 按日期分组的操作记录: 标题行显示日期, 记录行显示时间与操作内容(开启为绿色, 关闭为红色)
 */
public class OperateLogAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<OperateLog> logs;

	public OperateLogAdapter(Context context, List<OperateLog> logs) {
		this.inflater = LayoutInflater.from(context);
		this.logs = logs;
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_row, parent, false);
		}
		OperateLog log = logs.get(position);
		View titleRow = convertView.findViewById(R.id.layout_history_item_title);
		View contentRow = convertView.findViewById(R.id.layout_history_item_row);
		// Both visibilities are set on every call because a recycled view may last have shown the
		// other kind of entry.
		titleRow.setVisibility(log.isTitle() ? View.VISIBLE : View.GONE);
		contentRow.setVisibility(log.isTitle() ? View.GONE : View.VISIBLE);
		if (log.isTitle()) {
			((TextView) convertView.findViewById(R.id.lable_title)).setText(log.getOperateTime());
		} else {
			((TextView) convertView.findViewById(R.id.lbl_history_time)).setText(DateUtil.formatTime(log.getOperateTime(), "HH:mm"));
			TextView dest = (TextView) convertView.findViewById(R.id.lbl_history_sites);
			dest.setText(log.getOperateDest());
			String type = log.getOptyType();
			// Types "1" and "6" get the first colour and "2" and "5" get the second. Any other
			// value, null included, gets the grey, because equals is called on the literal.
			dest.setTextColor("1".equals(type) || "6".equals(type) ? 0xFF75BD27
					: "2".equals(type) || "5".equals(type) ? 0xFFBD2727 : 0xFF666666);
		}
		return convertView;
	}
}
