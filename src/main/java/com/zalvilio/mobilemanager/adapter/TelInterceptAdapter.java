/*
 * Shows a read-only list of intercepted calls. Each row has a name or number, an attribution area,
 * the formatted time and a text label for the block reason. Rows are recycled through ViewHolder,
 * and getView fills all four views on every bind. getTelInterceptReason converts the stored
 * integer reason into the label, and no selection state is kept.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.List;

public class TelInterceptAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private List<InterceptTel> mInterceptTelList;
	
	public TelInterceptAdapter(Context context, List<InterceptTel> InterceptTelList){
		
		mInflater = LayoutInflater.from(context);
		
		mInterceptTelList = InterceptTelList;
		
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.intercept_tel_listview_item, null);
			
			holder = new ViewHolder();
			
			holder.numberText = (TextView)convertView.findViewById(R.id.tel_item_number_text);
			
			holder.areaText = (TextView)convertView.findViewById(R.id.tel_item_area_text);
			
			holder.timeText = (TextView)convertView.findViewById(R.id.tel_item_time_text);
			
			holder.reasonText = (TextView)convertView.findViewById(R.id.tel_item_intercept_reason_text);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		InterceptTel interceptTel = mInterceptTelList.get(pos);
		
		// A name accepted by MethodUtil.judgeStringIsNotNull wins; otherwise the number is shown.
		if(MethodUtil.judgeStringIsNotNull(interceptTel.getName())){
			
			holder.numberText.setText(interceptTel.getName());
			
		}else{
			
			holder.numberText.setText(interceptTel.getNumber());
			
		}
		
		// The area is cleared explicitly when missing, so a recycled row cannot keep the previous
		// record's area.
		if(MethodUtil.judgeStringIsNotNull(interceptTel.getAttribution())){
			
			holder.areaText.setText(interceptTel.getAttribution());
			
		}else{
			
			holder.areaText.setText("");
			
		}
		
		// Uses the same year/month/day hour:minute pattern as the other call and SMS lists, here
		// without brackets.
		String strTime = MethodUtil.getFormatDate("yyyy/MM/dd HH:mm", interceptTel.getTime());
		
		holder.timeText.setText(strTime);
		
		holder.reasonText.setText(getTelInterceptReason(interceptTel.getReason()));
		
		return convertView;
	}
	
	/**
	 * Codes 1 to 4 map to fixed labels; any other code, including 0 or a negative value, matches
	 * no case and yields an empty string, which leaves the reason view blank.
	 */
	private String getTelInterceptReason(int reasonFlag){
		
		String result = "";
		
		switch(reasonFlag){
		
		case 1:result = "响一声";
		       break;
		case 2:result = "黑名单拦截";
			   break;
		case 3:result = "拦截模式-白名单放行";
			   break;
		case 4:result = "拦截模式-通讯录放行";
			   break;
		}
		
		return result;
	}

	private class ViewHolder{
		
		private TextView numberText;
		
		private TextView areaText;
		
		private TextView timeText;
		
		private TextView reasonText;
		
	}
	
}
