/*
 * Adapter over a caller-owned list of CityInfo.CityItem, with one platform simple_list_item_1 row
 * per city showing its name. The list is read on every call, so changes to it need
 * notifyDataSetChanged.
 */
package com.zalvilio.peace.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.peace.mobilemanager.business.CityInfo;

import java.util.List;

/**
 * 城市列表: 每行显示城市名
 */
public class CityAdapter extends BaseAdapter {
	private final Context context;
	private final List<CityInfo.CityItem> cities;

	public CityAdapter(Context context, List<CityInfo.CityItem> cities) {
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which makes the cast below valid;
			// recycled rows skip the inflate.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(cities.get(position).getName());
		return convertView;
	}
}
