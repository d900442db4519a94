/*
 * Renders embassy contact entries as four-column table rows: country, GSM code, CDMA code and
 * phone number. Each null field is replaced by an empty string before display. Position 0 is
 * styled as the header, with darker text and its own background. Every other position gets the
 * lighter style, and both styles are applied in full on each bind because rows are recycled
 * through ViewHolder.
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

public class TouristRoamAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private List<EmbassyTel> mEmbassyTelList;
	
	/**
	 * The list must include the header entry at index 0, since getView styles that position as the
	 * header whatever it holds.
	 */
	public TouristRoamAdapter(Context context, List<EmbassyTel> embassyTelList){
		
		mInflater = LayoutInflater.from(context);
		
		mEmbassyTelList = embassyTelList;
		
	}
	
	@Override
	public int getCount() {
		return mEmbassyTelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmbassyTelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.tourist_roam_listview_item, null);
			
			holder = new ViewHolder();
			
			holder.country = (TextView)convertView.findViewById(R.id.embassy_country_text);
			
			holder.gsm = (TextView)convertView.findViewById(R.id.embassy_gsm_text);
			
			holder.cdma = (TextView)convertView.findViewById(R.id.embassy_cdma_text);

			holder.tel = (TextView)convertView.findViewById(R.id.embassy_tel_text);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		EmbassyTel embassyTel = mEmbassyTelList.get(pos);
		
		// Each of the four fields is normalised the same way, so that no view ever receives null
		// and every bind overwrites the old text.
		String country = embassyTel.getCountry();
		
		if(country == null){
			
			country = "";
			
		}
		
		String gsm = embassyTel.getGsmCode();
		
		if(gsm == null){
			
			gsm = "";
			
		}
		
		
		String cdma = embassyTel.getCdmaCode();
		
		if(cdma == null){
			
			cdma = "";
			
		}
		
		String tel = embassyTel.getTelNumber();
		
		if(tel == null){
			
			tel = "";
			
		}
		
		// All four cells are written on every bind, so a recycled row never shows text from an
		// earlier entry.
		holder.country.setText(country);
		holder.gsm.setText(gsm);
		holder.cdma.setText(cdma);
		holder.tel.setText(tel);
		
		// The first row is the table header
		if(pos == 0){
			
			// Header styling: the darker 0xff333333 text and the roam_hui background on all four
			// cells.
			holder.country.setTextColor(0xff333333);
			holder.gsm.setTextColor(0xff333333);
			holder.cdma.setTextColor(0xff333333);
			holder.tel.setTextColor(0xff333333);
			
			holder.country.setBackgroundResource(R.drawable.roam_hui);
			holder.gsm.setBackgroundResource(R.drawable.roam_hui);
			holder.cdma.setBackgroundResource(R.drawable.roam_hui);
			holder.tel.setBackgroundResource(R.drawable.roam_hui);
			
		}else {
			
			// The data-row branch also sets all four colors and backgrounds; otherwise a recycled
			// header view reused for a lower row would keep the header look.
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

	/**
	 * Caches the four column views so that findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder{
		
		private TextView country;
		
		private TextView gsm;
		
		private TextView cdma;
		
		private TextView tel;
		
	}
	
}
