/*
 * Shows one card per FlowBalanceDetail with the account and offer names, used and total data in
 * megabytes, the remaining daily average, and a circular gauge with a percent label. getView
 * computes used data as total minus left and rounds it to one decimal. That same rounded value
 * drives the usage text, the gauge angle and the percentage. A null data list is reported as zero
 * rows.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.UITextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.FlowBalanceDetail;
import com.zalvilio.mobilemanager.view.MobileSignalView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class TrafficPackageAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<FlowBalanceDetail> list;
	/**
	 * Holds the holder most recently bound; because it is a field, each getView call overwrites it
	 * before use.
	 */
	private controlItems control;
	private Context ctx;

	public TrafficPackageAdapter(Context context,List<FlowBalanceDetail> datas) {
		ctx = context;
		list = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter built without data shows an empty list.
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view = mInflater.inflate(R.layout.traffic_package_items, null);
			control = new controlItems();
			
			control.tv_accuName = (UITextView)view.findViewById(R.id.tv_accuName);
			control.tv_offerName = (UITextView)view.findViewById(R.id.tv_offerName);
			control.tv_condition = (UITextView)view.findViewById(R.id.tv_condition);
			control.tv_dayAvg = (UITextView)view.findViewById(R.id.tv_dayAvg);
			control.mv_circle = (MobileSignalView)view.findViewById(R.id.circle_view);
			control.tv_circle = (TextView)view.findViewById(R.id.tv_circle);
			view.setTag(control);
		}else{
			control = (controlItems)view.getTag();
		}
		FlowBalanceDetail mFlowBalanceDetail = list.get(position);
				
		control.tv_accuName.setText(mFlowBalanceDetail.getAccuName());
		control.tv_offerName.setText(mFlowBalanceDetail.getOfferName());
		
		// For example, a total of 100 and 33.33 left gives 66.67 used.
		double usedFlow = mFlowBalanceDetail.getFlowTotal()-mFlowBalanceDetail.getFlowLeft();
		DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
		// Formatting with ".#" in the US locale and parsing back rounds to one decimal with a dot
		// separator whatever the device locale: 66.67 becomes 66.7.
		usedFlow = Double.parseDouble(df.format(usedFlow));
		String strCondition = "使用情况："+usedFlow+"M/"+mFlowBalanceDetail.getFlowTotal()+"M";
		SpannableStringBuilder sbb = new SpannableStringBuilder(strCondition);
		int color = ctx.getResources().getColor(R.color.trafficinfo);
		// The span starts at 5 to skip the five-character label, four characters plus the
		// full-width colon, so only the figures take the traffic color.
		sbb.setSpan(new ForegroundColorSpan(color), 5, strCondition.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		control.tv_condition.setText(sbb);
		
		String strInfo = "剩余日均："+mFlowBalanceDetail.getDayAvg()+"M";
		SpannableStringBuilder ssbbDay = new SpannableStringBuilder(strInfo);
		// The label is again five characters, so the same start index colors only the average
		// value.
		ssbbDay.setSpan(new ForegroundColorSpan(color), 5, strInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		control.tv_dayAvg.setText(ssbbDay);
		double flowPercent = 0;
		// A zero total leaves the percentage at 0 instead of dividing by zero.
		if(mFlowBalanceDetail.getFlowTotal() != 0){
			flowPercent = usedFlow/mFlowBalanceDetail.getFlowTotal();
		}
		// Both values truncate toward zero: 66.7 of 100 is 0.667, giving a 240-degree gauge and
		// "66%".
		control.mv_circle.setAngle((int)(360*flowPercent), 1);
		int flow = (int)(100*flowPercent);
		control.tv_circle.setText(String.valueOf(flow)+"%");
		return view;
	}
	private class controlItems{
		private UITextView tv_accuName;
		private UITextView tv_offerName;
		private UITextView tv_condition;
		private UITextView tv_dayAvg;
		private MobileSignalView mv_circle;
		private TextView tv_circle;
	}	
}
