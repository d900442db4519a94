/*
 * Adapter over a caller-owned list of TroubleSceneCode, with one platform simple_list_item_1 cell
 * per code showing its scene name. Every call reads the list directly, so edits must be followed
 * by notifyDataSetChanged.
 */
package com.zalvilio.peace.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.peace.mobilemanager.entity.TroubleSceneCode;

import java.util.List;

/**
 * 故障现象表格: 每格显示现象名称
 */
public class TroubleCodeAdapter extends BaseAdapter {
	private final Context context;
	private final List<TroubleSceneCode> codes;

	public TroubleCodeAdapter(Context context, List<TroubleSceneCode> codes) {
		this.context = context;
		this.codes = codes;
	}

	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int position) {
		return codes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when codes are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflated root is a TextView, which the cast below relies on; a recycled
			// convertView is reused as is.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(codes.get(position).getSceneName());
		return convertView;
	}
}
