/*
 * Binds a list of Country_Code_Item rows into a ListView, one row per item showing the country
 * name, dialing code and local time. The caller's list is kept by reference, so getCount and
 * getView reflect later changes made to it. getView inflates country_code_no_item only when no
 * recycled view is offered, and caches its three TextViews in a ViewHolder stored as the view's
 * tag. On every call it then fills the text and applies one style to row 0 and another to every
 * other row.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.Country_Code_Item;

import java.util.List;

/**
 * Adapter</br>
 * 功能：国家区号Adapter</br>
 * 类名：Country_Code_Adapter
 */
public class Country_Code_Adapter extends BaseAdapter {
	// 声明内部类ViewHolder
	private class ViewHolder {
		// 显示国家名称
		private TextView country;
		// 显示国家区号
		private TextView code;
		// 显示当地时间
		private TextView time;
	}

	// 创建listView中国家区号项的带数据的List
	private final List<Country_Code_Item> mCode_ItemList;
	
	// 声明带有关联上下文内容的LayoutInflater对象
	private final LayoutInflater mInflater;

	/**
	 * 构造方法
	 */
	public Country_Code_Adapter(Context context, List<Country_Code_Item> list) {
		// 初始化LayoutInflater对象
		this.mInflater = LayoutInflater.from(context);
		// 保存列表数据
		this.mCode_ItemList = list;
	}

	@Override
	public int getCount() {
		return mCode_ItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCode_ItemList.get(position);
	}

	/**
	 * The id is just the position, so ids shift when items are inserted or removed; hasStableIds
	 * stays at the BaseAdapter default of false.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both branches below assign holder: a fresh one for a newly inflated row, or the one
		// saved in the tag of a recycled row.
		ViewHolder holder = null;
		final int index = position;
		// 如果未定义（只在初始化时触发进入）
		if (convertView == null) {
			// 绑定listView显示项布局
			convertView = this.mInflater.inflate(R.layout.country_code_no_item,
					null);
			// 实例化holder（ViewHolder对象）
			holder = new ViewHolder();
			// 实例化显示国家名称布局
			holder.country = (TextView) convertView
					.findViewById(R.id.country_name_text);
			// 实例化显示国家区号布局
			holder.code = (TextView) convertView
					.findViewById(R.id.country_code_text);
			// 实例化显示当地时间布局
			holder.time = (TextView) convertView
					.findViewById(R.id.country_time_text);
			// 保存ViewHolder
			convertView.setTag(holder);
		} else {
			// 获取已保存的holder
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取Country_Code_Item每项的值
		Country_Code_Item code_Item = mCode_ItemList.get(position);
		// 获取相应的国家信息
		String country = code_Item.getCountry();
		// 如果返回信息为空，则赋值为""
		if (country == null) {
			country = "";
		}
		// 获取相应的国家区号信息
		String code = code_Item.getCode();
		// 如果返回信息为空，则赋值为""
		if (code == null) {
			code = "";
		}
		// 获取相应的当地时间信息
		String time = code_Item.getTime();
		// 如果返回信息为空，则赋值为""
		if (time == null) {
			time = "";
		}
		// 显示国家信息
		holder.country.setText(country);
		// 显示区号信息
		holder.code.setText(code);
		// 显示时间信息
		holder.time.setText(time);
		
		// Both branches set all six properties because convertView may be recycled. For example, a
		// view first bound at position 0 and reused for position 5 must have its first text color
		// and roam_hui background replaced, or it would still look like row 0.
		if(index == 0){
			holder.country.setTextColor(0xff333333);
			holder.code.setTextColor(0xff333333);
			holder.time.setTextColor(0xff333333);
			holder.country.setBackgroundResource(R.drawable.roam_hui);
			holder.code.setBackgroundResource(R.drawable.roam_hui);
			holder.time.setBackgroundResource(R.drawable.roam_hui);
		}else{
			holder.country.setTextColor(0xff666666);
			holder.code.setTextColor(0xff666666);
			holder.time.setTextColor(0xff666666);
			holder.country.setBackgroundResource(R.drawable.roam_bai);
			holder.code.setBackgroundResource(R.drawable.roam_bai);
			holder.time.setBackgroundResource(R.drawable.roam_bai);
		}
		
		return convertView;
	}

}
