/*
 * Adapts three parallel lists into rows of an icon and a text, and tags each row with its Tip. The
 * lists are held by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;

import java.util.List;

/**
 * 提醒列表: 每行一个图标和一段文字, 行的 tag 为该行的 Tip. 三个列表按位置一一对应.
 */
public class TipListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<String> texts;
	private final List<Integer> images;
	private final List<Tip> tips;

	public TipListAdapter(Context context, List<String> texts, List<Integer> images, List<Tip> tips) {
		this.inflater = LayoutInflater.from(context);
		this.texts = texts;
		this.images = images;
		this.tips = tips;
	}

	@Override
	public int getCount() {
		// The row count comes from tips alone, so texts and images must each have at least as many
		// entries or getView fails at the missing index.
		return tips.size();
	}

	@Override
	public Object getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return tips.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without attaching to parent; recycled views skip this and are refilled
			// below.
			convertView = inflater.inflate(R.layout.roamtips_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.tip_item_image)).setImageResource(images.get(position));
		((TextView) convertView.findViewById(R.id.tip_item_text)).setText(texts.get(position));
		convertView.setTag(tips.get(position));
		return convertView;
	}
}
