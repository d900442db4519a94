/*
 * Lists entries for picking numbers, each with a checkbox, and records the checked positions in
 * mCheckedPos. getView shows the name if present, otherwise the number. It derives each checkbox's
 * state from mCheckedPos, so recycled rows show the right state. Callers read the selection
 * through getmCheckedPos.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemAddresslistAdapter extends BaseAdapter {

	private List<InterceptTel> mInterceptTelList;
	private LayoutInflater mInflater;
	/**
	 * Holds list positions, not items. A position is added when its box becomes checked and
	 * removed by value when unchecked, so the order follows the clicks.
	 */
	private List<Integer> mCheckedPos;
	
	public SystemAddresslistAdapter(Context context,List<InterceptTel> list){
		this.mInflater = LayoutInflater.from(context);
		this.mInterceptTelList = list;
		this.mCheckedPos = new ArrayList<Integer>();
	}
	@Override
	public int getCount() {
		return mInterceptTelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInterceptTelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.intercept_system_tel_listview_item, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.tel_item_checkBox);
			holder.numberText = (TextView)convertView.findViewById(R.id.tel_item_number_text);
			holder.timeText = (TextView)convertView.findViewById(R.id.tel_item_time_text);
			holder.typeText = (TextView)convertView.findViewById(R.id.tel_item_type_text);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		InterceptTel tel = mInterceptTelList.get(position);
		if(MethodUtil.judgeStringIsNotNull(tel.getName())){
			holder.numberText.setText(tel.getName());
		}else{
			holder.numberText.setText(tel.getNumber());
		}
		// The second text view shows the number rather than a time, and the type view is always
		// hidden.
		holder.timeText.setText(tel.getNumber());
		holder.typeText.setVisibility(View.GONE);
		if(mCheckedPos.contains(position)){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		
		final int  pos = position; 
		
		// The listener is replaced on every bind so it captures this row's current position.
		holder.checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CheckBox checkBox = (CheckBox)v;
				if(checkBox.isChecked()){
					mCheckedPos.add(pos);
				}else{
					// The Integer cast selects remove(Object); without it, remove(int) would drop
					// the entry at index pos instead.
					mCheckedPos.remove((Integer)pos);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Returns the live list, so callers see later clicks and any change they make affects the
	 * adapter.
	 */
	public List<Integer> getmCheckedPos() {
		return mCheckedPos;
	}
	private class ViewHolder{
		private CheckBox checkBox;
		private TextView numberText;
		private TextView timeText;
		private TextView typeText;
	}
}
