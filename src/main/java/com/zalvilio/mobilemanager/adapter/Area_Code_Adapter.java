/*
 * Binds a list of area code items to rows of two text views, one for the country and one for the
 * code. Row views are recycled through a holder stored in each view's tag, and positions map
 * straight to list indexes, which also serve as item ids.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.Area_Code_Item;

import java.util.List;

/*
 * Shows area code items as country name and code; the first row is highlighted.
 */

public class Area_Code_Adapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<Area_Code_Item> mCode_ItemList;

	public Area_Code_Adapter(Context context, List<Area_Code_Item> mCode_ItemList) {

		mInflater = LayoutInflater.from(context);
		this.mCode_ItemList = mCode_ItemList;
	}

	@Override
	public int getCount() {
		return mCode_ItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCode_ItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// with setTag gives back both text views without another findViewById lookup.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.area_code_no_item, null);
			viewHolder = new ViewHolder();
			viewHolder.country = (TextView) convertView
					.findViewById(R.id.area_name_text);
			viewHolder.code = (TextView) convertView
					.findViewById(R.id.area_code_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Area_Code_Item mCode_Item = mCode_ItemList.get(position);
		String country = mCode_Item.getCountry();
		// A null country or code is shown as empty text, so a recycled row never keeps the
		// previous row's strings.
		if (country == null) {
			country = "";
		}
		String code = mCode_Item.getCode();
		if (code == null) {
			code = "";
		}
		viewHolder.country.setText(country);
		viewHolder.code.setText(code);
		// Both branches set colour and background because views are reused: a view first drawn for
		// row 0 and later reused for row 4 would otherwise keep the row-0 styling.
		if (position == 0) {
			viewHolder.country.setTextColor(0xff333333);
			viewHolder.code.setTextColor(0xff333333);
			viewHolder.country.setBackgroundResource(R.drawable.roam_hui);
			viewHolder.code.setBackgroundResource(R.drawable.roam_hui);
		}else{
			viewHolder.country.setTextColor(0xff666666);
			viewHolder.code.setTextColor(0xff666666);
			viewHolder.country.setBackgroundResource(R.drawable.roam_bai);
			viewHolder.code.setBackgroundResource(R.drawable.roam_bai);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView country;
		private TextView code;
	}

}
