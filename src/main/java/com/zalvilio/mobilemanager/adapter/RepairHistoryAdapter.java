/*
 * Lists DetectRecor detection records, showing for each one its getCode value, a product label and
 * a fault summary. No holder is cached, so each bind looks up the three TextViews again.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.peace.mobilemanager.entity.DetectRecor;

import java.util.List;

public class RepairHistoryAdapter extends BaseAdapter
{
	private Context mContext = null;
	private List<DetectRecor> listData = null;

	public RepairHistoryAdapter(Context context, List<DetectRecor> listData)
	{
		mContext = context;
		this.listData = listData;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_repair_history_view, null);
		}
		TextView tv_time = (TextView) convertView.findViewById(R.id.id_tv_time);
		TextView tv_type = (TextView) convertView.findViewById(R.id.id_tv_businesstype);
		TextView tv_result = (TextView) convertView.findViewById(R.id.id_tv_result);
		tv_time.setText(listData.get(position).getCode());
		// Product type 2 reads 宽带 (broadband); every other value, including unknown ones, reads
		// iTV.
		if (2 == listData.get(position).getProductType())
		{
			tv_type.setText("宽带");
		}
		else
		{
			tv_type.setText("iTV");
		}
		// A positive error count is formatted into the message and shown in red; for example, 3
		// gives 有3处故障. A count of zero or below shows 正常 in green.
		if (listData.get(position).getErrorCount() > 0)
		{
			tv_result.setText(String.format("有%d处故障", listData.get(position).getErrorCount()));
			tv_result.setTextColor(Color.RED);
		}
		else
		{
			tv_result.setText("正常");
			tv_result.setTextColor(Color.rgb(103, 194, 16));
		}
		return convertView;
	}
}
