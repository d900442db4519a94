/*
 * Lists EmbassyTel entries by country code and country name, caching the two TextViews in a
 * ViewHolder tag so recycled rows skip the view lookups. Row 0 gets its own text color, the
 * roam_hui background and centered text; every other row gets the second color and the roam_bai
 * background.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.EmbassyTel;

import java.util.List;

/**
 * 类名：InternationalAccessAdapter
 */
public class InternationalAccessAdapter extends BaseAdapter
{
	private class ViewHolder
	{
		private TextView tv_countryCode;
		private TextView tv_countryName;
	}

	/**
	 * The list is kept by reference, so changes the caller makes to it show up once the adapter is
	 * notified.
	 */
	private List<EmbassyTel> listData;
	private LayoutInflater mInflater;

	public InternationalAccessAdapter(Context context, List<EmbassyTel> list)
	{
		mInflater = LayoutInflater.from(context);
		listData = list;
	}

	@Override
	public int getCount()
	{
		return listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids equal positions and shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.international_access_item, null);
			holder = new ViewHolder();
			holder.tv_countryCode = (TextView) convertView.findViewById(R.id.tv_countryCode);
			holder.tv_countryName = (TextView) convertView.findViewById(R.id.tv_countryName);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		EmbassyTel embassyTel = listData.get(position);
		holder.tv_countryCode.setText(embassyTel.getCountryCode());
		holder.tv_countryName.setText(embassyTel.getCountry());

		// Colors and backgrounds are set in both branches, so a view recycled from row 0 to, say,
		// row 4 takes on the roam_bai look.
		if (position == 0)
		{
			holder.tv_countryCode.setTextColor(0xff333333);
			holder.tv_countryName.setTextColor(0xff333333);
			holder.tv_countryName.setBackgroundResource(R.drawable.roam_hui);
			holder.tv_countryCode.setBackgroundResource(R.drawable.roam_hui);
			holder.tv_countryCode.setGravity(Gravity.CENTER);
			holder.tv_countryName.setGravity(Gravity.CENTER);
		}
		else
		{
			holder.tv_countryName.setTextColor(0xff666666);
			holder.tv_countryCode.setTextColor(0xff666666);
			holder.tv_countryCode.setBackgroundResource(R.drawable.roam_bai);
			holder.tv_countryName.setBackgroundResource(R.drawable.roam_bai);
		}
		return convertView;
	}
}
