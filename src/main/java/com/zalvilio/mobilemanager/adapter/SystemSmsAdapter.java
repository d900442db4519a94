/*
 * Binds InterceptSms records to checkable list rows, each showing a contact name or number and a
 * timestamped message body. getView reuses recycled rows through ViewHolder and re-applies every
 * field on each bind, including the checkbox state. Checkbox clicks add or remove the row position
 * in mCheckedPos. getmCheckedPos hands out that same live list, so a caller can read the current
 * selection at any time.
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
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemSmsAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private List<InterceptSms> mInterceptSmsList;
	
	/**
	 * Positions of the rows whose boxes are ticked, in click order; a position is added when its
	 * box is checked and removed when it is unchecked.
	 */
	private List<Integer> mCheckedPos;
	
	public SystemSmsAdapter(Context context, List<InterceptSms> interceptSmsList){
		
		this.mInflater = LayoutInflater.from(context);
		
		this.mInterceptSmsList = interceptSmsList;
		
		this.mCheckedPos = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return mInterceptSmsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInterceptSmsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.intercept_batch_sms_listview_item, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.numberText = (TextView)convertView.findViewById(R.id.sms_item_number_text);
			
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.sms_item_content_text);
			
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.sms_item_checkBox);
			
			convertView.setTag(viewHolder);
			
		}else{
			
			viewHolder = (ViewHolder)convertView.getTag();
			
		}
		
		InterceptSms interceptSms = mInterceptSmsList.get(pos);
		
		// The name is shown when MethodUtil.judgeStringIsNotNull accepts it; otherwise the raw
		// number fills the same view.
		if(MethodUtil.judgeStringIsNotNull(interceptSms.getName())){
			
			viewHolder.numberText.setText(interceptSms.getName());
			
		}else{
			
			viewHolder.numberText.setText(interceptSms.getNumber());
			
		}
		
		String strTime = MethodUtil.getFormatDate("yyyy/MM/dd HH:mm", interceptSms.getTime());
		
		// The body is prefixed with the bracketed time, formatted as year/month/day hour:minute.
		viewHolder.contentText.setText("[" + strTime + "] " + interceptSms.getContent());
		
		// Both branches set the state explicitly, because a recycled row would otherwise keep the
		// tick of the position it showed before.
		if(mCheckedPos.contains(pos)){
			
			viewHolder.checkBox.setChecked(true);
			
		}else{
			
			viewHolder.checkBox.setChecked(false);
			
		}
		
		// The listener is replaced on every bind, so it captures the position the row shows now
		// rather than the one it was inflated for.
		viewHolder.checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
				
				if(checkBox.isChecked()){
					
					mCheckedPos.add(pos);
					
				}else{
					
					// Casting to Integer removes the element equal to pos, not the element at
					// index pos; with [5, 2], unchecking row 2 removes the 2 instead of failing on
					// index 2.
					mCheckedPos.remove((Integer)pos);
					
				}
				
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		
		TextView numberText;
		
		TextView contentText;
		
		CheckBox checkBox;
		
	}

	/**
	 * Returns the adapter's own list rather than a snapshot, so later clicks show up in what the
	 * caller holds.
	 */
	public List<Integer> getmCheckedPos() {
		return mCheckedPos;
	}

}
