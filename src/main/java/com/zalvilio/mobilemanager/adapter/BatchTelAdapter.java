/*
 * Lists intercepted calls with a checkbox on each row, showing the name or number, the
 * attribution, the formatted time and a text label for the intercept reason. Checked rows are kept
 * as positions in mCheckedPos. Checkbox clicks update that set and tell CheckBoxChangeListener
 * whether every row is checked, while checkAll and cancelCheckAll rebuild or clear it and refresh
 * the list.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class BatchTelAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private CheckBoxChangeListener mCheckChange;
	private List<Integer> mCheckedPos = null;
	private List<InterceptTel> mInterceptTelList = null;

	public BatchTelAdapter(Context context, List<InterceptTel> mList) {
		mInflater = LayoutInflater.from(context);
		mInterceptTelList = mList;
		mCheckedPos = new ArrayList<Integer>();
	}

	public int getCount() {
		return mInterceptTelList.size();
	}

	public Object getItem(int position) {
		return mInterceptTelList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.intercept_batch_tel_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.tel_item_checkBox);
			viewHolder.numberText = (TextView) convertView
					.findViewById(R.id.tel_item_number_text);
			viewHolder.areaText = (TextView) convertView
					.findViewById(R.id.tel_item_area_text);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.tel_item_time_text);
			viewHolder.reasonText = (TextView) convertView
					.findViewById(R.id.tel_item_intercept_reason_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		InterceptTel interceptTel = mInterceptTelList.get(position);
		if (MethodUtil.judgeStringIsNotNull(interceptTel.getName())) {
			viewHolder.numberText.setText(interceptTel.getName());
		} else {
			viewHolder.numberText.setText(interceptTel.getNumber());
		}
		
		// Attribution is set to empty text when absent, so a recycled row does not show the
		// previous call's area.
		if (MethodUtil.judgeStringIsNotNull(interceptTel.getAttribution())) {
			viewHolder.areaText.setText(interceptTel.getAttribution());
		} else{
			viewHolder.areaText.setText("");
		}
		String strTime=MethodUtil.getFormatDate("yyyy/MM/dd HH:mm",
				interceptTel.getTime());
		viewHolder.timeText.setText(strTime);
		viewHolder.reasonText.setText(getTelInterceptReason(interceptTel.getReason()));
		// Checked state comes from mCheckedPos rather than from the recycled view, so scrolling
		// does not carry checks from one row to another.
		if (mCheckedPos.contains(position)) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		
		final int pos = position;
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox item = (CheckBox) v;
				if (item.isChecked()) {
					mCheckedPos.add(pos);
				} else {
					// Boxed so that remove deletes the value pos; as an int it would be taken as
					// the index of the element to remove.
					mCheckedPos.remove((Integer) pos);
				}
				// A listener must be registered with setmCheckChange before the first checkbox
				// click; true is sent only when every row position is in the set.
				if (mCheckedPos.size() == getCount()) {
					mCheckChange.checkChange(true);
				} else {
					mCheckChange.checkChange(false);
				}
			}
		});
		return convertView;
	}

	/**
	 * Maps reason codes 1 to 4 to fixed labels; any other value, including 0 or a negative number,
	 * yields an empty string, so the reason view is left blank.
	 */
	private String getTelInterceptReason(int reasonFlag){
		String result="";
		switch (reasonFlag) {
		case 1:
			result="响一声";
			break;
		case 2:
			result="黑名单拦截";
			break;
		case 3:
			result="拦截模式-白名单放行";
			break;
		case 4:
			result="拦截模式-通讯录放行";
			break;
		}
		return result;
	}
	
	private class ViewHolder {
		private CheckBox checkBox;
		private TextView numberText;
		private TextView areaText;
		private TextView timeText;
		private TextView reasonText;
	}
	
	public void setmCheckChange(CheckBoxChangeListener mCheckChange) {
		this.mCheckChange = mCheckChange;
	}

	public List<Integer> getmCheckedPos() {
		return mCheckedPos;
	}

	/**
	 * Rebuilds the set from empty, so calling it twice still leaves exactly one entry per row; the
	 * listener is not notified.
	 */
	public void checkAll() {
		mCheckedPos.clear();
		for (int i = 0; i < mInterceptTelList.size(); i++) {
			mCheckedPos.add(i);
		}
		notifyDataSetChanged();
	}

	public void cancelCheckAll() {
		mCheckedPos.clear();
		notifyDataSetChanged();
	}

	public interface CheckBoxChangeListener {
		public void checkChange(boolean value);
	}
}
