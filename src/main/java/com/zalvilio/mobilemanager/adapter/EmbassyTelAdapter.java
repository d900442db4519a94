/*
 * Lists EmbassyTel entries with four text columns: country, GSM code, CDMA code and telephone
 * number. The list passed to the constructor is kept by reference and read on each getCount,
 * getItem and getView call. getView inflates embassy_tel_listview_item only when no recycled view
 * is given, and keeps the four TextViews in a ViewHolder stored as the view's tag. On every call
 * it rewrites all texts, colors and backgrounds, so a reused row carries nothing over from its
 * previous position.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.EmbassyTel;

import java.util.List;

/**
 * Adapter</br> 功能：国家紧急电话查询页面Adapter</br> 类名：EmbassyTelAdapter
 */
public class EmbassyTelAdapter extends BaseAdapter
{
	// 声明内部类ViewHolder
	private class ViewHolder
	{
		/**
		 * These references are found once per inflated row and reused through the tag, so a
		 * recycled row needs no findViewById lookups.
		 */
		private TextView country;
		private TextView gsm;
		private TextView cdma;
		private TextView tel;
	}

	// 声明列表数据的List
	private List<EmbassyTel> mEmbassyTelList;
	// 声明带有关联上下文内容的LayoutInflater对象
	private LayoutInflater mInflater;

	/*
	 * 构造方法
	 */
	public EmbassyTelAdapter(Context aContext, List<EmbassyTel> aEmbassyTelList)
	{
		// 初始化LayoutInflater对象
		mInflater = LayoutInflater.from(aContext);
		// 保存列表数据
		mEmbassyTelList = aEmbassyTelList;
	}

	@Override
	public int getCount()
	{
		return mEmbassyTelList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mEmbassyTelList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an entry's id changes if entries before it are
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 声明ViewHolder
		ViewHolder holder;
		// 如果未定义（只在初始化时触发进入）
		if (null == convertView)
		{
			// 绑定显示布局
			convertView = mInflater.inflate(R.layout.embassy_tel_listview_item, null);
			// 实例化ViewHolder
			holder = new ViewHolder();
			// 实例化显示信息布局
			holder.country = (TextView) convertView.findViewById(R.id.embassy_country_text);
			holder.gsm = (TextView) convertView.findViewById(R.id.embassy_gsm_text);
			holder.cdma = (TextView) convertView.findViewById(R.id.embassy_cdma_text);
			holder.tel = (TextView) convertView.findViewById(R.id.embassy_tel_text);
			// 保存ViewHolder
			convertView.setTag(holder);
		}
		else
		{
			// 获取ViewHolder
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取Item的值
		EmbassyTel itemObj = mEmbassyTelList.get(position);
		// 获取国家信息
		String country = itemObj.getCountry();
		// 如果信息为空，则赋值为""
		if (null == country)
		{
			country = "";
		}
		// 获取GSM区号信息
		String gsm = itemObj.getGsmCode();
		// 如果信息为空，则赋值为""
		if (null == gsm)
		{
			gsm = "";
		}
		// 获取CDMA区号信息
		String cdma = itemObj.getCdmaCode();
		// 如果信息为空，则赋值为""
		if (null == cdma)
		{
			cdma = "";
		}
		// 获取电话号码信息
		String tel = itemObj.getTelNumber();
		// 如果信息为空，则赋值为""
		if (null == tel)
		{
			tel = "";
		}
		// 显示国家信息
		holder.country.setText(country);
		// 显示GSM区号信息
		holder.gsm.setText(gsm);
		// 显示CDMA区号信息
		holder.cdma.setText(cdma);
		// 显示电话号码信息
		holder.tel.setText(tel);

		// Row 0 gets the first text color and the roam_hui background; all later rows get the
		// second color and roam_bai. Both branches touch all four views, so a view recycled from
		// row 0 into, say, row 3 loses the row-0 look.
		if (position == 0)
		{
			holder.country.setTextColor(0xff333333);
			holder.gsm.setTextColor(0xff333333);
			holder.cdma.setTextColor(0xff333333);
			holder.tel.setTextColor(0xff333333);
			holder.country.setBackgroundResource(R.drawable.roam_hui);
			holder.gsm.setBackgroundResource(R.drawable.roam_hui);
			holder.cdma.setBackgroundResource(R.drawable.roam_hui);
			holder.tel.setBackgroundResource(R.drawable.roam_hui);
		}
		else
		{
			holder.country.setTextColor(0xff666666);
			holder.gsm.setTextColor(0xff666666);
			holder.cdma.setTextColor(0xff666666);
			holder.tel.setTextColor(0xff666666);
			holder.country.setBackgroundResource(R.drawable.roam_bai);
			holder.gsm.setBackgroundResource(R.drawable.roam_bai);
			holder.cdma.setBackgroundResource(R.drawable.roam_bai);
			holder.tel.setBackgroundResource(R.drawable.roam_bai);
		}

		return convertView;
	}

}
