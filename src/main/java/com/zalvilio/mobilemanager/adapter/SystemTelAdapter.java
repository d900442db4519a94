/*
 * Binds InterceptTel call records to checkable rows that show a name or number, a bracketed time
 * and the record's attribution text. Recycled rows are reused through ViewHolder, and getView
 * rewrites every view on each bind. Ticking a box records its position in mCheckedPos, and
 * unticking removes it. getmCheckedPos exposes that list directly, so the caller sees the live
 * selection.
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

public class SystemTelAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private List<InterceptTel> mInterceptTelList;
	
	/**
	 * Positions of currently ticked rows; it starts empty and changes only through checkbox
	 * clicks.
	 */
	private List<Integer> mCheckedPos;
	
	public SystemTelAdapter(Context context, List<InterceptTel> interceptTelList){
		
		mInflater = LayoutInflater.from(context);
		
		mInterceptTelList = interceptTelList;
		
		mCheckedPos = new ArrayList<Integer>();
		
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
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
		
		InterceptTel interceptTel = mInterceptTelList.get(pos);
		
		// Falls back to the number when MethodUtil.judgeStringIsNotNull rejects the contact name.
		if(MethodUtil.judgeStringIsNotNull(interceptTel.getName())){
			
			holder.numberText.setText(interceptTel.getName());
			
		}else{
			
			holder.numberText.setText(interceptTel.getNumber());
			
		}
		
		String strTime = MethodUtil.getFormatDate("yyyy/MM/dd HH:mm", interceptTel.getTime());
		
		holder.timeText.setText("[" + strTime + "]");
		
		holder.typeText.setText(interceptTel.getAttribution());
		
		// The state is reset on each bind so that a recycled row does not carry over another
		// position's tick.
		if(mCheckedPos.contains(pos)){
			
			holder.checkBox.setChecked(true);
			
		}else{
			
			holder.checkBox.setChecked(false);
			
		}
		
		// The listener is re-created per bind so its captured pos always matches the record now
		// shown.
		holder.checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CheckBox checkBox = (CheckBox)v;
				
				if(checkBox.isChecked()){
					
					mCheckedPos.add(pos);
					
				}else{
					
					// The boxed value makes List.remove work by value: with [3, 0], unchecking row
					// 0 removes the 0, not the element at index 0.
					mCheckedPos.remove((Integer)pos);
					
				}
				
			}
		});
		
		return convertView;
	}
	
	
	private class ViewHolder{
		
		private CheckBox checkBox;
		
		private TextView numberText;
		
		private TextView timeText;
		
		private TextView typeText;
		
	}

	/**
	 * Returns the live selection list, shared with this adapter.
	 */
	public List<Integer> getmCheckedPos() {
		return mCheckedPos;
	}

}
